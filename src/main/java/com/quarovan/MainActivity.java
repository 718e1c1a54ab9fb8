/*
 * Hosts the app's main screen: a toolbar, a navigation drawer, a header with the user's photo,
 * name, PIN, balance and account status, and a content area for fragments. onCreate first calls
 * Init, which loads the saved user, the font and the screen size into Utils statics, then binds
 * the header views and shows position 0 through displayView. Drawer taps arrive in
 * onDrawerItemSelected and go to displayView, which either swaps a fragment into the container or
 * starts another activity. Activities started for result (profile and tasks, code 100) come back
 * to onActivityResult, which redraws the header from Utils and switches to the wallet when
 * isTaskCompleted is set. The static views and flags are shared with other classes, so the static
 * setters must not run before onCreate has assigned the views.
 */
package com.quarovan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarovan.converter.ConverterActivity;
import com.quarovan.custom_control.CircleImageView;
import com.quarovan.earnmore.EarnMoreFragment;
import com.quarovan.faq.FAQFragment;
import com.quarovan.https.DataLoader;
import com.quarovan.international_transfer.TransferPointDetailActivity;
import com.quarovan.login.LoginActivity;
import com.quarovan.network.NetworkFragment;
import com.quarovan.news.NewsFragment;
import com.quarovan.notification.NotificationFragment;
import com.quarovan.paytm.PaytmActivity;
import com.quarovan.profile.ProfileActivity;
import com.quarovan.profile.UploadScreenshot;
import com.quarovan.status.TeamStatusFragment;
import com.quarovan.support.SupportActivity;
import com.quarovan.task.TaskActivity;
import com.quarovan.video.VideoFragment;
import com.quarovan.wallet.WalletFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

    /**
     * Last position passed to displayView, including positions that only start an activity;
     * onBackPressed offers to exit only while it is 0. It is -1 until the first displayView call.
     */
    public static int selectedItem=-1;

    private TextView txtStatus;
    /**
     * Static so other classes can set the title without an activity reference; it stays null until
     * onCreate finds the view.
     */
    public static TextView txtTitle=null;
    public static TextView txtTotalUser;
    CircleImageView imageViewUser;
    private TextView txtName;
    /**
     * Read and reset in onActivityResult; when true on return from a child activity, the wallet
     * fragment replaces the current content.
     */
    public static boolean isTaskCompleted=false;
    private ProgressBar progressBarUser;

    /**
     * Uses Utils.font, so Init must have run and onCreate must have assigned txtTitle first.
     */
    public static void setActionbarTitle(String actionbarTitle){
        txtTitle.setTypeface(Utils.font, Typeface.NORMAL);
        txtTitle.setText(actionbarTitle);
    }
 /**
  * Text is the rupee_symbol string, a space and Utils.balance as it stands, e.g. a balance of 150
  * shows the symbol followed by " 150".
  */
 public static void setActionBarBalance(Context context){
     txtTotalUser.setTypeface(Utils.font, Typeface.NORMAL);
     txtTotalUser.setText(context.getString(R.string.rupee_symbol)+" "+Utils.balance);
 }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            setImage();
            txtName.setText(Utils.userName + " (" + Utils.myPin + ")");
            setActionBarBalance(MainActivity.this);
            setStatus();
            // The wallet is put in place directly rather than through displayView, so
            // Utils.ShowFullScreenAds is not called and selectedItem keeps its value. Resetting
            // the flag stops the next return from switching again.
            if(isTaskCompleted){
                WalletFragment fragment = new WalletFragment();
                String title = getString(R.string.nav_item_wallet);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container_body, fragment);
                fragmentTransaction.commit();
                setActionbarTitle(title);
                setActionBarBalance(MainActivity.this);
                isTaskCompleted=false;
            }
        }catch (Exception ex){
            try {
                ex.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Compares Utils.status case-insensitively with "block", so "Block" or "BLOCK" show Blocked in
     * red and any other value, even "blocked", shows Active in green. Utils.status must be
     * non-null. The block reason is appended in parentheses only when Utils.block_reason is
     * non-empty.
     */
    private void setStatus(){
        txtStatus.setTypeface(Utils.font, Typeface.BOLD);
        if (Utils.status.toLowerCase().equals("block")) {
            if(TextUtils.isEmpty(Utils.block_reason)) {
                String status = "Your Account is <font color='" + getResources().getColor(R.color.colorRed) + "'><b>\u263aBlocked\u263a</b></font>";
                txtStatus.setText(Html.fromHtml(status));
            } else {
                String status = "Your Account is <font color='" + getResources().getColor(R.color.colorRed) + "'><b>\u263aBlocked\u263a</b></font> (" + Utils.block_reason+")";
                txtStatus.setText(Html.fromHtml(status));
            }
        } else {
            String status = "Your Account is <font color='" + getResources().getColor(R.color.colorGreen) + "'><b>\u263aActive\u263a</b></font>";
            txtStatus.setText(Html.fromHtml(status));
        }
    }
    /**
     * The spinner is shown while Picasso loads Utils.logo into the round image and hidden in both
     * the success and error callbacks; on error the icon_profile drawable is shown. A null or
     * empty logo leaves the current image and only hides the spinner.
     */
    private void setImage(){
        try{
            if (Utils.logo != null && !Utils.logo.equals("")) {
                progressBarUser.setVisibility(View.VISIBLE);
                Picasso
                        .with(MainActivity.this)
                        .load(Utils.logo)
                        .error(R.drawable.icon_profile)
                        .into(imageViewUser, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBarUser.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                progressBarUser.setVisibility(View.GONE);
                            }
                        });
            } else {
                progressBarUser.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before the view setup below: setStatus, the photo size and the name text all
        // read Utils values that Init loads.
        Init();
        txtStatus=(TextView)findViewById(R.id.txtStatus);
        setStatus();

        progressBarUser = (ProgressBar) findViewById(R.id.progressBarUser);
        progressBarUser.bringToFront();
        Drawable drawable = getResources().getDrawable(R.drawable.custom_progress_background);
        progressBarUser.setProgressDrawable(drawable);

        imageViewUser = (CircleImageView) findViewById(R.id.imageViewUser);
        // The photo is a square a quarter of the screen width, e.g. 270 by 270 px on a screen 1080
        // px wide.
        imageViewUser.getLayoutParams().height =Utils.screenWidth/4;
        imageViewUser.getLayoutParams().width = Utils.screenWidth/4;
        setImage();

        imageViewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                // Started for result so onActivityResult redraws the header after the profile is
                // edited.
                startActivityForResult(intent, 100);
            }
        });

        txtTotalUser=(TextView)findViewById(R.id.txtTotalUser);
        txtTotalUser.setTypeface(Utils.font, Typeface.BOLD);
        // Starts empty; setActionBarBalance fills it when displayView puts a fragment in place.
        txtTotalUser.setText("");

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        txtName=(TextView)findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.BOLD);
        txtName.setSingleLine(true);
        // Selection, single line and MARQUEE ellipsizing together make a long name scroll instead
        // of being cut off.
        txtName.setSelected(true);
        txtName.bringToFront();
        txtName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txtName.setText(Utils.userName + " (" + Utils.myPin + ")");

        try{
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The drawer fragment comes from the layout; setUp ties it to the DrawerLayout and
        // toolbar, and registering this activity as listener routes taps to onDrawerItemSelected.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);

        // Launched from a notification: open the support screen over the first item, otherwise
        // the first item
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("isFromNotification")) {
                // Each of the two calls runs Utils.ShowFullScreenAds, as neither position is 15;
                // selectedItem ends at 0, so back from the first item offers exit.
                displayView(9);
                displayView(0);
            } else {
                displayView(0);
            }
        } else {
            displayView(0);
        }

    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    /**
     * Positions 0, 1, 6, 7, 8, 10, 11, 12 and 16 replace the content with a fragment and set title
     * and balance. Positions 2 to 5, 9 and 13 start an activity, 14 fetches the share text, 15
     * opens the store page and 17 logs out; these leave the current fragment in place. A position
     * outside 0 to 17 only runs the steps around the switch.
     */
    private void displayView(int position) {
        Fragment fragment = null;
        String title = getString(R.string.app_name);

        // Every position except 15, the store page, first calls Utils.ShowFullScreenAds with 0.
        if(position!=15){
            Utils.ShowFullScreenAds(MainActivity.this,0);
        }

        switch (position) {
            case 0:
                fragment = new EarnMoreFragment();
                title = getString(R.string.nav_item_extra_earn);
                break;
            case 1:
                fragment = new VideoFragment();
                title = getString(R.string.nav_item_video);
                break;
            case 2:
                Intent intentPaytm=new Intent(MainActivity.this,PaytmActivity.class);
                startActivity(intentPaytm);
                break;
            case 3:
                Intent  intentTransferDollar=new Intent(MainActivity.this, TransferPointDetailActivity.class);
                startActivity(intentTransferDollar);
                break;
            case 4:
                Intent intentConverter=new Intent(MainActivity.this,ConverterActivity.class);
                startActivity(intentConverter);
                break;
            case 5:
                Intent intentTask=new Intent(MainActivity.this,TaskActivity.class);
                // Started for result so onActivityResult can refresh the balance and, if
                // isTaskCompleted was set, show the wallet.
                startActivityForResult(intentTask,100);
                break;
            case 6:
                fragment = new NewsFragment();
                title = getString(R.string.nav_item_news);
                break;
            case 7:
                fragment = new WalletFragment();
                title = getString(R.string.nav_item_wallet);
                break;
            case 8:
                fragment = new NetworkFragment();
                title = getString(R.string.nav_item_my_network);
                break;
            case 9:
                Intent intentSupport=new Intent(MainActivity.this,SupportActivity.class);
                startActivity(intentSupport);
                break;
            case 10:
                fragment = new TeamStatusFragment();
                title = getString(R.string.nav_item_team_status);
                break;
            case 11:
                fragment = new FAQFragment();
                title = getString(R.string.nav_item_faq);
                break;
            case 12:
                fragment = new NotificationFragment();
                title = getString(R.string.nav_item_notification);
                break;
            case 13:
                Intent intentSC=new Intent(MainActivity.this,UploadScreenshot.class);
                startActivity(intentSC);
                break;
            case 14:
                // The share text comes from the server off the main thread; the chooser opens
                // later in parseJSONResponse.
                new getShareMessage().execute(APIConstant.API_SHARE_MESSAGE);
                break;
            case 15:
                try {
                    // Opens the store details page for this app's own package name; if no app can
                    // handle the intent, the exception is logged and nothing opens.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
            case 16:
                fragment = new AboutFragment();
                title = getString(R.string.nav_item_about);
                break;
            case 17:
                // Clears the stored user, opens login and finishes this activity so back cannot
                // return to it.
                Utils.removeUserDetail(MainActivity.this);
                Intent intentLogin = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intentLogin);
                finish();
                break;
        }
        // Set even for positions that only start an activity, e.g. after position 2 a back press
        // no longer offers exit.
        selectedItem = position;
        // popBackStack only queues a pop, so the count does not drop while the loop runs; the loop
        // queues one pop per existing entry, which clears the stack.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                getSupportFragmentManager().popBackStack();
            }
        }

        // Only fragment positions change the content, title and balance.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment);
            fragmentTransaction.commit();
            setActionbarTitle(title);
            setActionBarBalance(MainActivity.this);
        }
    }

    @Override
    public void onBackPressed() {

        // An open drawer is closed first. Otherwise back acts only on position 0; on any other
        // position it does nothing, since super is not called.
        if(FragmentDrawer.mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            FragmentDrawer.mDrawerLayout.closeDrawer(Gravity.LEFT);
        else if(selectedItem==0) {
            appExit();
        }
    }

    /**
     * True for 2000 ms after the first back press; a second press in that window finishes the
     * activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    protected void appExit() {
        if (doubleBackToExitPressedOnce) {
            finish();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast toast = Toast.makeText(MainActivity.this, "Press once again to exit!",Toast.LENGTH_SHORT);
            toast.show();
            // Resets the flag after 2 s on the main thread, e.g. presses 1.5 s apart exit, presses
            // 2.5 s apart show the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Loads the saved user into Utils, builds the font from the asset named Utils.fontName and
     * stores the display size in pixels. textBoxSize is a fourteenth of the height by integer
     * division, e.g. 2340 / 14 = 167.
     */
    private void Init(){
        Utils.getUserDetail(this);

        Utils.font = Typeface.createFromAsset(getAssets(), Utils.fontName);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        Utils.screenWidth = displayMetrics.widthPixels;
        Utils.screenHeight = displayMetrics.heightPixels;
        Utils.textBoxSize = displayMetrics.heightPixels / 14;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission and can throw; the catch logs it and
            // Utils.imeiNo keeps its earlier value.
            Utils.imeiNo = telephonyManager.getDeviceId();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts user_id to the URL given to execute while a full-screen translucent dialog is shown,
     * then hands the body to parseJSONResponse or shows the internet error dialog.
     */
    private class getShareMessage extends AsyncTask<String, Void, Boolean> {

        /**
         * Read when the task is created, so a later change to Utils.userId does not change this
         * request.
         */
        private String user_id=Utils.userId;
        private String responseString = null;
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Whether back can close the dialog is decided by Utils.isDialogCancelable.
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            // The new spinner drawable gets the old drawable's bounds so it is drawn in the same
            // area.
            android.graphics.Rect bounds_old = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, MainActivity.this));
            progressBar.getIndeterminateDrawable().setBounds(bounds_old);
            progressBar.setVisibility(View.VISIBLE);
            txtPleaseWait.setText("Please Wait..");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);
                DataLoader dataLoader = new DataLoader();
                // The request is sent through DataLoader.secureLoadData with the same URL and the
                // user_id pair.
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                final HttpEntity httpEntity = httpResponse.getEntity();
                // Returns true whenever the response has a body, whatever its status; any
                // exception, such as a network or encoding failure, returns false.
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                }
                return false;
            } catch (final Exception ex) {
                return false;
            }
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Dismissed before either outcome so the dialog never outlives the request.
            progressDialog.dismiss();
            if (result) {
                parseJSONResponse(responseString);
            } else {
                Utils.showErrorDialog(MainActivity.this, Utils.internetErrorTitle, Utils.internetErrorMessage);
             }
        }
    }

    /**
     * Only a JSON object whose "status" is "success" and which has a "message" opens the share
     * chooser with that message as text; success without a message, or any other status, does
     * nothing. Invalid JSON or a missing "status" key throws, which is logged and shown as the
     * exception error dialog.
     */
    private void parseJSONResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            if (responseObj.getString("status").equals("success")) {
                if (responseObj.has("message")) {
                    String shareMessage = responseObj.getString("message");
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share Via");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showErrorDialog(MainActivity.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

}
