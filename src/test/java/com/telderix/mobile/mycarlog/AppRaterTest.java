package com.telderix.mobile.mycarlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
    }

    private static void launched(long count, long daysAgo) {
        prefs().edit().putLong("launch_count", count)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).commit();
    }

    @Test
    public void promptAfter38LaunchesAnd14Days() {
        launched(37, 15);
        MainActivity main = TestUtil.startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((android.widget.TextView) dialog.findViewById(R.id.app_rater_text_header)).getText()
                .toString().contains("My Car Log"));

        dialog.findViewById(R.id.app_rater_btn_ok).performClick();
        assertEquals("market://details?id=com.telderix.mobile.mycarlog",
                shadowOf(main).getNextStartedActivity().getData().toString());
        assertTrue(prefs().getBoolean("dontshowagain", false));
    }

    @Test
    public void rateWithNoAppStoreJustCloses() {
        launched(37, 15);
        TestUtil.startMain();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.app_rater_btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("dontshowagain", false));
    }

    @Test
    public void noPromptBeforeBothThresholds() {
        launched(36, 30);
        TestUtil.startMain();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(37, prefs().getLong("launch_count", 0));

        launched(40, 13);
        AppRater.app_launched(RuntimeEnvironment.getApplication());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void laterStartsCountingAgainAndNeverStops() {
        launched(37, 15);
        TestUtil.startMain();
        ShadowDialog.getLatestDialog().findViewById(R.id.app_rater_btn_later).performClick();
        assertEquals(0, prefs().getLong("launch_count", -1));
        assertEquals(0, prefs().getLong("date_firstlaunch", -1));

        launched(37, 15);
        MainActivity main = TestUtil.startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.app_rater_btn_never).performClick();
        assertTrue(prefs().getBoolean("dontshowagain", false));
        ShadowDialog.reset();
        launched(50, 30);
        AppRater.app_launched(main);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(50, prefs().getLong("launch_count", 0));
    }
}
