/*
 * Runs a points-to-money transfer form: onCreateView fills labels from the static rate, point,
 * charge, charge_type, currency and name fields of TransferPointActivity, and each edit of the
 * point box reruns calculation(), which stores the converted amount and charge in the fields
 * finalAmount and chargeAmount. The transfer button checks the entries against Utils.balance and
 * the activity's min and max points, then starts sendDetail. sendDetail posts the stored amounts
 * and typed values in the background and hands the reply to parseJSONResponse. initAds also
 * registers a screen on/off receiver and starts a HomeWatcher, and onDestroyView undoes both.
 */
package com.quarovan.international_transfer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quarovan.APIConstant;
import com.quarovan.HomeWatcher;
import com.quarovan.HomeWatcher.OnHomePressedListener;
import com.quarovan.MainActivity;
import com.quarovan.R;
import com.quarovan.ScreenReceiver;
import com.quarovan.Utils;
import com.quarovan.https.DataLoader;

import java.util.ArrayList;
import java.util.Calendar;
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
import org.json.JSONException;
import org.json.JSONObject;

public class TransferPointFragment extends Fragment {
	private EditText etId, etPoint;
	private TextView txtNote, txtValueNote, txtFinalAmount, txtFinalCharge,
	txtChargesNote;

	/**
	 * Last results of calculation(), read by sendDetail when it builds its request; the catch path
	 * in calculation() leaves them at their previous values, and the String locals named
	 * finalAmount further down shadow this field.
	 */
	float finalAmount = 0;
	float chargeAmount = 0;

	/**
	 * Created once per fragment instance in the constructor, registered in initAds and
	 * unregistered in onDestroyView.
	 */
	private BroadcastReceiver mReceiver;
	private HomeWatcher mHomeWatcher;
	/**
	 * Sent unchanged as the click_status form value by sendCredit.
	 */
	private String click_status = "1";

	public TransferPointFragment() {
		mReceiver = new ScreenReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_transfer_point,
				container, false);

		initAds(rootView);

		txtValueNote = (TextView) rootView.findViewById(R.id.txtValueNote);
		txtValueNote.setTypeface(Utils.font, Typeface.NORMAL);
		// Shows the configured ratio the other way round from txtNote: with rate "10" and point
		// "100" it reads 10, the currency, then "= 100 Point(s)".
		txtValueNote.setText(TransferPointActivity.rate + " "
				+ TransferPointActivity.currency
				+ " = "
				+ TransferPointActivity.point + " Point(s)");

		txtNote = (TextView) rootView.findViewById(R.id.txtNote);
		txtNote.setTypeface(Utils.font, Typeface.NORMAL);
		// Starting text for txtNote; calculation() overwrites it with the converted value once the
		// point box holds a number, and puts this text back when parsing fails.
		txtNote.setText(TransferPointActivity.point + " Point(s) = "
				+ TransferPointActivity.rate + " "
				+ TransferPointActivity.currency);

		txtChargesNote = (TextView) rootView.findViewById(R.id.txtChargesNote);
		txtChargesNote.setTypeface(Utils.font, Typeface.NORMAL);
		// A substring test, so any charge_type containing "percentage" shows charge as a percent,
		// and every other value shows it as a flat amount in the currency; calculation() uses the
		// same test to pick its formula.
		if (TransferPointActivity.charge_type.contains("percentage")) {
			txtChargesNote.setText("Transaction Charges are "
					+ TransferPointActivity.charge + "%");
		} else {
			txtChargesNote.setText("Transaction Charges are "
					+ TransferPointActivity.charge + " "
					+ TransferPointActivity.currency);
		}

		txtFinalAmount = (TextView) rootView.findViewById(R.id.txtFinalAmount);
		txtFinalAmount.setTypeface(Utils.font, Typeface.NORMAL);
		// Before any input, both totals read zero in the currency; Html.fromHtml applies the font
		// colour markup.
		String finalAmount = "Final amount are <font color='#0b6b2b'>"
				+ "0 " + TransferPointActivity.currency + "</font>";
		txtFinalAmount.setText(Html.fromHtml(finalAmount));

		txtFinalCharge = (TextView) rootView.findViewById(R.id.txtFinalCharge);
		txtFinalCharge.setTypeface(Utils.font, Typeface.NORMAL);
		String finalCharges = "Final charges are <font color='#ce090c'>"
				+ "0 " + TransferPointActivity.currency + "</font>";
		txtFinalCharge.setText(Html.fromHtml(finalCharges));

		etId = (EditText) rootView.findViewById(R.id.etId);
		// The height is written into the existing layout params before the view is first laid out,
		// so it takes effect on the first layout pass.
		etId.getLayoutParams().height = Utils.textBoxSize;
		etId.setTypeface(Utils.font, Typeface.NORMAL);

		etId.setHint("Enter the " + TransferPointActivity.name + " ID");

		etPoint = (EditText) rootView.findViewById(R.id.etPoint);
		etPoint.getLayoutParams().height = Utils.textBoxSize;
		etPoint.setTypeface(Utils.font, Typeface.NORMAL);

		// onTextChanged fires on every edit, deletions included, so clearing the box sends
		// calculation() down its catch path and the totals fall back to zero.
		etPoint.addTextChangedListener(new TextWatcher() {
			// recalculate amounts whenever the point value changes
			public void onTextChanged(CharSequence c, int start, int before,
					int count) {
				calculation();
			}

			public void beforeTextChanged(CharSequence c, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable c) {
			}
		});

		Button btnTransfer = (Button) rootView.findViewById(R.id.btnTransfer);
		btnTransfer.setTypeface(Utils.font, Typeface.NORMAL);
		btnTransfer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure: empty ID, then empty
				// point, then the numeric checks in the try block.
				if (etId.getText().toString().equals("")) {
					Toast.makeText(
							getActivity(),
							"Please Enter the "
									+ TransferPointActivity.name + " ID",
									Toast.LENGTH_SHORT).show();
				} else if (etPoint.getText().toString().equals("")) {
					Toast.makeText(getActivity(), "Please Enter the Point",
							Toast.LENGTH_SHORT).show();
				} else {

					try {
						int point;
						// Utils.balance may hold grouping commas, so "1,250" becomes 1250 before
						// parsing; a balance or entry that is not a whole number, such as "12.5",
						// throws and lands in the catch below with the invalid point message.
						point = Integer.parseInt(Utils.balance.replace(",", ""));
						int reqPoint = Integer.parseInt(etPoint
								.getText().toString());
						// The balance is checked before the limits, so with a balance of 1250 an
						// entry of 1300 fails here even if it is within max_point.
						if (reqPoint > point) {
							Toast.makeText(
									getActivity(),
									"You Don't Have a enough credit in your wallet.",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Both limits are inclusive: an entry equal to max_point or min_point
						// passes.
						if (reqPoint > TransferPointActivity.max_point) {
							Toast.makeText(
									getActivity(),
									"Maximum Transfer Point is: "
											+ TransferPointActivity.max_point,
											Toast.LENGTH_SHORT).show();
							return;
						}
						if (reqPoint < TransferPointActivity.min_point) {
							Toast.makeText(
									getActivity(),
									"Minimum Transfer Point is: "
											+ TransferPointActivity.min_point,
											Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (Exception e) {
						Toast.makeText(getActivity(),
								"Please Enter a Valid Point",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The task's field initializers copy the typed ID and points now, on the UI
					// thread; the amounts it posts come from the fields last set by calculation().
					new sendDetail()
					.execute(APIConstant.API_TRANSFER_REQUEST);
				}
			}
		});
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Releases what the view registered on the activity when it was created.
		getActivity().unregisterReceiver(mReceiver);
		// stopWatch pairs with startWatch in initAds; each new view from onCreateView registers
		// and starts again, so this keeps one registration per live view.
		mHomeWatcher.stopWatch();
		super.onDestroyView();
	}

	/**
	 * Converts points to money as typed points times rate divided by point. With rate "10", point
	 * "100" and 250 typed, value is 250 * 10 / 100 = 25.0; a percentage charge of "2" gives 0.5
	 * and a final 24.5, while a flat charge of "2" gives 2.0 and a final 23.0. Any parse failure,
	 * including an empty box, jumps to the catch block.
	 */
	private void calculation() {
		try {
			float value = ((Float.parseFloat(etPoint.getText()
					.toString()) * Float
					.parseFloat(TransferPointActivity.rate)) / Float
					.parseFloat(TransferPointActivity.point));

			float chargeAmt = Float.parseFloat(TransferPointActivity.charge);
			float point = Float
					.parseFloat(etPoint.getText().toString());

			if (TransferPointActivity.charge_type.contains("percentage")) {
				chargeAmount = (value * chargeAmt) / 100;
			} else {
				chargeAmount = chargeAmt;
			}
			// finalAmount can be negative when a flat charge exceeds value, e.g. 1.0 - 2.0 = -1.0.
			finalAmount = value - chargeAmount;
			// point is a float here, so 250 typed shows as "250.0 Point(s)".
			txtNote.setText(point + " Point(s) = " + value + " "
					+ TransferPointActivity.currency);

			String strFinalAmount = "Final amount are <font color='#0b6b2b'>"
					+ finalAmount + " " + TransferPointActivity.currency
					+ "</font>";
			txtFinalAmount.setText(Html.fromHtml(strFinalAmount));

			String strFinalCharges = "Final charges are <font color='#ce090c'>"
					+ chargeAmount + " " + TransferPointActivity.currency
					+ "</font>";
			txtFinalCharge.setText(Html.fromHtml(strFinalCharges));

			// Rewrites the charges note with the same text onCreateView set, so it reflects the
			// activity's current charge fields.
			if (TransferPointActivity.charge_type.contains("percentage")) {
				txtChargesNote.setText("Transaction Charges are "
						+ TransferPointActivity.charge + "%");
			} else {
				txtChargesNote.setText("Transaction Charges are "
						+ TransferPointActivity.charge + " "
						+ TransferPointActivity.currency);
			}
		} catch (Exception e) {
			// Puts the labels back to their onCreateView state; finalAmount and chargeAmount keep
			// whatever values they held before.
			txtNote.setText(TransferPointActivity.point + " Point(s) = "
					+ TransferPointActivity.rate + " "
					+ TransferPointActivity.currency);
			String finalAmount = "Final amount are <font color='#0b6b2b'>"
					+ "0 " + TransferPointActivity.currency + "</font>";
			txtFinalAmount.setText(Html.fromHtml(finalAmount));
			String finalCharges = "Final charges are <font color='#ce090c'>"
					+ "0 " + TransferPointActivity.currency + "</font>";
			txtFinalCharge.setText(Html.fromHtml(finalCharges));

			if (TransferPointActivity.charge_type.contains("percentage")) {
				txtChargesNote.setText("Transaction Charges are "
						+ TransferPointActivity.charge + "%");
			} else {
				txtChargesNote.setText("Transaction Charges are "
						+ TransferPointActivity.charge + " "
						+ TransferPointActivity.currency);
			}
		}
	}

	/**
	 * AdView Setup
	 * */
	private void initAds(View rootView) {
		// Fullscreen Banner
		ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);

		// The overlay image is shown only while Utils.isAdsClickable is false.
		if (Utils.isAdsClickable) {
			imageView.setVisibility(View.INVISIBLE);
		} else {
			imageView.setVisibility(View.VISIBLE);
		}

		// Giving the image a click listener makes it clickable, so taps on the visible overlay are
		// consumed instead of reaching the views beneath it.
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		// Banner
		if (Utils.bannerIds != null) {
			// Only the first banner ID is used; any exception while building or adding the banner
			// is printed and skipped, and the receiver and HomeWatcher setup below still runs.
			try {
				AdRequest adRequest = new AdRequest.Builder().build();
				AdView adView = new AdView(getActivity());
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(Utils.bannerIds.getString(0));

				if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
					adView.loadAd(adRequest);
				}

				// Add the adView to it
				((LinearLayout) rootView.findViewById(R.id.adView))
				.addView(adView);
				// Utils.isClickedOnFullScreen is true only between the banner's opened and closed
				// callbacks.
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

		// Screen on and off broadcasts go to the ScreenReceiver made in the constructor; this
		// registration is undone in onDestroyView.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		getActivity().registerReceiver(mReceiver, filter);
		Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
		// The screen is marked clickable on creation, and the HomeWatcher callbacks below clear
		// the flag on a short or long Home press.
		Utils.isClickable = true;

		mHomeWatcher = new HomeWatcher(getActivity());

		mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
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

	/* SendCredit */
	private class sendCredit extends AsyncTask<String, Void, Boolean> {
		/**
		 * sendCredit posts user_id, click_status and wifi_status and passes the reply to
		 * parseCreditResponse; responseString is set only when doInBackground returns true.
		 */
		private String responseString;
		private Dialog progressDialog;

		/**
		 * Read from Utils.userId when the task is constructed, not when it runs.
		 */
		private String user_id = Utils.userId;

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new Dialog(getActivity(),
					android.R.style.Theme_Translucent);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.custom_progress_dialog);
			progressDialog.setCancelable(Utils.isDialogCancelable);
			progressDialog.show();

			TextView txtPleaseWait = (TextView) progressDialog
					.findViewById(R.id.txtPleaseWait);
			txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

			ProgressBar progressBar = (ProgressBar) progressDialog
					.findViewById(R.id.progressBar);
			// The old drawable's bounds are saved and put on the replacement, so the custom
			// spinner keeps the size the layout gave the original.
			Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
			progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1,
					getActivity()));
			progressBar.getIndeterminateDrawable().setBounds(bounds);
			progressBar.setVisibility(ProgressBar.VISIBLE);
			txtPleaseWait.setText(getString(R.string.send_credit_request));
		}

		/**
		 * The request is sent through DataLoader.secureLoadData with the name-value list. The
		 * method returns true only when the reply has an entity, and any exception returns false,
		 * which onPostExecute turns into the network error dialog.
		 */
		protected Boolean doInBackground(String... urls) {
			try {

				HttpClient httpClient = new DefaultHttpClient();

				HttpPost httpPost = new HttpPost(urls[0]);

				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("user_id", user_id));
				nameValuePair
				.add(new BasicNameValuePair("click_status", click_status));
				nameValuePair.add(new BasicNameValuePair("wifi_status", Utils
						.getWiFiStatus(getActivity())));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValuePair);

				entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");

				httpPost.setHeader("Accept", "application/json");
				httpPost.setEntity(entity);

				DataLoader dataLoader = new DataLoader();

				HttpResponse response = dataLoader.secureLoadData(urls[0],
						nameValuePair);
				HttpEntity httpEntity = response.getEntity();

				if (httpEntity != null) {
					responseString = EntityUtils.toString(response.getEntity());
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
			// Runs on the UI thread; the dialog is dismissed before either outcome is shown.
			progressDialog.dismiss();

			if (result) {
				parseCreditResponse(responseString);
			} else {
				Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle,
						Utils.internetErrorMessage);
			}
		}
	}

	/* SendDetail */
	private class sendDetail extends AsyncTask<String, Void, Boolean> {
		private String responseString;
		private Dialog progressDialog;

		/**
		 * Field initializers run when new sendDetail() is called on the UI thread, so later edits
		 * to either box do not change this request.
		 */
		private String point = etPoint.getText().toString();
		private String account_id = etId.getText().toString();

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new Dialog(getActivity(),
					android.R.style.Theme_Translucent);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.custom_progress_dialog);
			progressDialog.setCancelable(Utils.isDialogCancelable);
			progressDialog.show();

			TextView txtPleaseWait = (TextView) progressDialog
					.findViewById(R.id.txtPleaseWait);
			txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

			ProgressBar progressBar = (ProgressBar) progressDialog
					.findViewById(R.id.progressBar);
			Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
			progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1,
					getActivity()));
			progressBar.getIndeterminateDrawable().setBounds(bounds);
			progressBar.setVisibility(ProgressBar.VISIBLE);
		}

		protected Boolean doInBackground(String... urls) {
			try {

				HttpClient httpClient = new DefaultHttpClient();

				HttpPost httpPost = new HttpPost(urls[0]);

				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

				nameValuePair.add(new BasicNameValuePair("user_id",
						Utils.userId));
				// finalAmount and chargeAmount are read here on the background thread; string
				// concatenation turns 24.5f into "24.5".
				nameValuePair.add(new BasicNameValuePair("amount", "" + finalAmount));
				nameValuePair.add(new BasicNameValuePair("charge_amount",
						"" + chargeAmount));
				nameValuePair
				.add(new BasicNameValuePair("charge", TransferPointActivity.charge));
				nameValuePair.add(new BasicNameValuePair("charge_type",
						TransferPointActivity.charge_type));
				nameValuePair.add(new BasicNameValuePair("point", point));
				nameValuePair.add(new BasicNameValuePair("name", TransferPointActivity.name));
				nameValuePair.add(new BasicNameValuePair("account_id",
						account_id));
				nameValuePair.add(new BasicNameValuePair("currency", TransferPointActivity.currency));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValuePair);

				entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");

				httpPost.setHeader("Accept", "application/json");
				httpPost.setEntity(entity);

				DataLoader dataLoader = new DataLoader();

				HttpResponse response = dataLoader.secureLoadData(urls[0],
						nameValuePair);
				HttpEntity httpEntity = response.getEntity();

				if (httpEntity != null) {
					responseString = EntityUtils.toString(response.getEntity());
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
				parseJSONResponse(responseString);
			} else {
				Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle,
						Utils.internetErrorMessage);
			}
		}
	}

	/**
	 * Handles a sendCredit reply. The balance is replaced only when present, and both action bars
	 * refresh before status is read, so a failed reply can still update the shown balance. A
	 * missing status key or a content value that is not an object throws JSONException, which is
	 * handled by the generic error dialog.
	 */
	private void parseCreditResponse(String responseString) {
		try {
			JSONObject responseObj = new JSONObject(responseString);

			Utils.balance = responseObj.has("balance") ? responseObj
					.getString("balance") : Utils.balance;
					MainActivity.setActionBarBalance(getActivity());
					TransferPointActivity.setActionBarBalance(getActivity());

					// "success", and any status other than "fail", just show the server message
					// when one is present.
					if (responseObj.getString("status").equals("success")) {
						if (responseObj.has("message")) {
							Utils.showErrorDialog(getActivity(), "Sending Credit",
									responseObj.getString("message"));
						}
					} else if (responseObj.getString("status").equals("fail")) {
						// Defaults used when content is absent or lacks the key.
						String out_click = "0";
						boolean isBlocked = false;

						if (responseObj.has("content")) {
							JSONObject jsonObject = responseObj
									.getJSONObject("content");

							if (jsonObject.has("out_click"))
								out_click = jsonObject.getString("out_click");
							else
								out_click = "0";

							if (jsonObject.has("is_block"))
								isBlocked = jsonObject.getBoolean("is_block") ? true
										: false;
							else
								isBlocked = false;
						}

						// A blocked account gets the exit-only dialog; otherwise the out_click
						// count goes into the title, e.g. "Out Click(3)".
						if (isBlocked) {
							showBlockedDialog(responseObj.getString("message"));
						} else {
							if (responseObj.has("message")) {
								Utils.showErrorDialog(getActivity(), "Out Click("
										+ out_click + ")",
										responseObj.getString("message"));
							}
						}
					} else {
						if (responseObj.has("message")) {
							Utils.showErrorDialog(getActivity(), "Sending Credit",
									responseObj.getString("message"));
						}

					}
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle,
					Utils.exceptionErrorMessage);
		}
	}

	/**
	 * Shows a non-cancelable dialog whose only button finishes the activity and then kills the app
	 * process, so the user cannot go back into the app from it.
	 */
	private void showBlockedDialog(String message) {
		final Dialog dialog = new Dialog(getActivity(),
				R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_block);
		dialog.setCancelable(false);

		TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
		txtMessage.setTypeface(Utils.font, Typeface.BOLD);
		txtMessage.setText(message);
		txtMessage.setGravity(Gravity.START);
		txtMessage.setTextColor(getActivity().getResources().getColor(R.color.colorRed));

		TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
		txtTitle.setTypeface(Utils.font, Typeface.BOLD);
		txtTitle.setText(getString(R.string.block));
		txtTitle.setBackgroundColor(getActivity().getResources().getColor(R.color.colorRedAA));

		TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
		txtOkay.setTypeface(Utils.font, Typeface.BOLD);
		txtOkay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getActivity().finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		txtOkay.setBackgroundResource(R.drawable.round_btn_selector_red);
		txtOkay.setText(getString(R.string.exit));
		dialog.show();
	}

	/**
	 * Handles a sendDetail reply. As in parseCreditResponse, the balance update and action bar
	 * refresh happen before status is checked. On "success" a fresh TransferPointActivity is
	 * started with isPointTransfer set and this one is finished; "fail" and every other status
	 * show the server message titled "Response From Server".
	 */
	private void parseJSONResponse(String responseString) {
		try {
			JSONObject responseObj = new JSONObject(responseString);

			Utils.balance = responseObj.has("balance") ? responseObj
					.getString("balance") : Utils.balance;
					MainActivity.setActionBarBalance(getActivity());
					TransferPointActivity.setActionBarBalance(getActivity());

					if (responseObj.getString("status").equals("success")) {
						Intent intent = new Intent(getActivity(), TransferPointActivity.class);
						intent.putExtra("isPointTransfer", true);
						startActivity(intent);
						getActivity().finish();
						if (responseObj.has("message")) {
							Toast.makeText(getActivity(),responseObj.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} else if (responseObj.getString("status").equals("fail")) {
						if (responseObj.has("message")) {
							Utils.showErrorDialog(getActivity(), "Response From Server",
									responseObj.getString("message"));
						}

					} else {
						if (responseObj.has("message")) {
							Utils.showErrorDialog(getActivity(), "Response From Server",
									responseObj.getString("message"));
						}
					}
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle,
					Utils.exceptionErrorMessage);
		}
	}
}
