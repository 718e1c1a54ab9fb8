/*
 * Checks the converter screen reached from the drawer after sign-in. It covers one-unit rate lines
 * while the points field is empty, converted amounts as points are typed, and leave broadcasts
 * that clear Utils.isClickable.
 */
package com.quarovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.quarovan.converter.ConverterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Points converted into the five currencies at the server's rates. */
public class ConverterTest extends AppTest {

    /**
     * Signs in the seeded account and taps drawer row 4, which must start ConverterActivity.
     */
    private static ConverterActivity openConverter() throws Exception {
        MainActivity main = signIn("9876543210");
        tapDrawerRow(main, 4);
        return next(main, ConverterActivity.class);
    }

    @Test
    public void typedPointsAreConvertedAndEmptyInputShowsOneUnitRates() throws Exception {
        ConverterActivity converter = openConverter();
        // The rates arrive from a background request, so the test waits until the first line is
        // filled.
        waitUntil(() -> text(converter.findViewById(R.id.txtBTC)).length() > 0);
        assertEquals("5000", text(converter.findViewById(R.id.txtBalance)));
        assertEquals("1 BTC is equals to 2000000.0 Point(s)", text(converter.findViewById(R.id.txtBTC)));

        ((TextView) converter.findViewById(R.id.etPoint)).setText("140");
        // At 2000000 points per BTC, 140 points are 0.00007 BTC. The dollar at 70 points gives
        // 2.00000, which means 80 points per euro, 90 per pound and 1 per rupee, each shown to
        // five decimals.
        assertEquals("140.0 Point(s) is equals to 0.00007 BTC", text(converter.findViewById(R.id.txtBTC)));
        assertEquals("140.0 Point(s) is equals to 2.00000 Dollar", text(converter.findViewById(R.id.txtDollar)));
        assertEquals("140.0 Point(s) is equals to 1.75000 Euro", text(converter.findViewById(R.id.txtEuro)));
        assertEquals("140.0 Point(s) is equals to 1.55556 Pound", text(converter.findViewById(R.id.txtPound)));
        assertEquals("140.0 Point(s) is equals to 140.00000 Rupee", text(converter.findViewById(R.id.txtRupee)));

        ((TextView) converter.findViewById(R.id.etPoint)).setText("");
        // Clearing the field switches back to the one-unit rate lines.
        assertEquals("1 Dollar is equals to 70.0 Point(s)", text(converter.findViewById(R.id.txtDollar)));
    }

    @Test
    public void homePressLongPressAndScreenOffEndTheClickableTime() throws Exception {
        openConverter();
        assertTrue(Utils.isClickable);
        // Home, recent apps and screen off must each clear the flag. A close-dialogs broadcast
        // with any other reason must leave it set.
        Intent[] leaving = {new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"),
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"), new Intent(Intent.ACTION_SCREEN_OFF)};
        for (Intent intent : leaving) {
            Utils.isClickable = true;
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
            // A condition that is already true makes waitUntil just idle the main looper once, so
            // the broadcast is delivered.
            waitUntil(() -> true);
            assertFalse(intent.toString(), Utils.isClickable);
        }
        Utils.isClickable = true;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "dream"));
        waitUntil(() -> true);
        assertTrue(Utils.isClickable);
    }
}
