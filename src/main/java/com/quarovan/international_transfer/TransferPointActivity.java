/*
 * Shows a two-tab screen for transferring points through a chosen channel. onCreate copies intent
 * extras into static fields, builds an HTML-coloured title and toolbar, and then binds a ViewPager
 * to a TabLayout through the nested adapter. The static fields hold shared state that keeps its
 * values across instances. setActionBarBalance works only after onCreate has assigned txtBalance.
 */
package com.quarovan.international_transfer;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarovan.R;
import com.quarovan.Utils;

import java.util.ArrayList;
import java.util.List;

public class TransferPointActivity extends AppCompatActivity {


    private TabLayout tabLayout;
    /**
     * These are static, so their values outlive any one instance and persist from the last launch
     * that carried isTransferRequest.
     */
    public static String name,rate,point,charge,charge_type,currency;
    public static TextView txtBalance;
    /**
     * The limits are filled by Integer.parseInt, which throws NumberFormatException if an extra is
     * missing or not numeric.
     */
    public static int max_point = 0,min_point = 0;

    /**
     * Before onCreate runs, txtBalance is null. Once it is set, the text is the currency symbol, a
     * space and Utils.balance.
     */
    public static void setActionBarBalance(Context context) {
        txtBalance.setText(context.getString(R.string.rupee_symbol)+" "+Utils.balance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabview);

        Bundle bundles = getIntent().getExtras();
        if(bundles != null){
            // Extras are copied only when this key is present. Otherwise the static fields keep
            // their earlier values, and if name was never set, the toLowerCase call below throws
            // NullPointerException.
            if(bundles.containsKey("isTransferRequest")){
                name = bundles.getString("name");
                rate = bundles.getString("rate");
                point = bundles.getString("point");
                charge = bundles.getString("charge");
                charge_type = bundles.getString("charge_type");
                currency = bundles.getString("currency");
                min_point = Integer.parseInt(bundles.getString("min_point"));
                max_point = Integer.parseInt(bundles.getString("max_point"));
            }
        }
        String title = name;
        // A case-insensitive substring match picks a coloured HTML title, and the first matching
        // branch wins. Any other name is used as plain text, and " Transfer" is appended in every
        // case.
        if(name.toLowerCase().contains("paytm")){
            title = "<font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font>";
        }else if(name.toLowerCase().contains("bitcoin")){
            title = "<font color='#F8A84E'>฿</font><font color='#374345'>bitcoin</font>";
        }else if(name.toLowerCase().contains("netteller")){
            title = "<font color='#83BA3B'>Neteller</font>";
        }else if(name.toLowerCase().contains("paypal")) {
            title = "<font color='#003087'>Pay</font><font color='#32B5ED'>Pal</font>";
        }else if(name.toLowerCase().contains("skrill")){
            title = "<font color='#862165'>Skrill</font>";
        }else if(name.toLowerCase().contains("perfectmoney")){
            title = "<font color='#D13040'>Perfect </font><font color='#D13040'>Money</font>";
        }
        title = title+" Transfer";
        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.BOLD);
        txtName.setText(Html.fromHtml(title));
        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);


        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Tapping anywhere on the toolbar, or on its navigation icon, finishes the activity.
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
        // getSupportActionBar may return null. Any exception here is caught and printed, so the
        // rest of onCreate still runs.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception ex){ex.printStackTrace();}

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        // With isPointTransfer, the pager opens at index 1, which is the history fragment given
        // the add order in setupViewPager.
        if(bundles != null){
            if(bundles.containsKey("isPointTransfer")){
                viewPager.setCurrentItem(1);
            }
        }
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        changeTabsFont(tabLayout);
    }



    /**
     * This assumes the TabLayout's first child is a ViewGroup that holds one ViewGroup per tab,
     * and it sets the bold app font on each TextView inside. It must run after setupWithViewPager,
     * or there are no tab views to change.
     */
    public static void changeTabsFont(TabLayout tabLayout) {

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Utils.font, Typeface.BOLD);
                }
            }
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The add order fixes the tab positions: 0 is the transfer form and 1 is the history. The
        // spaces in the titles show up in the tab labels.
        adapter.addFragment(new TransferPointFragment(), "     Transfer Point       ");
        adapter.addFragment(new TransferPointHistoryFragment(), "History           ");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The two lists run in parallel: index i holds a fragment and its title. addFragment appends
     * to both, so getItem and getPageTitle stay aligned, and getCount equals the number of added
     * fragments.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
