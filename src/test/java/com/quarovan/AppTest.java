/*
 * Base class for app tests. Before each test it creates the server once or resets it, points the
 * app at it through a system property, and grants the SMS permissions. The static helpers drive
 * screens through real launches and intents, pump the main looper while background requests
 * finish, post to the server directly, and build SMS broadcasts and an SMS inbox provider. Every
 * test shares one server, so a test may rely only on what reset restores.
 */
package com.quarovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quarovan.https.DataLoader;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, started once in-process on
 * 127.0.0.1 and reset to its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StandInServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new StandInServer(0);
        } else {
            server.reset();
        }
        // Set before every test, so the property always names the live server's init URL.
        System.setProperty("quarovan.init.url", server.initUrl());
        // the user allows the OTP screen to read the SMS
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
    }

    /**
     * Runs the main looper, and so the results of the background requests, until done holds; the
     * clock moves on 10 ms a round.
     */
    public static void waitUntil(BooleanSupplier done) {
        // Allows 15 seconds of wall time in all. The test fails with an error instead of hanging
        // when done never holds.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Moves the main looper's clock on and runs whatever falls due, so posted results and
            // delayed tasks come through. The short sleep gives background threads real time to
            // finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs work that was already queued when done became true, so callers see it
        // settled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the next activity that from starts, once it starts one. */
    public static Intent nextIntent(Activity from) {
        // peek waits without taking the intent; get then removes it, so the next call sees the
        // activity started after it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the next activity that from starts, checking that it is of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = nextIntent(from);
        // Compares class names through the intent's component; an intent without a component
        // throws here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with the very intent the app sent, so its extras
        // reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens the screen of type and leaves it while the server still holds the screen's requests,
     * lets the requests end, and checks that nothing the screen registered stays registered.
     */
    public static void leaveWhileLoading(Class<? extends Activity> type, Intent intent) {
        // Counted first, so only receivers this screen leaves behind change the comparison.
        int registered = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        // Opening the screen, running its queued main-thread work so its requests start, and
        // destroying it all happen while the server is locked.
        synchronized (server) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            screen.pause().stop().destroy();
        }
        // Waits for the AsyncTask pool to go idle, so late results reach the destroyed screen
        // before the receivers are counted.
        waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        assertEquals(registered, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    /** Starts the app from its launcher activity and follows it to the screen it routes to. */
    public static Activity launch() {
        // Init starts SplashScreen, which routes on the saved login state: to LoginActivity when
        // signed out and to MainActivity after signIn.
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        Intent splash = nextIntent(init);
        SplashScreen splashScreen = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
        Intent routed = nextIntent(splashScreen);
        try {
            // The target class is loaded by the name in the intent, so any routed screen works,
            // and the intent is passed on.
            return Robolectric.buildActivity(Class.forName(routed.getComponent().getClassName()).asSubclass(Activity.class), routed).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Posts the form pairs to the server's API call through the app's DataLoader. */
    public static JSONObject post(String call, String... pairs) throws Exception {
        // The pairs alternate name and value; an odd count throws on the last name.
        List<NameValuePair> form = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        // A call's URL is the init URL with apiBtcMine replaced by the call name, such as login.
        String url = server.initUrl().replace("apiBtcMine", call);
        // Runs on the test thread rather than through AsyncTask. The body must be a JSON object,
        // or JSONObject throws.
        return new JSONObject(EntityUtils.toString(new DataLoader().secureLoadData(url, form).getEntity()));
    }

    /** Signs the account of mobile in at the server, saves its details as the OTP screen does, then starts the app. */
    public static MainActivity signIn(String mobile) throws Exception {
        // After login, the server's smsOutbox holds the SMS for the mobile, and its first six
        // characters are the OTP sent to otpVerified.
        post("login", "mobile", mobile);
        JSONObject details = post("otpVerified", "mobile", mobile, "otp", server.smsOutbox.get(mobile).substring(0, 6));
        // Saves the reply's content object, so SplashScreen routes to a signed-in home.
        Utils.saveUserDetail(RuntimeEnvironment.getApplication(), details.getJSONObject("content"));
        return (MainActivity) launch();
    }

    /** The broadcast of an SMS from sender with the text body, as the phone delivers it. */
    public static Intent smsReceived(String sender, String body) {
        // Builds one SMS-DELIVER PDU with the sender as an alphanumeric 7-bit address and the body
        // in the default alphabet. It is wrapped in the pdus and format extras that SMS receivers
        // read.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        // Counts the semi-octets of the packed sender bits, rounded up: 7 characters give (49+3)/4
        // = 13.
        pdu.write((sender.length() * 7 + 3) / 4); // alphanumeric address length in semi-octets
        pdu.write(0xD0);
        pdu.writeBytes(pack7(sender));
        pdu.write(0x00); // protocol identifier
        pdu.write(0x00); // GSM 7-bit data coding
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00}); // 2026-12-16 12:00:00
        // The user data length counts septets, one per character, not packed bytes.
        pdu.write(body.length());
        pdu.writeBytes(pack7(body));
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    /** Packs text into GSM 7-bit septets; letters, digits, space and . , ! ? are the same as in ASCII. */
    private static byte[] pack7(String text) {
        // Seven bits per character, rounded up to whole bytes: 8 characters need 56 bits, which is
        // 7 bytes; 9 characters need 63 bits, which is 8 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        int bit = 0;
        // The low seven bits of each char go in least significant first and run on across byte
        // edges; the second char's first bit lands in bit 7 of byte 0.
        for (char c : text.toCharArray()) {
            for (int i = 0; i < 7; i++, bit++) {
                if ((c >> i & 1) != 0) {
                    packed[bit / 8] |= 1 << (bit % 8);
                }
            }
        }
        return packed;
    }

    /** Taps the drawer row at position. */
    public static void tapDrawerRow(MainActivity main, int position) {
        // Lays the list out at a fixed 480 by 800 so the row's view holder exists. Without a
        // layout, findViewHolderForAdapterPosition returns null.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_navigation_drawer);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the work the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title and message of the message dialog on the screen, once one shows. */
    public static String latestDialog() {
        // Only a showing dialog that has txtOkay counts, so other dialogs that show first are
        // waited past.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtOkay) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "Title: Message", for example "OTP: The OTP is not correct. Please try again."
        return text(dialog.findViewById(R.id.txtTitle)) + ": " + text(dialog.findViewById(R.id.txtMessage));
    }

    /** A content provider answering every query with the rows set here. */
    public static class Table extends ContentProvider {
        /**
         * Static, so a test sets them before Robolectric creates the provider. Both must be set
         * before the first query, and each row needs one value per column, or addRow throws.
         */
        static String[] columns;
        static Object[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri, projection, selection and sort order are all ignored, so rows come back in
            // the order given.
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes do nothing: nothing is stored, and no rows are reported as changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    public static String text(View view) {
        // The view must be a non-null TextView.
        return ((TextView) view).getText().toString();
    }
}
