/*
 * Tests the review-screenshot screen, reached from drawer row 13. openScreenshot() signs in and
 * waits until the screen has loaded its text. The upload test lets the screen pick an image
 * through a content provider that returns a real JPEG file, uploads it to account 101 and reopens
 * the screen to see it again. The other tests cover leaving mid-load and an account that is
 * already approved.
 */
package com.quarovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.quarovan.profile.UploadScreenshot;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The review screenshot, picked from the gallery and uploaded. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTest extends AppTest {

    /**
     * The header text stays empty until the screen's data has arrived, so it marks the end of
     * loading.
     */
    private static UploadScreenshot openScreenshot() throws Exception {
        MainActivity main = signIn("9876543210");
        tapDrawerRow(main, 13);
        UploadScreenshot screen = next(main, UploadScreenshot.class);
        waitUntil(() -> text(screen.findViewById(R.id.txtAppName)).length() > 0);
        return screen;
    }

    @Test
    public void aPickedScreenshotIsUploadedAndShownAgainLater() throws Exception {
        // Account 101 starts out approved, as the last test shows, so its status is cleared to
        // allow an upload.
        server.account("101").screenshot_status = false;
        UploadScreenshot screen = openScreenshot();
        assertEquals("Rate us on the store\nClick here to rate now!!!", text(screen.findViewById(R.id.txtAppName)));
        assertEquals("Upload", text(screen.findViewById(R.id.txtUpload)));
        // Upload with no image picked only shows a toast.
        screen.findViewById(R.id.txtUpload).performClick();
        assertEquals("Please select the Screenshot!", ShadowToast.getTextOfLatestToast());

        // A 40×30 red image saved as JPEG gives the picker a real file, and later the width 40 to
        // recognise it by.
        File picture = File.createTempFile("review", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the gallery's row of the picked image
        Table.columns = new String[]{"_data"};
        Table.rows = new Object[][]{{picture.getAbsolutePath()}};
        Robolectric.setupContentProvider(Table.class, "media");
        // The storage permission is granted so the screen can read the file at that path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.imgReview).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ImageView review = (ImageView) screen.findViewById(R.id.imgReview);
        // The picked image is decoded in the background, so the test waits for the 40-pixel bitmap
        // to reach the view.
        waitUntil(() -> ((BitmapDrawable) review.getDrawable()).getBitmap().getWidth() == 40);

        screen.findViewById(R.id.txtUpload).performClick();
        waitUntil(() -> server.account("101").screenshot != null);
        waitUntil(() -> "Your screenshot is uploaded. It will be checked soon.".equals(ShadowToast.getTextOfLatestToast()));
        // A JPEG file starts with the bytes FF D8, so byte 1 being 0xd8 shows the server stored
        // the JPEG itself.
        assertEquals(0xd8, server.account("101").screenshot[1] & 0xff);

        // Opening the screen again must load the stored screenshot back into the view.
        UploadScreenshot again = openScreenshot();
        ImageView shown = (ImageView) again.findViewById(R.id.imgReview);
        waitUntil(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40);
    }

    @Test
    public void leavingWhileItLoadsLeavesNothingRegistered() throws Exception {
        MainActivity main = signIn("9876543210");
        tapDrawerRow(main, 13);
        leaveWhileLoading(UploadScreenshot.class, nextIntent(main));
    }

    @Test
    public void anApprovedScreenshotIsNotAskedFor() throws Exception {
        // An approved account sees "Approved" on the button. A tap on the image only shows a toast
        // and starts no picker.
        UploadScreenshot screen = openScreenshot();
        assertEquals("Approved", text(screen.findViewById(R.id.txtUpload)));
        screen.findViewById(R.id.imgReview).performClick();
        assertEquals("Congratulations!!! Your Screenshot was Already Approved", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);
    }
}
