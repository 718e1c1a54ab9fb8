/*
 * Feeds the app's receivers directly and checks what they leave behind. push() runs the push
 * service once per message, and the notification test then opens the resulting notification's
 * intent on a signed-in home screen. A removed-package broadcast is dispatched to each receiver
 * matched for it. The TLS check points DataLoader at a bare local socket and inspects the first
 * byte it sends.
 */
package com.quarovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quarovan.earnmore.EarnMoreFragment;
import com.quarovan.https.DataLoader;
import com.quarovan.support.SupportActivity;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Push messages, a removed package and the secure POST. */
public class ReceiversTest extends AppTest {

    /**
     * Builds the push service with a c2dm RECEIVE intent and runs one start command. A null
     * message leaves out the "message" extra entirely.
     */
    private static void push(String message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        if (message != null) {
            intent.putExtra("message", message);
        }
        Robolectric.buildService(GCMPushReceiverService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushMessagesGatherInOneNotificationThatOpensSupport() throws Exception {
        // The static message field holds the text gathered from earlier pushes, so it is cleared
        // to keep other tests from leaking into this one.
        GCMPushReceiverService.message = "";
        push("Your transfer is approved");
        push("A new task is waiting");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both pushes update the same single notification. Its big text joins the messages, each
        // prefixed with ">> " and separated by a newline.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(">> Your transfer is approved\n>> A new task is waiting", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // A push without a message extra sets the generic chat text.
        push(null);
        assertEquals("New Chat Message From Quarovan", shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A signed-in user is needed so that the notification's MainActivity opens the home
        // screen. That screen forwards to support but keeps its home fragment, which the exit
        // prompt on back confirms.
        signIn("9876543210");
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(SupportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitUntil(() -> true);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof EarnMoreFragment);
        main.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRemovedPackageIsRecordedAndUtilsSetUpAgain() {
        // font is cleared so that a non-null value afterwards shows the receiver set Utils up
        // again. The text box size works out to one fourteenth of the screen height.
        Utils.font = null;
        // Robolectric leaves the manifest filter's "package" scheme out, so the matched receiver is called as the system does
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game"));
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(removed)) {
            receiver.onReceive(RuntimeEnvironment.getApplication(), removed);
        }
        assertEquals("com.example.game", EarnMoreFragment.downloadPackageName);
        assertNotNull(Utils.font);
        assertEquals(Utils.screenHeight / 14, Utils.textBoxSize);
    }

    @Test
    public void securePostSpeaksTlsToAnHttpsServer() throws Exception {
        // Port 0 lets the system pick a free port. The future returns the first byte the client
        // writes, or -1 if reading fails.
        try (ServerSocket listener = new ServerSocket(0)) {
            CompletableFuture<Integer> firstByte = CompletableFuture.supplyAsync(() -> {
                try (Socket client = listener.accept(); InputStream in = client.getInputStream()) {
                    return in.read();
                } catch (Exception e) {
                    return -1;
                }
            });
            try {
                new DataLoader().secureLoadData("https://127.0.0.1:" + listener.getLocalPort() + "/bitcoin/api/task", new ArrayList<>());
                fail("no TLS server answered");
            } catch (Exception expected) {
                // the listener closes without a TLS handshake
            }
            // 0x16 is the TLS record type for a handshake, so a first byte of 0x16 shows
            // DataLoader opened with a TLS ClientHello rather than plain HTTP.
            assertEquals(0x16, (int) firstByte.get(10, TimeUnit.SECONDS));
        }
        // The test's own post helper must still reach the server afterwards, which shows the
        // failed call left it working.
        assertTrue(post("task", "user_id", "101").getString("current_status").equals("active"));
    }
}
