package com.quarovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarovan.international_transfer.TransferPointActivity;
import com.quarovan.international_transfer.TransferPointDetailActivity;
import com.quarovan.international_transfer.TransferPointFragment;
import com.quarovan.international_transfer.TransferPointHistoryFragment;
import com.quarovan.profile.UploadKYC;
import com.quarovan.profile.UploadScreenshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The international transfer methods, the transfer form and its history. */
public class TransferTest extends AppTest {

    /**
     * Waits until the load has ended either way, with an adapter set or the no-item text shown;
     * callers that read the adapter assume methods were found.
     */
    private static ListView methods(TransferPointDetailActivity detail) {
        ListView list = (ListView) detail.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null || detail.findViewById(R.id.txtNoItemFound).getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Signs in as mobile and takes the activity that drawer row 3 starts.
     */
    private static TransferPointDetailActivity openMethods(String mobile) throws Exception {
        MainActivity main = signIn(mobile);
        tapDrawerRow(main, 3);
        return next(main, TransferPointDetailActivity.class);
    }

    /** Taps the method row at position and returns what it starts. */
    private static Intent tapMethod(TransferPointDetailActivity detail, int position) {
        ListView list = methods(detail);
        // Builds a fresh row view through the adapter and clicks its linearLayout child;
        // Robolectric only records the started intent and does not run it.
        list.getAdapter().getView(position, null, list).findViewById(R.id.linearLayout).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    private static View page(TransferPointActivity activity, Class<? extends Fragment> type) {
        // Waiting for both fragments, form and history, keeps the search below from missing the
        // one asked for, which would end in an AssertionError naming its class.
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getName());
    }

    private static TransferPointActivity openForm() throws Exception {
        // Row 0 for this account is PayPal; the intent is then built into a full activity, since
        // tapMethod only records it.
        Intent form = tapMethod(openMethods("9876543210"), 0);
        assertEquals("PayPal", form.getStringExtra("name"));
        return Robolectric.buildActivity(TransferPointActivity.class, form).setup().get();
    }

    private static void fill(View form, String id, String point) {
        ((TextView) form.findViewById(R.id.etId)).setText(id);
        ((TextView) form.findViewById(R.id.etPoint)).setText(point);
        // Every call submits, so the outcome is read afterwards from a toast, a dialog or the
        // server.
        form.findViewById(R.id.btnTransfer).performClick();
    }

    @Test
    public void aRequestFromTheFormLandsOnTheHistory() throws Exception {
        TransferPointDetailActivity detail = openMethods("9876543210");
        ListView list = methods(detail);
        // The seed has two methods: PayPal at row 0 and Skrill at row 1, at 80 points per EUR.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Skrill", text(row.findViewById(R.id.txtName)));
        assertEquals("1 EUR = 80 Point(s)", text(row.findViewById(R.id.txtRate)));

        TransferPointActivity activity = openForm();
        View history = page(activity, TransferPointHistoryFragment.class);
        waitUntil(() -> history.findViewById(R.id.txtNoItemFound).getVisibility() == View.VISIBLE);
        assertEquals("No History Found", text(history.findViewById(R.id.txtNoItemFound)));

        View form = page(activity, TransferPointFragment.class);
        assertEquals("1 USD = 70 Point(s)", text(form.findViewById(R.id.txtValueNote)));
        ((TextView) form.findViewById(R.id.etPoint)).setText("700");
        assertEquals("700.0 Point(s) = 10.0 USD", text(form.findViewById(R.id.txtNote)));
        assertEquals("Final amount are 9.8 USD", text(form.findViewById(R.id.txtFinalAmount)));
        assertEquals("Final charges are 0.2 USD", text(form.findViewById(R.id.txtFinalCharge)));
        fill(form, "asha@example.com", "700");

        // Submitting finishes this activity and starts a new one on the history page, item 1.
        TransferPointActivity reopened = next(activity, TransferPointActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals("Your request to transfer 700 points is sent.", ShadowToast.getTextOfLatestToast());
        // 5000 - 700 = 4300, on the server and in the new activity's balance.
        assertEquals(4300, server.account("101").balance);
        assertEquals("₹ 4300", text(reopened.findViewById(R.id.txtBalance)));
        assertEquals(1, ((ViewPager) reopened.findViewById(R.id.viewpager)).getCurrentItem());
        ListView entries = (ListView) page(reopened, TransferPointHistoryFragment.class).findViewById(R.id.listView);
        waitUntil(() -> entries.getAdapter() != null);
        // The server inserts each new transfer at index 0, so row 0 is this request; its charge
        // reads 0.20 because the server formats it with %.2f.
        View entry = entries.getAdapter().getView(0, null, entries);
        assertEquals("Your Transaction is Pending", text(entry.findViewById(R.id.txtStatus)));
        assertEquals("Your Request for transfer 700 points to\nPayPal with account number asha@example.com", text(entry.findViewById(R.id.txtHeader)));
        assertEquals("Charge Amount 0.20", text(entry.findViewById(R.id.txtChargeAmount)));
    }

    @Test
    public void anIdWithAccentsReachesTheServerAsTyped() throws Exception {
        // The server decodes the form as UTF-8, so getting zoë back unchanged shows the app
        // encoded it that way.
        fill(page(openForm(), TransferPointFragment.class), "zoë@example.com", "700");
        waitUntil(() -> !server.account("101").transfers.isEmpty());
        assertEquals("zoë@example.com", server.account("101").transfers.get(0).get("account_id"));
    }

    @Test
    public void leavingWhileItLoadsLeavesNothingRegisteredAndNoCrash() throws Exception {
        MainActivity main = signIn("9876543210");
        tapDrawerRow(main, 3);
        // The methods intent is kept so it can be left mid-load once and then built fully, which
        // gives row 0's form intent for the second check.
        Intent methods = nextIntent(main);
        leaveWhileLoading(TransferPointDetailActivity.class, methods);
        TransferPointDetailActivity detail = Robolectric.buildActivity(TransferPointDetailActivity.class, methods).setup().get();
        leaveWhileLoading(TransferPointActivity.class, tapMethod(detail, 0));
    }

    @Test
    public void theFormChecksRunInOrder() throws Exception {
        // Lowering PayPal's max to 3000 lets 4000 pass the 5000 balance check yet fail the
        // maximum.
        server.seed.methods.get(0).put("max_point", "3000");
        View form = page(openForm(), TransferPointFragment.class);
        // Each row is ID, points and expected toast, and reaches its check only by passing every
        // earlier one: 6000 fails on balance before the max, and 100 fails the 700 minimum.
        String[][] cases = {{"", "700", "Please Enter the PayPal ID"}, {"asha@example.com", "", "Please Enter the Point"},
                {"asha@example.com", "6000", "You Don't Have a enough credit in your wallet."},
                {"asha@example.com", "4000", "Maximum Transfer Point is: 3000"}, {"asha@example.com", "100", "Minimum Transfer Point is: 700"},
                {"asha@example.com", "7.5", "Please Enter a Valid Point"}};
        for (String[] check : cases) {
            fill(form, check[0], check[1]);
            assertEquals(check[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the cases made a transfer.
        assertEquals(5000, server.account("101").balance);
    }

    @Test
    public void aRefusedRequestShowsTheServersMessage() throws Exception {
        View form = page(openForm(), TransferPointFragment.class);
        // The balance is lowered only on the server after the form is open, so the request goes
        // out and checkPoints refuses 700 > 100.
        server.account("101").balance = 100;
        fill(form, "asha@example.com", "700");
        assertEquals("Response From Server: You do not have enough points.", latestDialog());
        assertTrue(server.account("101").transfers.isEmpty());
    }

    @Test
    public void kycThenScreenshotMustBeUploadedFirst() throws Exception {
        Intent kyc = tapMethod(openMethods("9123456780"), 0);
        assertEquals(UploadKYC.class.getName(), kyc.getComponent().getClassName());
        Robolectric.buildActivity(UploadKYC.class, kyc).setup();
        assertEquals("You have not upload your KYC. Please upload documents", ShadowToast.getTextOfLatestToast());

        // The server sends screenshot_status only in its sign-in reply, so the flag is changed
        // before openMethods signs in again.
        server.account("101").screenshot_status = false;
        Intent screenshot = tapMethod(openMethods("9876543210"), 0);
        assertEquals(UploadScreenshot.class.getName(), screenshot.getComponent().getClassName());
        assertEquals("You have not upload your Screenshot. Please upload Screenshot", ShadowToast.getTextOfLatestToast());
    }
}
