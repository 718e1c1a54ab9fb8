/*
 * Starts the app from Init against the server and checks what the start-up call does. It stores
 * the API paths derived from the init URL, shows a blocking update dialog when the server asks for
 * an update, and still reaches the splash screen when the server cannot be reached.
 */
package com.quarovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.quarovan.login.LoginActivity;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The start-up check and the splash screen's routing. */
public class StartUpTest extends AppTest {

    @Test
    public void startUpStoresTheApiPathsAndSplashRoutesBySavedUser() throws Exception {
        assertTrue(launch() instanceof LoginActivity);
        // The paths are derived from the init URL. For example, ".../bitcoin/api/apiBtcMine"
        // becomes ".../bitcoin/api/" for API_PATH and ".../bitcoin/api/otpVerified" for
        // API_OTP_VERIFIED.
        assertEquals(server.initUrl().replace("apiBtcMine", ""), Init.API_PATH);
        assertEquals(server.initUrl().replace("apiBtcMine", "otpVerified"), Init.API_OTP_VERIFIED);

        MainActivity main = signIn("9876543210");
        assertEquals("Asha Verma (QV101)", text(main.findViewById(R.id.txtName)));
    }

    @Test
    public void updateReplyShowsTheUpdateDialogOnly() {
        // Raising the server's minimum version code to 2 makes its reply ask for an update.
        server.seed.min_version_code = 2;
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        assertEquals("Update the App: " + server.seed.update_message, latestDialog());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog cannot be cancelled, so Okay is the only way out. It opens the update link,
        // finishes Init and starts nothing further.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.txtOkay).performClick();
        Intent update = shadowOf(init).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(server.seed.update_uri, update.getDataString());
        assertTrue(init.isFinishing());
        assertEquals(null, shadowOf(init).getNextStartedActivity());
    }

    @Test
    public void deadServerStillGoesOnToTheSplashScreen() throws Exception {
        // The socket is closed as soon as its port is known, so connecting to that port is
        // refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The quarovan.init.url system property points Init at the refused port. Init must still
        // go on to the splash screen and finish.
        System.setProperty("quarovan.init.url", "http://127.0.0.1:" + closedPort + "/bitcoin/api/apiBtcMine");
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        assertEquals(SplashScreen.class.getName(), nextIntent(init).getComponent().getClassName());
        assertTrue(init.isFinishing());
    }
}
