/*
 * Copies a one-time code from SMS sent by Utils.SENDER_ID into the code field of the registration
 * or OTP screen. onReceive handles incoming SMS broadcasts: for each PDU from a matching sender it
 * removes spaces, takes the first six characters into Utils.OTPReceived and, if they parse as an
 * int, writes them into whichever static etOTP field is non-null. refreshSmsInbox does the same
 * from the newest matching inbox message, without the numeric check. The field message is shared
 * by both methods.
 */
package com.quarovan;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.quarovan.login.OTPActivity;
import com.quarovan.login.RegistrationActivity;

public class SMSReceiveBroadcastReceiver extends BroadcastReceiver {

    /**
     * Extra key under which the SMS broadcast carries its raw PDUs; the loop below needs that
     * array to be present.
     */
    public static final String SMS_BUNDLE = "pdus";
    private String message = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle intentExtras = intent.getExtras();
        if (intentExtras != null) {
            Object[] sms = (Object[]) intentExtras.get(SMS_BUNDLE);
            for (Object aSms : sms) {
                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) aSms);
                String smsBody = smsMessage.getMessageBody();
                String address = smsMessage.getOriginatingAddress();
                // The address is upper-cased before the substring test, so the match ignores case
                // only if SENDER_ID is upper case.
                if (address.toUpperCase().contains(Utils.SENDER_ID)) {
                    boolean isNumber = false;
                    // Cleared first, so a body shorter than six characters leaves it empty.
                    Utils.OTPReceived = "";
                    // Removing spaces lets a spaced code count, e.g. "123 456 is your code"
                    // becomes "123456isyourcode" and yields "123456".
                    message = smsBody.replace(" ", "");

                    try {
                        // Utils.OTPReceived keeps the six characters even if they fail to parse.
                        // Only the field update is skipped, e.g. for "12345a", or for a message
                        // shorter than six characters.
                        Utils.OTPReceived = message.substring(0, 6);
                        // Used only as a check and its value is dropped; a leading sign passes, so
                        // "-12345" counts as a number.
                        Integer.parseInt(Utils.OTPReceived);
                        isNumber = true;
                    } catch (Exception ex) {
                        isNumber = false;
                        ex.printStackTrace();
                    }

                    if (isNumber) {
                        // Both screens' fields are filled if present, and the cursor is placed
                        // after the last digit.
                        if(RegistrationActivity.etOTP!=null){
                            RegistrationActivity.etOTP.setText(Utils.OTPReceived);
                            RegistrationActivity.etOTP.setSelection(Utils.OTPReceived.length());
                        }
                        if(OTPActivity.etOTP!=null){
                            OTPActivity.etOTP.setText(Utils.OTPReceived);
                            OTPActivity.etOTP.setSelection(Utils.OTPReceived.length());
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the inbox newest first and writes the first match, the newest message from the
     * sender. Any exception is logged.
     */
    public void refreshSmsInbox(Context mContext) {
        Cursor smsInboxCursor = null;
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            // Sorted by date descending, so the first match is the newest message.
            smsInboxCursor = contentResolver.query(Uri.parse("content://sms/inbox"), null, null, null, "DATE DESC");
            int indexBody = smsInboxCursor.getColumnIndex("body");
            int indexAddress = smsInboxCursor.getColumnIndex("address");

            // An inbox with no body column or no rows returns without changes; the finally block
            // still closes the cursor.
            if (indexBody < 0 || !smsInboxCursor.moveToFirst())
                return;
            do {
                String srcAddress = smsInboxCursor.getString(indexAddress);
                if (srcAddress.toUpperCase().contains(Utils.SENDER_ID)) {
                    message = smsInboxCursor.getString(indexBody).replace(" ", "");
                    // Unlike onReceive there is no numeric check and no reset; a body shorter than
                    // six characters throws, which is logged and leaves the fields unchanged.
                    Utils.OTPReceived = message.substring(0, 6);
                    if(RegistrationActivity.etOTP!=null){
                        RegistrationActivity.etOTP.setText(Utils.OTPReceived);
                        RegistrationActivity.etOTP.setSelection(Utils.OTPReceived.length());
                    }
                    if(OTPActivity.etOTP!=null){
                        OTPActivity.etOTP.setText(Utils.OTPReceived);
                        OTPActivity.etOTP.setSelection(Utils.OTPReceived.length());
                    }
                    // Stops at the newest match so older messages cannot overwrite it.
                    break;
                }
            } while (smsInboxCursor.moveToNext());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (smsInboxCursor != null) {
                smsInboxCursor.close();
            }
        }
    }

}
