/*
 * Runs as a JUnit test that asserts nothing. launch() starts the app, and two optional system
 * properties extend the flow: one for signing in by OTP and one for tapping a drawer row. show()
 * then lays out and renders whichever activity was reached.
 */
package com.quarovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarovan.login.LoginActivity;
import com.quarovan.login.OTPActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stand-in server and the app from Init, lets the real flow
 * run, then prints the texts of the screen it reached and saves it as target/screen.png.
 * With -Dmobile=N it then signs in with that number as a user would, the OTP SMS delivered to the
 * phone; with -Ddrawer=P it then taps drawer row P.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        String mobile = System.getProperty("mobile");
        // Sign-in is only attempted when the app stopped at the login screen, not when a saved
        // user went straight to the home screen.
        if (mobile != null && screen instanceof LoginActivity) {
            ((TextView) screen.findViewById(R.id.etMobile)).setText(mobile);
            screen.findViewById(R.id.btnSubmit).performClick();
            screen = next(screen, OTPActivity.class);
            // Waits until the server has an SMS for the number, then broadcasts it as an incoming
            // SMS from Utils.SENDER_ID so the OTP screen can take the code from it.
            waitUntil(() -> server.smsOutbox.containsKey(mobile));
            RuntimeEnvironment.getApplication().sendBroadcast(smsReceived(Utils.SENDER_ID, server.smsOutbox.get(mobile)));
            waitUntil(() -> true);
            // After the always-true wait has let the OTP screen take in the broadcast, submit goes
            // on to the home screen.
            screen.findViewById(R.id.btnSubmit).performClick();
            screen = next(screen, MainActivity.class);
        }
        String drawer = System.getProperty("drawer");
        if (drawer != null && screen instanceof MainActivity) {
            MainActivity main = (MainActivity) screen;
            tapDrawerRow(main, Integer.parseInt(drawer));
            waitUntil(() -> true);
            // peek leaves the intent queued for next(). Only an intent that names a component is
            // followed, so the chooser from row 14 or the store view from row 15 leaves the home
            // screen as the one shown.
            Intent started = shadowOf(main).peekNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                screen = next(main, Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class));
            }
        }
        // Waits two seconds of wall-clock time so that background loads can fill the screen before
        // it is captured.
        long settled = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        show(screen);
    }

    private static void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView().getRootView();
        // A window that was never laid out has zero width, and Bitmap.createBitmap rejects a zero
        // size, so the root is measured and laid out at 480×800.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath() + " ==");
    }

    /**
     * Walks the tree depth first and prints every non-empty TextView text, which includes buttons
     * and edit texts. Views that are not VISIBLE are skipped with their whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
