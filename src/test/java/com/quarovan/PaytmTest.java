/*
 * Tests the transfer of coins to a wallet, reached from drawer row 2. Its ViewPager holds a
 * transfer form and a history page. page() finds a page's root view among the two fragments,
 * openPaytm() signs in account 101 and waits until the form shows the coin balances, and request()
 * types points and presses the request button. The tests cover the fee preview, the terms dialog,
 * a successful request that reopens the screen on its history page, the profile, KYC and
 * screenshot gates, and the checks on bad input.
 */
package com.quarovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarovan.paytm.PaytmActivity;
import com.quarovan.paytm.PaytmHistoryFragment;
import com.quarovan.paytm.PaytmTransferFragment;
import com.quarovan.profile.ProfileActivity;
import com.quarovan.profile.UploadKYC;
import com.quarovan.profile.UploadScreenshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Paytm transfer and its history. */
public class PaytmTest extends AppTest {

    /**
     * Waits until both pager fragments are attached before it searches. If no fragment matches, it
     * throws an AssertionError naming the wanted type.
     */
    private static View page(PaytmActivity activity, Class<? extends Fragment> type) {
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getName());
    }

    private static PaytmActivity openPaytm() throws Exception {
        MainActivity main = signIn("9876543210");
        tapDrawerRow(main, 2);
        PaytmActivity paytm = next(main, PaytmActivity.class);
        View form = page(paytm, PaytmTransferFragment.class);
        // The radio labels stay empty until the balances have loaded, so waiting on them keeps the
        // tests from pressing buttons on an unfilled form.
        waitUntil(() -> text(form.findViewById(R.id.rbtnSelfCoin)).length() > 0);
        return paytm;
    }

    /**
     * Typing into etPoint alone already refreshes the preview texts. The click is what sends the
     * request.
     */
    private static void request(View form, String points) {
        ((TextView) form.findViewById(R.id.etPoint)).setText(points);
        form.findViewById(R.id.txtRequest).performClick();
    }

    @Test
    public void aReferralCoinRequestLandsOnTheHistory() throws Exception {
        PaytmActivity paytm = openPaytm();
        assertEquals("Paytm Transfer", text(paytm.findViewById(R.id.txtName)));
        View history = page(paytm, PaytmHistoryFragment.class);
        // A new account's history starts empty, and the empty text becomes visible once the load
        // is done.
        waitUntil(() -> history.findViewById(R.id.txtNoItemFound).getVisibility() == View.VISIBLE);

        View form = page(paytm, PaytmTransferFragment.class);
        assertEquals("Self Coin (500)", text(form.findViewById(R.id.rbtnSelfCoin)));
        assertEquals("Referral Coin (800)", text(form.findViewById(R.id.rbtnReferralCoin)));
        assertEquals("9876543210", text(form.findViewById(R.id.etMobile)));
        ((TextView) form.findViewById(R.id.etPoint)).setText("300");
        assertEquals("300.0 Coin(s) = 300.0 INR", text(form.findViewById(R.id.txtNote)));
        assertEquals("Final amount are 294.0 INR", text(form.findViewById(R.id.txtFinalAmount)));
        assertEquals("Final charges are 6.0 INR", text(form.findViewById(R.id.txtFinalCharge)));

        form.findViewById(R.id.chkTerms).performClick();
        assertTrue(latestDialog().startsWith("Terms And Condition: 1. Coins are sent to the Paytm wallet"));

        // Referral coin is selected by default. Its 800 drops to 500 on the server, the old screen
        // finishes, and a new one opens on page 1, the history.
        request(form, "300");
        PaytmActivity reopened = next(paytm, PaytmActivity.class);
        assertTrue(paytm.isFinishing());
        assertEquals("Your request to send 300 referral coins to Paytm is sent.", ShadowToast.getTextOfLatestToast());
        assertEquals(500, server.account("101").referral_coin);
        assertEquals(1, ((ViewPager) reopened.findViewById(R.id.viewpager)).getCurrentItem());
        ListView entries = (ListView) page(reopened, PaytmHistoryFragment.class).findViewById(R.id.listView);
        waitUntil(() -> entries.getAdapter() != null);
        // The first history row is built straight from the adapter. A pending entry hides its
        // final amount.
        View entry = entries.getAdapter().getView(0, null, entries);
        assertEquals("Your Transaction is Pending", text(entry.findViewById(R.id.txtStatus)));
        assertEquals("Type: referral coin", text(entry.findViewById(R.id.txtType)));
        assertEquals("Amount 300.00", text(entry.findViewById(R.id.txtAmount)));
        assertEquals(View.GONE, entry.findViewById(R.id.txtFinalAmount).getVisibility());
    }

    @Test
    public void leavingWhileItLoadsLeavesNothingRegisteredAndNoCrash() throws Exception {
        MainActivity main = signIn("9876543210");
        tapDrawerRow(main, 2);
        leaveWhileLoading(PaytmActivity.class, nextIntent(main));
    }

    @Test
    public void profileKycAndScreenshotGatesComeFirst() throws Exception {
        PaytmActivity paytm = openPaytm();
        View form = page(paytm, PaytmTransferFragment.class);
        Object[][] gates = {{ProfileActivity.class, "Please update the profile first."}, {UploadKYC.class, "Please upload the kyc documents first."},
                {UploadScreenshot.class, "Please upload the review screenshot first."}};
        // The gates are checked in order. At i = 0 everything is false, so the profile gate fires.
        // At i = 1 the profile is done, so the KYC gate fires. At i = 2 only the screenshot is
        // missing. Each gate starts its screen and shows its toast.
        for (int i = 0; i < gates.length; i++) {
            Utils.profileStatus = i > 0;
            Utils.kycStatus = i > 1;
            Utils.screenshotStatus = false;
            request(form, "300");
            assertEquals(((Class<?>) gates[i][0]).getName(), shadowOf(paytm).getNextStartedActivity().getComponent().getClassName());
            assertEquals(gates[i][1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theRequestChecksRunInOrder() throws Exception {
        // The maximum is seeded before openPaytm so that the form reads 500 rather than the
        // default.
        server.seed.paytm.put("maximum_point_referral", "500");
        View form = page(openPaytm(), PaytmTransferFragment.class);
        TextView mobile = (TextView) form.findViewById(R.id.etMobile);
        // An empty mobile number is refused before the points are looked at, with the toast shown
        // below.
        mobile.setText("");
        request(form, "300");
        assertEquals("Please Enter the Coins.", ShadowToast.getTextOfLatestToast());
        mobile.setText("98765");
        request(form, "300");
        assertEquals("Please Enter the Valid Mobile Number.", ShadowToast.getTextOfLatestToast());
        mobile.setText("9876543210");
        // 900 exceeds the 800 referral coins, 100 is under the 200 minimum and 600 is over the
        // seeded 500 maximum. 12.5 is reported as invalid rather than as below the minimum.
        String[][] cases = {{"", "Please Enter the Amount."}, {"900", "you have insufficient Referral Coin"},
                {"100", "Minimum Transfer Coin is: 200"}, {"600", "Maximum Transfer Coin is: 500"}, {"12.5", "Please Enter Valid Amount."}};
        for (String[] check : cases) {
            request(form, check[0]);
            assertEquals(check[1], ShadowToast.getTextOfLatestToast());
        }
        ((RadioButton) form.findViewById(R.id.rbtnSelfCoin)).setChecked(true);
        request(form, "600");
        assertEquals("you have insufficient Self Coin", ShadowToast.getTextOfLatestToast());
        // None of the refused requests reached the server, so the referral balance is still 800.
        assertEquals(800, server.account("101").referral_coin);
    }
}
