/*
 * Drives the signed-in home screen through AppTest's helpers. signIn returns a MainActivity for a
 * seeded mobile number, and tapDrawerRow selects a drawer position. The assertions then read the
 * header texts, the fragment held in container_body and the intents the activity starts. Drawer
 * rows fall into three kinds: rows that swap the fragment and retitle the header, rows that start
 * another activity and leave the home fragment in place, and the share, store and logout rows. A
 * test that changes a server account signs in again so the new header is built from the changed
 * data.
 */
package com.quarovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.quarovan.converter.ConverterActivity;
import com.quarovan.earnmore.EarnMoreFragment;
import com.quarovan.faq.FAQFragment;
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

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The home screen and the drawer's 18 positions. */
public class MainActivityTest extends AppTest {

    /**
     * Returns the fragment that now fills container_body. The always-true waitUntil is called for
     * the settling it does before its check, not for its condition, so a fragment swap queued by a
     * drawer tap is in place before the lookup.
     */
    private static Fragment shownFragment(MainActivity main) {
        waitUntil(() -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    @Test
    public void homeShowsTheUserTheBalanceTheAvatarAndTheDrawer() throws Exception {
        // This number signs in the active account with server id 101 and pin QV101, which the
        // other tests also use.
        MainActivity main = signIn("9876543210");
        assertEquals("Asha Verma (QV101)", text(main.findViewById(R.id.txtName)));
        assertEquals("Your Account is ☺Active☺", text(main.findViewById(R.id.txtStatus)));
        assertEquals("₹ 5000", text(main.findViewById(R.id.txtTotalUser)));
        assertEquals("Earn More", text(main.findViewById(R.id.txtTitle)));
        // With nothing tapped yet, the home fragment and its title are the default.
        assertTrue(shownFragment(main) instanceof EarnMoreFragment);

        View spinner = main.findViewById(R.id.progressBarUser);
        // The avatar loads in the background behind a spinner, so the drawable is only read once
        // the spinner is GONE.
        waitUntil(() -> spinner.getVisibility() == View.GONE);
        assertEquals(96, ((ImageView) main.findViewById(R.id.imageViewUser)).getDrawable().getIntrinsicWidth());

        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.fragment_navigation_drawer);
        // Eighteen rows means drawer positions run from 0 to 17.
        assertEquals(18, drawer.getAdapter().getItemCount());
        // Tapping row 7 checks how the drawer marks its selection: row 7's title takes
        // colorPrimary. Row 2 is read for its title text, which carries the » prefix.
        tapDrawerRow(main, 7);
        RecyclerView.ViewHolder paytm = drawer.findViewHolderForAdapterPosition(2);
        assertEquals("» Paytm Transfer", text(paytm.itemView.findViewById(R.id.txtTitle)));
        assertEquals(main.getResources().getColor(R.color.colorPrimary),
                ((android.widget.TextView) drawer.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.txtTitle)).getCurrentTextColor());
    }

    @Test
    public void blockedAccountShowsBlockedWithItsReason() throws Exception {
        // This number signs in account 102, which is blocked, and its block reason is shown in
        // parentheses.
        MainActivity main = signIn("9123456780");
        assertEquals("Your Account is ☺Blocked☺ (More than one account on a device)", text(main.findViewById(R.id.txtStatus)));

        // With an empty reason the parentheses are dropped altogether. A fresh signIn is needed
        // because the header text is built when the home screen opens.
        server.account("102").block_reason = "";
        main = signIn("9123456780");
        assertEquals("Your Account is ☺Blocked☺", text(main.findViewById(R.id.txtStatus)));
    }

    @Test
    public void everyDrawerPositionDoesWhatItSays() throws Exception {
        MainActivity main = signIn("9876543210");
        // Each row holds a drawer position, the fragment it must show and the header title. The
        // static MainActivity.selectedItem must follow the position. The list ends on 0 so that
        // the home fragment is back before the next loop, which expects it to stay in place.
        Object[][] fragments = {{1, VideoFragment.class, "Video"}, {6, NewsFragment.class, "News"}, {7, WalletFragment.class, "Wallet"},
                {8, NetworkFragment.class, "My Network"}, {10, TeamStatusFragment.class, "Team Status"}, {11, FAQFragment.class, "FAQ"},
                {12, NotificationFragment.class, "Notification"}, {16, AboutFragment.class, "About"}, {0, EarnMoreFragment.class, "Earn More"}};
        for (Object[] row : fragments) {
            tapDrawerRow(main, (Integer) row[0]);
            assertEquals(row[1], shownFragment(main).getClass());
            assertEquals(row[2], text(main.findViewById(R.id.txtTitle)));
            assertEquals(row[0], MainActivity.selectedItem);
        }
        // These rows start another activity and must not replace the home fragment shown behind
        // them.
        Object[][] screens = {{2, PaytmActivity.class}, {3, TransferPointDetailActivity.class}, {4, ConverterActivity.class},
                {5, TaskActivity.class}, {9, SupportActivity.class}, {13, UploadScreenshot.class}};
        for (Object[] row : screens) {
            tapDrawerRow(main, (Integer) row[0]);
            // getNextStartedActivity removes the intent it returns, so each row's intent is read
            // exactly once.
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(shownFragment(main) instanceof EarnMoreFragment);
        }

        // Row 14 wraps a plain-text share in a chooser. The text is built from the user's name and
        // pin.
        tapDrawerRow(main, 14);
        Intent chooser = nextIntent(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi, I am Asha Verma. Earn points with me: join with my pin QV101.", share.getStringExtra(Intent.EXTRA_TEXT));

        // Row 15 starts a view of the store listing, given as the intent's data.
        tapDrawerRow(main, 15);
        assertEquals("https://play.google.com/store/apps/details?id=com.quarovan", shadowOf(main).getNextStartedActivity().getDataString());

        // Row 17 logs out. It starts the login screen, finishes the home screen and empties
        // Utils.userId, so a fresh launch routes to login.
        tapDrawerRow(main, 17);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", Utils.userId);
        assertTrue(launch() instanceof LoginActivity);
    }

    @Test
    public void backClosesTheDrawerThenNeedsTwoPressesToExit() throws Exception {
        MainActivity main = signIn("9876543210");
        // mDrawerLayout is a static field of FragmentDrawer. It is opened without animation, so
        // the first back press finds it open and only closes it: no toast, no finish.
        FragmentDrawer.mDrawerLayout.openDrawer(Gravity.LEFT, false);
        main.onBackPressed();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        FragmentDrawer.mDrawerLayout.closeDrawer(Gravity.LEFT, false);

        // With the drawer closed, the first press only shows the exit prompt and the second
        // finishes the activity.
        main.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // With row 7 selected instead of the home row, two presses leave the activity running.
        main = signIn("9876543210");
        tapDrawerRow(main, 7);
        main.onBackPressed();
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void avatarOpensTheProfileAndTheReturnRefreshesTheHeader() throws Exception {
        MainActivity main = signIn("9876543210");
        main.findViewById(R.id.imageViewUser).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Building ProfileActivity from the captured intent shows that it starts with the extras
        // it was given.
        assertNotNull(org.robolectric.Robolectric.buildActivity(ProfileActivity.class, profile).setup().get());

        // These static fields are changed as an edit in the profile would change them. Delivering
        // RESULT_OK to the home screen must reread them into the header.
        Utils.userName = "Asha V.";
        Utils.balance = "5200";
        shadowOf(main).receiveResult(profile, android.app.Activity.RESULT_OK, null);
        assertEquals("Asha V. (QV101)", text(main.findViewById(R.id.txtName)));
        assertEquals("₹ 5200", text(main.findViewById(R.id.txtTotalUser)));
    }
}
