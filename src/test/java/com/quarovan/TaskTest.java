/*
 * Tests the daily task screen, opened from drawer row 5. openTask() signs in, builds TaskActivity
 * from the captured intent and waits for the task text. The countdown is advanced by idling the
 * main looper, and its end sends the impression to the server. Keeping main and taskIntent in
 * fields lets a test hand the task's result back to the home screen.
 */
package com.quarovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quarovan.support.SupportActivity;
import com.quarovan.task.TaskActivity;
import com.quarovan.wallet.WalletFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Today's task, its impression countdown and the credit. */
public class TaskTest extends AppTest {

    /**
     * Set by openTask and read later when receiveResult returns the task's result to this home
     * screen.
     */
    private MainActivity main;
    private Intent taskIntent;

    private TaskActivity openTask(String mobile) throws Exception {
        main = signIn(mobile);
        tapDrawerRow(main, 5);
        taskIntent = nextIntent(main);
        // The activity is built from the kept intent instead of through next(), so the same intent
        // can later be matched in receiveResult.
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, taskIntent).setup().get();
        waitUntil(() -> text(task.findViewById(R.id.txtTask)).length() > 0);
        return task;
    }

    @Test
    public void aFinishedCountdownCreditsTheImpressionAndMainOpensTheWallet() throws Exception {
        TaskActivity task = openTask("9876543210");
        assertTrue(text(task.findViewById(R.id.txtTask)).contains("Impression Time 5 Seconds."));
        assertEquals(View.VISIBLE, task.findViewById(R.id.cardView).getVisibility());
        task.findViewById(R.id.txtStart).performClick();
        // The countdown lasts 5 seconds, so idling 2 seconds leaves "3 sec". Another 3 seconds
        // ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3 sec", text(task.findViewById(R.id.txtStartTime)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The impression is credited 10 points, raising account 101 from 5000 to 5010.
        waitUntil(task::isFinishing);
        assertEquals("You earned 10 points.", ShadowToast.getTextOfLatestToast());
        assertEquals(5010, server.account("101").balance);
        // Even a cancelled result makes the home screen switch to the wallet and refresh the
        // balance.
        shadowOf(main).receiveResult(taskIntent, Activity.RESULT_CANCELED, null);
        waitUntil(() -> true);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof WalletFragment);
        assertEquals("Wallet", text(main.findViewById(R.id.txtTitle)));
        assertEquals("₹ 5010", text(main.findViewById(R.id.txtTotalUser)));
    }

    @Test
    public void aBlockedAccountSeesTheBlockedNoticeLeadingToSupport() throws Exception {
        // For the blocked account the task card is hidden. Tapping the notice opens support and
        // finishes the task screen.
        TaskActivity task = openTask("9123456780");
        assertEquals(View.GONE, task.findViewById(R.id.cardView).getVisibility());
        assertTrue(text(task.findViewById(R.id.txtNoItemFound)).startsWith("You Are Blocked."));
        task.findViewById(R.id.txtNoItemFound).performClick();
        assertEquals(SupportActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
        assertTrue(task.isFinishing());
    }

    @Test
    public void refusedImpressionsShowOutClickOrBlocked() throws Exception {
        // With today's impressions set to 3, the server refuses the credit as an out-click.
        server.account("101").today_impression = 3;
        TaskActivity task = openTask("9876543210");
        task.findViewById(R.id.txtStart).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Out Click(0): You have done all of today's impressions. Come back tomorrow.", latestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOkay).performClick();

        server.account("101").today_impression = 0;
        TaskActivity again = openTask("9876543210");
        again.findViewById(R.id.txtStart).performClick();
        // The block is set after start but before the countdown ends, so the credit request meets
        // a blocked account. The balance stays at 5000.
        server.account("101").status = "block";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Blocked: Your account is blocked. Please contact support.", latestDialog());
        assertEquals(5000, server.account("101").balance);
    }
}
