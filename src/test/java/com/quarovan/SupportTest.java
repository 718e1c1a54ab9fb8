/*
 * Tests the support ticket list, opened from drawer row 9, and the answer screen for each ticket.
 * openTicket() clicks a ticket row and builds the answer activity from the intent it started.
 * background() reads the answer layout's colour, which tells a solved ticket from a pending one.
 */
package com.quarovan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.quarovan.support.SupportActivity;
import com.quarovan.support.SupportAnswerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** The support tickets and their answers. */
public class SupportTest extends AppTest {

    /**
     * Clicks the linearLayout of a row freshly built by the adapter rather than one on screen, so
     * the click listener set in getView is what starts the answer screen.
     */
    private static SupportAnswerActivity openTicket(SupportActivity support, ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.linearLayout).performClick();
        Intent answer = Shadows.shadowOf(support).getNextStartedActivity();
        return Robolectric.buildActivity(SupportAnswerActivity.class, answer).setup().get();
    }

    /**
     * The layout's background must be a ColorDrawable for its colour to be read.
     */
    private static int background(SupportAnswerActivity answer) {
        return ((ColorDrawable) answer.findViewById(R.id.layout).getBackground()).getColor();
    }

    @Test
    public void ticketsOpenTheirAnswersSolvedOrPending() throws Exception {
        MainActivity main = signIn("9876543210");
        tapDrawerRow(main, 9);
        SupportActivity support = next(main, SupportActivity.class);
        ListView list = (ListView) support.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null);
        // Account 101 has two tickets: position 0 is solved and position 1 is pending.
        assertEquals(2, list.getAdapter().getCount());

        SupportAnswerActivity solved = openTicket(support, list, 0);
        assertEquals("T1001", text(solved.findViewById(R.id.txtName)));
        assertEquals("My points from yesterday's task are missing.", text(solved.findViewById(R.id.txtQuestion)));
        assertEquals("The points are now in your wallet.", text(solved.findViewById(R.id.txtAnswer)));
        assertEquals("2026-11-03", text(solved.findViewById(R.id.txtAnswerDate)));
        assertEquals("Your Query is Solved...!!!", text(solved.findViewById(R.id.txtMessage)));
        assertEquals(solved.getResources().getColor(R.color.colorGreen), background(solved));

        SupportAnswerActivity pending = openTicket(support, list, 1);
        // A pending ticket shows a fixed waiting text in place of an answer, on a yellow
        // background.
        assertEquals("We are working hard to solve your issue. Please be patient we will be right there soon", text(pending.findViewById(R.id.txtAnswer)));
        assertEquals("Your Query is Pending...!!!", text(pending.findViewById(R.id.txtMessage)));
        assertEquals(pending.getResources().getColor(R.color.colorYellow), background(pending));

        // The row is clicked again because getNextStartedActivity already removed the earlier
        // intent.
        list.getAdapter().getView(1, null, list).findViewById(R.id.linearLayout).performClick();
        leaveWhileLoading(SupportAnswerActivity.class, Shadows.shadowOf(support).getNextStartedActivity());
    }

    @Test
    public void noTicketsShowsTheEmptyText() throws Exception {
        // Account 102 has no tickets, so the empty text appears once loading ends.
        MainActivity main = signIn("9123456780");
        tapDrawerRow(main, 9);
        SupportActivity support = next(main, SupportActivity.class);
        waitUntil(() -> support.findViewById(R.id.txtNoItemFound).getVisibility() == View.VISIBLE);
        assertEquals("No Ticket Found\nPull down to Refresh!!!", text(support.findViewById(R.id.txtNoItemFound)));
    }
}
