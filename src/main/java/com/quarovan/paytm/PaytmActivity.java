/*
 * Builds a two-tab Paytm transfer screen with the user's balance in the toolbar, reusing
 * TransferPointActivity's pager adapter and tab font helper. txtBalance is static so other code
 * can refresh the balance through setActionBarBalance, which reads Utils.balance. It must only be
 * called after onCreate has set the field. Tapping the toolbar or its navigation icon, or pressing
 * Back, closes the screen.
 */
package com.quarovan.paytm;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.quarovan.R;
import com.quarovan.Utils;
import com.quarovan.international_transfer.TransferPointActivity;

/**
 * Hosts the Paytm transfer form and its history as two tabs; the extra "isPointTransfer" opens the
 * History tab.
 */
public class PaytmActivity extends AppCompatActivity {

    /**
     * Set in onCreate. It stays null before then, and still points to the old view after the
     * screen closes.
     */
    public static TextView txtBalance;

    public static void setActionBarBalance(Context context) {
        // For example, with a balance of "150" the text is the rupee symbol, a space and 150.
        txtBalance.setText(context.getString(R.string.rupee_symbol) + " " + Utils.balance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabview);

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.BOLD);
        // The brand name is split into two coloured parts using HTML font tags.
        txtName.setText(Html.fromHtml("<font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font> Transfer"));
        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        setActionBarBalance(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The try keeps a null action bar from ending onCreate early.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        TransferPointActivity.ViewPagerAdapter adapter = new TransferPointActivity.ViewPagerAdapter(getSupportFragmentManager());
        // The order of the addFragment calls fixes each tab's index, so History is index 1.
        adapter.addFragment(new PaytmTransferFragment(), "     Transfer Coin       ");
        adapter.addFragment(new PaytmHistoryFragment(), "History           ");
        viewPager.setAdapter(adapter);
        Bundle bundles = getIntent().getExtras();
        // Only the presence of the key matters; its value is never read.
        if (bundles != null && bundles.containsKey("isPointTransfer")) {
            viewPager.setCurrentItem(1);
        }
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs are built only after the pager has its adapter, so they take the page titles
        // given above.
        tabLayout.setupWithViewPager(viewPager);
        TransferPointActivity.changeTabsFont(tabLayout);
    }

    @Override
    public void onBackPressed() {
        // Calling finish directly closes the screen without the default Back handling.
        finish();
    }
}
