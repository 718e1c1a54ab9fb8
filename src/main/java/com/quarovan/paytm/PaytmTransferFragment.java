/*
 * Converts the user's self or referral coins into a money transfer to the mobile number held in
 * Utils. First it fetches the rate, charges, limits and coin balances from the server.
 * onCreateView builds the screen, starts the banner and the screen and home watchers, and launches
 * getPaytmCharges; parseChargesResponse then stores the result in the fragment's string fields.
 * Each edit of the coin box runs calculation, which turns those fields into finalAmount and
 * chargeAmount. The request button checks profile, KYC and screenshot status and the coin limits
 * before sendPaytmRequest posts the computed amounts, and a separate task loads the terms into a
 * dialog.
 */
package com.quarovan.paytm;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.quarovan.APIConstant;
import com.quarovan.HomeWatcher;
import com.quarovan.MainActivity;
import com.quarovan.R;
import com.quarovan.ScreenReceiver;
import com.quarovan.Utils;
import com.quarovan.https.DataLoader;
import com.quarovan.profile.ProfileActivity;
import com.quarovan.profile.UploadKYC;
import com.quarovan.profile.UploadScreenshot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three AsyncTask classes below are non-static inner classes, so their callbacks read and
 * write this fragment's fields and views directly.
 */
public class PaytmTransferFragment extends Fragment {

    private TextView txtSelf, txtReferral, txtNote, txtChargesNote, txtValueNote;
    private TextView txtFinalAmount, txtFinalCharge;
    private RadioButton rbtnSelfCoin, rbtnReferralCoin;
    /**
     * Written only by calculation and read by sendPaytmRequest, so the posted amounts are those
     * from the last successful calculation; both stay 0 until one succeeds.
     */
    float finalAmount = 0, chargeAmount = 0;
    private EditText etMobile;
    private EditText etPoint;
    private CheckBox chkTermsAndCondition;
    /**
     * Coin balances from the charges response; they stay 0 until it arrives, so any request made
     * before then fails the balance check.
     */
    private int selfCoin = 0, referralCoin = 0;
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;
    /**
     * Server settings kept as strings and parsed on each use: point coins are worth rate units of
     * currency, and charge is a percent or a flat sum depending on whether charge_type contains
     * percentage.
     */
    private String name = "rupees", rate = "", point = "", charge = "", charge_type = "", currency = "";
    /**
     * Per-type transfer limits, parsed with Integer.valueOf only when the request button is
     * pressed; a value that is not a whole number throws there and ends in the Please Enter Valid
     * Amount toast.
     */
    private String minimumPointSelf = "0", maximumPointSelf = "0", minimumPointReferral = "0", maximumPointReferral = "0";

    /**
     * Starts the banner, the screen on/off receiver and the home watcher; each created view
     * registers one receiver and one watcher, which onDestroyView releases.
     */
    private void initAds(View rootView) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        if (Utils.isAdsClickable)
            imageView.setVisibility(View.INVISIBLE);
        else
            imageView.setVisibility(View.VISIBLE);

        // The empty listener still makes the image clickable, so taps on it are consumed and do
        // nothing instead of reaching views behind it.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The banner is built only when ad ids exist and uses the first one; any exception while
        // building it is printed and the screen carries on without a banner.
        if (Utils.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Utils.bannerIds.getString(0));
                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }

                LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.adView);
                linearLayout.addView(adView);
                // Keeps Utils.isClickedOnFullScreen true while the banner's opened ad is showing
                // and clears it when that ad closes.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Utils.isClickedOnFullScreen = true;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Utils.isClickedOnFullScreen = false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Watches both screen on and screen off; this registration on the activity must be matched
        // by the unregister in onDestroyView.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(mReceiver, filter);
        // Passes the current time in milliseconds to Utils.setTimer and marks the screen
        // clickable; a home press or long press later clears that flag.
        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());

        Utils.isClickable = true;

        mHomeWatcher = new HomeWatcher(getActivity());
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Utils.isClickable = false;
            }

            @Override
            public void onHomeLongPressed() {
                Utils.isClickable = false;
            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_paytm_transfer, container, false);

        // Ads and watchers are set up first, against the freshly inflated root, before any widget
        // is looked up.
        initAds(rootView);

        txtSelf = (TextView) rootView.findViewById(R.id.txtSelf);
        txtSelf.setTypeface(Utils.font, Typeface.NORMAL);

        txtReferral = (TextView) rootView.findViewById(R.id.txtReferral);
        txtReferral.setTypeface(Utils.font, Typeface.BOLD);

        rbtnSelfCoin = (RadioButton) rootView.findViewById(R.id.rbtnSelfCoin);
        rbtnSelfCoin.setTypeface(Utils.font, Typeface.NORMAL);
        // Each radio button bolds its own label and its matching description when checked, and
        // resets both to normal when unchecked.
        rbtnSelfCoin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    txtSelf.setTypeface(Utils.font, Typeface.BOLD);
                    rbtnSelfCoin.setTypeface(Utils.font, Typeface.BOLD);
                } else {
                    txtSelf.setTypeface(Utils.font, Typeface.NORMAL);
                    rbtnSelfCoin.setTypeface(Utils.font, Typeface.NORMAL);
                }
            }
        });

        rbtnReferralCoin = (RadioButton) rootView.findViewById(R.id.rbtnReferralCoin);
        // Referral is the default: it starts bold and checked. Its listener is attached after
        // setChecked, so that first check does not run it.
        rbtnReferralCoin.setTypeface(Utils.font, Typeface.BOLD);
        rbtnReferralCoin.setChecked(true);
        rbtnReferralCoin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    txtReferral.setTypeface(Utils.font, Typeface.BOLD);
                    rbtnReferralCoin.setTypeface(Utils.font, Typeface.BOLD);
                } else {
                    txtReferral.setTypeface(Utils.font, Typeface.NORMAL);
                    rbtnReferralCoin.setTypeface(Utils.font, Typeface.NORMAL);
                }
            }
        });

        txtNote = (TextView) rootView.findViewById(R.id.txtNote);
        txtNote.setTypeface(Utils.font, Typeface.NORMAL);

        txtChargesNote = (TextView) rootView.findViewById(R.id.txtChargesNote);
        txtChargesNote.setTypeface(Utils.font, Typeface.NORMAL);

        txtValueNote = (TextView) rootView.findViewById(R.id.txtValueNote);
        txtValueNote.setTypeface(Utils.font, Typeface.NORMAL);

        txtFinalAmount = (TextView) rootView.findViewById(R.id.txtFinalAmount);
        txtFinalAmount.setTypeface(Utils.font, Typeface.NORMAL);

        txtFinalCharge = (TextView) rootView.findViewById(R.id.txtFinalCharge);
        txtFinalCharge.setTypeface(Utils.font, Typeface.NORMAL);

        TextView txtAppName = (TextView) rootView.findViewById(R.id.txtAppName);
        txtAppName.setTypeface(Utils.font);
        txtAppName.setSingleLine(true);
        // A marquee only scrolls while the TextView is selected, so setSelected(true), single line
        // and MARQUEE ellipsize together keep the app name scrolling.
        txtAppName.setSelected(true);
        txtAppName.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        TextView txtInstall = (TextView) rootView.findViewById(R.id.txtInstall);
        txtInstall.setTypeface(Utils.font);
        txtInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no activity can handle the ACTION_VIEW intent, startActivity throws; the
                    // exception is printed and the tap does nothing.
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.paykwik")
                    ));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        ImageView imageViewIcon = (ImageView) rootView.findViewById(R.id.imageViewIcon);
        // The icon is made square at a quarter of Utils.screenWidth; for example, a width of 1080
        // gives 270 on each side.
        imageViewIcon.getLayoutParams().height = Utils.screenWidth / 4;
        imageViewIcon.getLayoutParams().width = Utils.screenWidth / 4;

        TextView chkTerms = (TextView) rootView.findViewById(R.id.chkTerms);
        chkTerms.setTypeface(Utils.font);
        // OR-ing in the underline flag keeps the paint flags that were already set.
        chkTerms.setPaintFlags(chkTerms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        chkTerms.setText("the Terms and Conditions");
        chkTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new terms download, and the dialog appears only after that
                // response has been parsed.
                new getTermsAndCondition().execute(APIConstant.API_PAYTM_NOTIFICATION);
            }
        });

        chkTermsAndCondition = (CheckBox) rootView.findViewById(R.id.chkTermsAndCondition);
        chkTermsAndCondition.setTypeface(Utils.font);
        chkTermsAndCondition.setText("I Accept ");

        etMobile = (EditText) rootView.findViewById(R.id.etMobile);
        etMobile.setTypeface(Utils.font);
        etMobile.getLayoutParams().height = Utils.textBoxSize;
        etMobile.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The mobile number comes from Utils.mobileNo and cannot be edited, but the request button
        // still checks its length.
        etMobile.setEnabled(false);
        etMobile.setText(Utils.mobileNo);

        etPoint = (EditText) rootView.findViewById(R.id.etPoint);
        etPoint.setTypeface(Utils.font);
        // Every change to the coin text reruns calculation, which refreshes the shown amounts and,
        // when parsing succeeds, finalAmount and chargeAmount.
        etPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculation();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        etPoint.getLayoutParams().height = Utils.textBoxSize;

        TextView txtRequest = (TextView) rootView.findViewById(R.id.txtRequest);
        txtRequest.setTypeface(Utils.font);
        txtRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gates run in order: profile, then KYC, then review screenshot. The first one
                // not done opens its screen with a toast, and the inputs are checked only when all
                // three pass.
                if (!Utils.profileStatus) {
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    startActivity(intent);
                    Toast.makeText(getActivity(), "Please update the profile first.", Toast.LENGTH_SHORT).show();
                } else if (!Utils.kycStatus) {
                    Intent intent = new Intent(getActivity(), UploadKYC.class);
                    startActivity(intent);
                    Toast.makeText(getActivity(), "Please upload the kyc documents first.", Toast.LENGTH_SHORT).show();
                } else if (!Utils.screenshotStatus) {
                    Intent intent = new Intent(getActivity(), UploadScreenshot.class);
                    startActivity(intent);
                    Toast.makeText(getActivity(), "Please upload the review screenshot first.", Toast.LENGTH_SHORT).show();
                } else {
                    // Input checks stop at the first failure: mobile empty, then mobile not
                    // exactly 10 characters, then coin box empty.
                    if (etMobile.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), "Please Enter the Coins.", Toast.LENGTH_SHORT).show();
                    } else if (etMobile.getText().toString().length() != 10) {
                        Toast.makeText(getActivity(), "Please Enter the Valid Mobile Number.", Toast.LENGTH_SHORT).show();
                    } else if (etPoint.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), "Please Enter the Amount.", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // For the chosen coin type the checks run balance first, then minimum,
                            // then maximum. Example: with 300 self coins and limits 100 to 1000, a
                            // request of 500 fails the balance check and a request of 50 fails the
                            // minimum.
                            if (rbtnSelfCoin.isChecked()) {
                                int reqPoint = Integer.valueOf(etPoint.getText().toString());
                                int min = Integer.valueOf(minimumPointSelf);
                                int max = Integer.valueOf(maximumPointSelf);
                                if (reqPoint > selfCoin) {
                                    Toast.makeText(getActivity(), "you have insufficient Self Coin", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (reqPoint < min) {
                                    Toast.makeText(getActivity(), "Minimum Transfer Coin is: " + min, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (reqPoint > max) {
                                    Toast.makeText(getActivity(), "Maximum Transfer Coin is: " + max, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else if (rbtnReferralCoin.isChecked()) {
                                int reqPoint = Integer.valueOf(etPoint.getText().toString());
                                int min = Integer.valueOf(minimumPointReferral);
                                int max = Integer.valueOf(maximumPointReferral);
                                if (reqPoint > referralCoin) {
                                    Toast.makeText(getActivity(), "you have insufficient Referral Coin", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (reqPoint < min) {
                                    Toast.makeText(getActivity(), "Minimum Transfer Coin is: " + min, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (reqPoint > max) {
                                    Toast.makeText(getActivity(), "Maximum Transfer Coin is: " + max, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        } catch (Exception ex) {
                            // A typed value that is not a whole number, such as 12.5, makes
                            // Integer.valueOf throw and lands here, as does a limit string that
                            // does not parse.
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), "Please Enter Valid Amount.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The task is created here on the UI thread, which is when it copies the
                        // coin text, mobile number and coin type it will send.
                        if (Utils.isNetworkAvailable(getActivity())) {
                            new sendPaytmRequest().execute(APIConstant.API_PAYTM_REQUEST);
                        } else {
                            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                        }
                    }
                }
            }
        });
        // The keyboard stays hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The charges request runs on every view creation; until it finishes, rates, limits and
        // balances keep their initial values.
        new getPaytmCharges().execute(APIConstant.API_PAYTM_CHARGES);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases what the view registered on the activity when it was created.
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
        super.onDestroyView();
    }

    /**
     * Converts typed coins to money as coins * rate / point, then subtracts a percentage or flat
     * charge. Example: 500 coins with rate 10 and point 1000 give 5.0; a percentage charge of 2
     * gives chargeAmount 0.1 and finalAmount 4.9, while a flat charge of 1 gives 1.0 and 4.0.
     */
    private void calculation() {
        try {
            float value = Float.parseFloat(etPoint.getText().toString()) * Float.parseFloat(rate) / Float.parseFloat(point);
            float chargeAmt = Float.parseFloat(charge);
            // This local point is the typed coin count as a float and hides the point field, which
            // the line above already used as the divisor.
            float point = Float.parseFloat(etPoint.getText().toString());

            // A charge_type containing percentage treats charge as a percent of value; any other
            // type treats it as a flat amount.
            if (charge_type.contains("percentage")) {
                chargeAmount = (value * chargeAmt) / 100;
            } else {
                // flat charge
                chargeAmount = chargeAmt;
            }
            finalAmount = value - chargeAmount;

            txtNote.setText(point + " Coin(s) = " + value + " " + currency);

            String strFinalAmount = "Final amount are <font color='#0b6b2b'>" + finalAmount + " " + currency + "</font>";
            txtFinalAmount.setText(Html.fromHtml(strFinalAmount));

            String strFinalCharges = "Final charges are <font color='#ce090c'>" + chargeAmount + " " + currency + "</font>";
            txtFinalCharge.setText(Html.fromHtml(strFinalCharges));

            if (charge_type.contains("percentage"))
                txtChargesNote.setText("Transaction Charges are " + charge + "%");
            else
                txtChargesNote.setText("Transaction Charges are " + charge + " " + name);
        } catch (Exception e) {
            // Reached when the coin box is empty or not a number, or before parseChargesResponse
            // has filled rate, point and charge. finalAmount and chargeAmount keep their last
            // values, while the screen shows the base rate and zero amounts.
            txtNote.setText(point + " Coin(s) = " + rate + " " + currency);

            String finalAmount = "Final amount are <font color='#0b6b2b'>" + "0 " + currency + "</font>";
            txtFinalAmount.setText(Html.fromHtml(finalAmount));

            String finalCharges = "Final charges are <font color='#ce090c'>" + "0 " + currency + "</font>";
            txtFinalCharge.setText(Html.fromHtml(finalCharges));

            if (charge_type.contains("percentage"))
                txtChargesNote.setText("Transaction Charges are " + charge + "%");
            else
                txtChargesNote.setText("Transaction Charges are " + charge + " " + name);
        }
    }

    /**
     * Loads the user's rate, charges, limits and coin balances behind a progress dialog, then
     * hands the response body to parseChargesResponse.
     */
    private class getPaytmCharges extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;

        @Override
        protected void onPreExecute() {
            // Theme_Translucent and a transparent window background leave only the custom layout's
            // spinner and text showing over the screen.
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            // The replacement spinner drawable takes the old one's bounds so it keeps the size the
            // layout gave it.
            Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, getActivity()));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpPost httpPost = new HttpPost(params[0]);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
                // Only the user id is sent with this request.
                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);
                DataLoader dataLoader = new DataLoader();

                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();

                // true only means a response body was read; whether the server reported success is
                // decided later by parseChargesResponse.
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                }
            } catch (Exception e) {
                // Any exception, whether in the request or while reading the body, reports false
                // and leads to the internet error dialog.
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The screen was left or recreated while loading: no activity is left to show it on.
            if (getActivity() == null) {
                return;
            }

            // The progress dialog is closed before either the parsing or the error dialog runs.
            progressDialog.dismiss();

            if (result) {
                parseChargesResponse(responseString);
            } else {
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    /**
     * On status success, each setting is taken from the JSON or falls back to a default, the texts
     * are reset to zero amounts, and the coin balances are parsed. Any other status shows the
     * server message as a toast.
     */
    private void parseChargesResponse(String jsonResp) {
        try {
            JSONObject dataObject = new JSONObject(jsonResp);
            if (dataObject.getString("status").equals("success")) {
                // The balance keeps its old value when the key is absent; both activities' action
                // bars are then refreshed from it.
                Utils.balance = dataObject.has("balance") ? dataObject.getString("balance") : Utils.balance;
                MainActivity.setActionBarBalance(getActivity());
                PaytmActivity.setActionBarBalance(getActivity());

                // Defaults for missing keys: name is rupees; rate, point, charge and all four
                // limits are 0; charge_type is percentage; currency is empty.
                name = dataObject.has("name") ? dataObject.getString("name") : "rupees";
                rate = dataObject.has("rate") ? dataObject.getString("rate") : "0";
                point = dataObject.has("point") ? dataObject.getString("point") : "0";
                charge = dataObject.has("charge") ? dataObject.getString("charge") : "0";
                charge_type = dataObject.has("charge_type") ? dataObject.getString("charge_type") : "percentage";
                minimumPointSelf = dataObject.has("minimum_point_self") ? dataObject.getString("minimum_point_self") : "0";
                maximumPointSelf = dataObject.has("maximum_point_self") ? dataObject.getString("maximum_point_self") : "0";
                minimumPointReferral = dataObject.has("minimum_point_referral") ? dataObject.getString("minimum_point_referral") : "0";
                maximumPointReferral = dataObject.has("maximum_point_referral") ? dataObject.getString("maximum_point_referral") : "0";
                currency = dataObject.has("currency") ? dataObject.getString("currency") : "";

                txtNote.setText(point + " Coin(s) = " + rate + " " + name);

                // Example: rate 10, currency INR and point 1000 read 10 INR = 1000 Coin(s).
                txtValueNote.setText(rate + " " + currency + " = " + point + " Coin(s)");

                String finalAmount = "Final amount are <font color='#0b6b2b'>" + "0 " + currency + "</font>";
                txtFinalAmount.setText(Html.fromHtml(finalAmount));

                String finalCharges = "Final charges are <font color='#ce090c'>" + "0 " + currency + "</font>";
                txtFinalCharge.setText(Html.fromHtml(finalCharges));

                if (charge_type.contains("percentage"))
                    txtChargesNote.setText("Transaction Charges are " + charge + "%");
                else
                    txtChargesNote.setText("Transaction Charges are " + charge + " " + currency);

                // Balances may carry thousands separators, so commas are removed before parsing:
                // 1,250 becomes 1250. A value that still fails to parse throws, by which point the
                // settings above are already stored.
                selfCoin = dataObject.has("self_coin") ? Integer.valueOf(dataObject.getString("self_coin").replace(",", "")) : 0;
                rbtnSelfCoin.setText("Self Coin (" + selfCoin + ")");
                txtSelf.setText("You will get full amount of your self coin.");

                referralCoin = dataObject.has("referral_coin") ? Integer.valueOf(dataObject.getString("referral_coin").replace(",", "")) : 0;
                rbtnReferralCoin.setText("Referral Coin (" + referralCoin + ")");
                txtReferral.setText("You will get amount according to your active ratio.");
            } else {
                Toast.makeText(getActivity(), dataObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // This covers malformed JSON, a missing status or message key, and coin counts that do
            // not parse.
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Posts the transfer. The coin text, mobile number and coin type are copied when the task is
     * constructed, so doInBackground reads no views.
     */
    private class sendPaytmRequest extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;
        /**
         * This point is the typed coin count and hides the fragment's point field inside this
         * task.
         */
        private String point = etPoint.getText().toString();
        private String account_id = etMobile.getText().toString();
        /**
         * type is self when the self radio button is checked, and referral otherwise.
         */
        private String type = rbtnSelfCoin.isChecked() ? "self" : "referral";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, getActivity()));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpPost httpPost = new HttpPost(params[0]);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));
                // amount and charge_amount are the fragment fields from the last calculation,
                // written as float text such as 4.9. charge, charge_type, name and currency are
                // the server's own strings sent back.
                nameValuePair.add(new BasicNameValuePair("amount", "" + finalAmount));
                nameValuePair.add(new BasicNameValuePair("charge_amount", "" + chargeAmount));
                nameValuePair.add(new BasicNameValuePair("charge", charge));
                nameValuePair.add(new BasicNameValuePair("charge_type", charge_type));
                nameValuePair.add(new BasicNameValuePair("point", point));
                nameValuePair.add(new BasicNameValuePair("name", name));
                nameValuePair.add(new BasicNameValuePair("type", type));
                nameValuePair.add(new BasicNameValuePair("account_id", account_id));
                nameValuePair.add(new BasicNameValuePair("currency", currency));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);
                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();

                // As in the charges task, true means only that a body came back;
                // parsePaytmResponse reads the server's status.
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The screen was left or recreated while loading: no activity is left to show it on.
            if (getActivity() == null) {
                return;
            }

            progressDialog.dismiss();

            if (result) {
                parsePaytmResponse(responseString);
            } else {
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    /**
     * On success, clears both inputs, refreshes the balance, opens PaytmActivity with
     * isPointTransfer set and finishes the hosting activity. On failure, the server message goes
     * into an error dialog, and with no message nothing is shown. Only JSONException is caught
     * here.
     */
    private void parsePaytmResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            if (responseObj.getString("status").equals("success")) {
                etMobile.setText("");
                etPoint.setText("");
                Utils.balance = responseObj.has("balance") ? responseObj.getString("balance") : Utils.balance;
                MainActivity.setActionBarBalance(getActivity());
                PaytmActivity.setActionBarBalance(getActivity());

                Intent intent = new Intent(getActivity(), PaytmActivity.class);
                intent.putExtra("isPointTransfer", true);
                startActivity(intent);

                // finish only schedules the activity's end, so getActivity still returns it for
                // the toast that follows.
                getActivity().finish();

                if (responseObj.has("message"))
                    Toast.makeText(getActivity(), responseObj.getString("message"), Toast.LENGTH_SHORT).show();
            } else {
                if (responseObj.has("message"))
                    Utils.showErrorDialog(getActivity(), "Error in Request", responseObj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Fetches the terms with an empty form, using the same progress dialog and result handling as
     * the other two tasks.
     */
    private class getTermsAndCondition extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, getActivity()));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpPost httpPost = new HttpPost(params[0]);

                httpPost.setHeader("Accept", "application/json");
                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], new ArrayList<NameValuePair>());
                HttpEntity httpEntity = httpResponse.getEntity();

                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The screen was left or recreated while loading: no activity is left to show it on.
            if (getActivity() == null) {
                return;
            }

            progressDialog.dismiss();

            if (result) {
                parseTermsAndConditionResponse(responseString);
            } else {
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    /**
     * Reads the response twice: first as a JSONObject to refresh the balance on success, then
     * through Gson into PaytmTCItem for the list of conditions.
     */
    private void parseTermsAndConditionResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            if (responseObj.has("status") && responseObj.getString("status").equals("success")) {
                Utils.balance = responseObj.has("balance") ? responseObj.getString("balance") : Utils.balance;
                MainActivity.setActionBarBalance(getActivity());
                PaytmActivity.setActionBarBalance(getActivity());
            }

            Gson gson = new Gson();
            PaytmTCItem paykwikTCItem = gson.fromJson(responseString, PaytmTCItem.class);
            // The list is shown only when Gson returns an item whose content is present and whose
            // status is success; otherwise a server error dialog appears. A missing status makes
            // the equals call throw, which ends in the exception dialog.
            if (paykwikTCItem != null && paykwikTCItem.content != null && paykwikTCItem.status.equals("success")) {
                String TermsAndCondition = "";
                for (int i = 0; i < paykwikTCItem.content.size(); i++) {
                    int index = i + 1;
                    // Each condition becomes a bold colored number, its text and a blank line.
                    // Example: conditions A and B give 1. A, a blank line, 2. B, a blank line.
                    TermsAndCondition = TermsAndCondition + "<font color='" + getResources().getColor(R.color.colorPrimary) + "'><b>" + index + ".</font></b> " + paykwikTCItem.content.get(i).condition + "<br><br>";
                }

                showTermsAndConditionDialog("Terms And Condition", TermsAndCondition, true);
            } else {
                Utils.showErrorDialog(getActivity(), "Error in Server", "Error to get Response from Server. Please try again");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Builds a non-cancelable dialog from dialog_main, so only the Okay text closes it; the
     * message is rendered from HTML and left-aligned when setGravity is true.
     */
    private void showTermsAndConditionDialog(String title, String termsAndCondition, boolean setGravity) {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_main);
        dialog.setCancelable(false);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);
        txtMessage.setText(Html.fromHtml(termsAndCondition));
        if (setGravity)
            txtMessage.setGravity(Gravity.LEFT);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText(title);

        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Utils.font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
