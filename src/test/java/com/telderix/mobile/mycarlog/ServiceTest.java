/*
 * Drives the service items and their logs under Robolectric. Screen tests go from the main
 * screen's service list to an item's history screen and its add-log form, or to the item form
 * through a row's popup menu. After backToMain reloads the screen they check each row's texts,
 * position and signal colour. Other tests seed logs and fill-ups through TestUtil and read
 * ServicesDB, ServiceLogDB or Utils.getDaysDifference directly. One test fixes the Joda clock and
 * resets it in a finally block so later tests see real time.
 */
package com.telderix.mobile.mycarlog;

import static com.telderix.mobile.mycarlog.TestUtil.backToMain;
import static com.telderix.mobile.mycarlog.TestUtil.confirm;
import static com.telderix.mobile.mycarlog.TestUtil.menu;
import static com.telderix.mobile.mycarlog.TestUtil.next;
import static com.telderix.mobile.mycarlog.TestUtil.popup;
import static com.telderix.mobile.mycarlog.TestUtil.startMain;
import static com.telderix.mobile.mycarlog.TestUtil.texts;
import static com.telderix.mobile.mycarlog.TestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telderix.mobile.mycarlog.db.ServiceLogDB;
import com.telderix.mobile.mycarlog.db.ServicesDB;
import com.telderix.mobile.mycarlog.domain.ServiceLog;
import com.telderix.mobile.mycarlog.domain.Services;
import com.telderix.mobile.mycarlog.util.Utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.Period;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Signal colours as these tests expect them: red for an overdue or exceeded service, amber for
     * one due in ten days, and blue for one about a month and 3000 km away.
     */
    private static final int RED = Color.parseColor("#D34836");
    private static final int AMBER = Color.parseColor("#e3a21a");
    private static final int BLUE = Color.parseColor("#0099cc");

    /**
     * Scrolls and idles first so the row is laid out; findViewHolderForAdapterPosition would
     * otherwise give null for a row off screen.
     */
    private static View row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.service_list);
        list.scrollToPosition(position);
        TestUtil.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The signal's background must be a ColorDrawable or the cast throws; its colour is compared
     * with the constants above.
     */
    private static int signal(MainActivity main, int position) {
        return ((ColorDrawable) row(main, position).findViewById(R.id.service_text_signal).getBackground()).getColor();
    }

    /**
     * Adds a service log through the service's history screen, the date picked in the date picker
     */
    private static void addLog(ServiceLogActivity history, DateTime date, String odometer, String cost) {
        history.findViewById(R.id.service_log_fab).performClick();
        AddServiceLogActivity form = next(history, AddServiceLogActivity.class);
        form.findViewById(R.id.add_service_log_btn_date).performClick();
        TestUtil.idle();
        // The date button shows a DatePickerDialog. Its month is zero-based while Joda's is
        // one-based, and the positive button applies the date before idle lets the result reach
        // the form.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.idle();
        type(form, R.id.add_service_log_edit_odometer, odometer);
        type(form, R.id.add_service_log_edit_cost, cost);
        menu(form, R.id.action_save);
        // Every caller expects a valid entry, so a refused save fails the test here.
        assertTrue(form.isFinishing());
    }

    private static ServiceLogActivity openHistory(MainActivity main, int position) {
        row(main, position).performClick();
        return next(main, ServiceLogActivity.class);
    }

    @Test
    public void servicesListShowsLastServiceAndWhatIsDue() {
        MainActivity main = startMain();
        List<String> first = texts(row(main, 0));
        // Before any log exists, the row starts with the item's initial and says it has no service
        // data.
        assertEquals("E", first.get(0));
        assertTrue(first.contains("Engine Oil"));
        assertTrue(first.contains("No service data"));

        // Engine Oil, every 3 months and 5000 km, last done 4 months ago at 1000
        ServiceLogActivity history = openHistory(main, 0);
        addLog(history, new DateTime().minusMonths(4), "1000", "50");

        main = backToMain();
        first = texts(row(main, 0));
        // The row shows the log's date. Three months after a date four months back was one month
        // ago, hence the overdue text at index 3, while the distance side still has 5,000.0 km
        // left. The overdue date alone makes the signal red.
        assertTrue(first.toString(), first.contains(Utils.dateFormatter.format(new DateTime().minusMonths(4).toDate())));
        assertTrue(first.toString(), first.get(3).startsWith("Overdue by 1 month"));
        assertTrue(first.contains("Another 5,000.0km"));
        assertEquals(RED, signal(main, 0));
    }

    @Test
    public void alertLevelsFollowTheMostSevereOfDateAndDistance() {
        MainActivity main = startMain();
        long carId = MyApplication.getCar().id;
        // Engine Oil, every 3 months and 5000: due in about a month, 3000 left → blue
        TestUtil.serviceLog(carId, 1, new DateTime().minusMonths(2).toDate(), 10000, 10);
        // Oil Filter, every 3 months and 5000: due in 10 days → amber
        TestUtil.serviceLog(carId, 2, new DateTime().minusMonths(3).plusDays(10).toDate(), 10000, 10);
        // Air Filter, every 6 months and 10000: due in 5 months, but 10000 exceeded → red
        TestUtil.serviceLog(carId, 3, new DateTime().minusMonths(1).toDate(), 1000, 10);
        // the car is at 12000 by its last fill-up
        TestUtil.fillUp(carId, new Date(), 12000, 40, 1.5, "F");

        // Traced at 12000: Engine Oil, logged at 10000, has 15000 − 12000 = 3000 km and a month
        // left, so blue. Oil Filter is ten days off, amber, printed as 1 week, 3 days. Air Filter,
        // logged at 1000, was due at 11000; 12000 exceeds that by 1000, and red wins over a date
        // five months away.
        main = backToMain();
        assertEquals(BLUE, signal(main, 0));
        assertTrue(texts(row(main, 0)).get(3).startsWith("Due in"));
        assertEquals(AMBER, signal(main, 1));
        assertTrue(texts(row(main, 1)).contains("Due in 1 week, 3 days"));
        assertEquals(RED, signal(main, 2));
        assertTrue(texts(row(main, 2)).contains("Exceeded by 1,000.0km"));
    }

    @Test
    public void dayCountsFollowTheClock() {
        startMain();
        // Oil Filter, every 3 months: due in 10 days
        TestUtil.serviceLog(MyApplication.getCar().id, 2, new DateTime().minusMonths(3).plusDays(10).toDate(), 1000, 10);
        // backToMain brings up a main screen that shows the seeded log.
        MainActivity main = backToMain();
        assertTrue(texts(row(main, 1)).contains("Due in 1 week, 3 days"));
        // the app stays open for five days
        DateTimeUtils.setCurrentMillisFixed(new DateTime().plusDays(5).getMillis());
        try {
            // setCurrentMillisFixed makes every new Joda DateTime five days later, so the reloaded
            // rows count 10 − 5 = 5 days.
            main = backToMain();
            assertTrue(texts(row(main, 1)).toString(), texts(row(main, 1)).contains("Due in 5 days"));
        } finally {
            // Resetting in finally keeps the fixed clock from reaching other tests when an
            // assertion fails.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void addEditAndDeleteServiceItem() {
        MainActivity main = startMain();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        // With page 1 of the main pager shown, the floating button opens the service item form
        // rather than the fill-up form.
        main.findViewById(R.id.main_fab).performClick();
        AddServiceActivity form = next(main, AddServiceActivity.class);
        // Saving without a name is refused with a toast, and the form stays open.
        menu(form, R.id.action_save);
        assertFalse(form.isFinishing());
        assertEquals("Please enter the service name", ShadowToast.getTextOfLatestToast());
        type(form, R.id.add_service_edit_name, "Tyres");
        type(form, R.id.add_service_edit_after_mileage, "20000");
        type(form, R.id.add_service_edit_after_month, "24");
        menu(form, R.id.action_save);
        assertTrue(form.isFinishing());

        main = backToMain();
        // The new item comes after the three default items, at position 3.
        assertTrue(texts(row(main, 3)).contains("Tyres"));

        // Popup item 0 opens the item's form for editing; item 1, used below, deletes it.
        popup(row(main, 3).findViewById(R.id.service_imageButton_edit), 0);
        form = next(main, AddServiceActivity.class);
        assertEquals("20000", ((TextView) form.findViewById(R.id.add_service_edit_after_mileage)).getText().toString());
        // each filled field keeps its label
        int[] fields = {R.id.add_service_edit_name, R.id.add_service_edit_after_mileage,
                R.id.add_service_edit_after_month, R.id.add_service_edit_note};
        String[] labels = {"Service name", "Every (distance)", "Every (months)", "Note"};
        for (int i = 0; i < fields.length; i++) {
            // Each field's TextInputLayout is two parents up, because it wraps the field in an
            // inner frame. The hint must still read the label once the field has text.
            assertEquals(labels[i], ((TextInputLayout) form.findViewById(fields[i]).getParent().getParent()).getHint());
        }
        type(form, R.id.add_service_edit_name, "Winter tyres");
        menu(form, R.id.action_save);
        main = backToMain();
        assertTrue(texts(row(main, 3)).contains("Winter tyres"));

        // delete Engine Oil with its log
        addLog(openHistory(main, 0), new DateTime().minusDays(3), "1000", "50");
        main = backToMain();
        popup(row(main, 0).findViewById(R.id.service_imageButton_edit), 1);
        confirm();
        // After confirming, TestUtil.runService completes the deletion on the main screen before
        // the toast and the list are checked.
        TestUtil.runService(main, 68);
        assertEquals("Record deleted", ShadowToast.getTextOfLatestToast());
        // Three items remain (Oil Filter, Air Filter and Winter tyres), and the car has no service
        // logs left, so the Engine Oil log went with its item.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.service_list)).getAdapter().getItemCount());
        assertFalse(texts(main.findViewById(R.id.service_list)).contains("Engine Oil"));
        ServiceLogDB db = new ServiceLogDB(main);
        db.open();
        assertEquals(0, db.getRecords("" + MyApplication.getCar().id).serviceLogs.size());
        db.close();
    }

    @Test
    public void deletingAnItemFromItsFormDeletesItsHistory() {
        MainActivity main = startMain();
        // Air Filter gets a log at 16000; the item is then deleted from its own form, and the
        // confirmation finishes the form.
        addLog(openHistory(main, 2), new DateTime().minusDays(3), "16000", "50");
        main = backToMain();
        assertTrue(texts(row(main, 2)).contains("Air Filter"));
        popup(row(main, 2).findViewById(R.id.service_imageButton_edit), 0);
        AddServiceActivity form = next(main, AddServiceActivity.class);
        menu(form, R.id.action_delete);
        confirm();
        assertTrue(form.isFinishing());

        // nothing left on screen is above 10000
        main = backToMain();
        // addLog asserts the save succeeds, so 12000 passes odometer validation only because the
        // 16000 log left with the deleted item.
        addLog(openHistory(main, 0), new DateTime().minusDays(1), "12000", "50");
    }

    @Test
    public void serviceHistoryAddEditAndDelete() {
        MainActivity main = startMain();
        ServiceLogActivity history = openHistory(main, 1);
        // The history screen is titled with the item's name.
        assertEquals("Oil Filter", history.getSupportActionBar().getTitle());
        addLog(history, new DateTime().minusMonths(7), "1000", "40");
        // Two Oil Filter logs: 1000 seven months ago and 5500 three months and two weeks ago.
        addLog(history, new DateTime().minusMonths(3).minusWeeks(2), "5500", "45");
        // After each change the list is read from a freshly built history screen.
        history = openHistoryAgain(history);

        RecyclerView list = history.findViewById(R.id.service_log_list);
        assertEquals(2, list.getAdapter().getItemCount());
        List<String> newest = texts(list.findViewHolderForAdapterPosition(0).itemView);
        // The newest log shows its interval from the earlier one. Seven months back to three and a
        // half months back is 3 months, 2 weeks, and 5500 − 1000 = 4,500.0 km.
        assertTrue(newest.toString(), newest.contains("After 3 months, 2 weeks"));
        assertTrue(newest.contains("and 4,500.0km"));
        assertTrue(newest.contains("$45.00"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AddServiceLogActivity form = next(history, AddServiceLogActivity.class);
        // The edit form shows the saved odometer with grouping and one decimal.
        assertEquals("5,500.0", ((TextView) form.findViewById(R.id.add_service_log_edit_odometer)).getText().toString());
        // lower than the earlier log's odometer
        type(form, R.id.add_service_log_edit_odometer, "900");
        menu(form, R.id.action_save);
        assertFalse(form.isFinishing());
        // 900 is below the earlier log's 1000, so the save is refused with a toast.
        assertEquals("Odometer must be greater than 1000.0", ShadowToast.getTextOfLatestToast());
        type(form, R.id.add_service_log_edit_cost, "60");
        type(form, R.id.add_service_log_edit_odometer, "5600");
        menu(form, R.id.action_save);
        assertTrue(form.isFinishing());

        history = openHistoryAgain(history);
        list = history.findViewById(R.id.service_log_list);
        assertTrue(texts(list.findViewHolderForAdapterPosition(0).itemView).contains("$60.00"));

        // Position 1 is the older log; deleting it leaves one.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        form = next(history, AddServiceLogActivity.class);
        menu(form, R.id.action_delete);
        confirm();
        history = openHistoryAgain(history);
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.service_log_list)).getAdapter().getItemCount());
    }

    private static ServiceLogActivity openHistoryAgain(ServiceLogActivity history) {
        // Rebuilds the history screen from the old one's intent, so it shows the same item with
        // its logs reloaded; setup takes it through to resumed.
        ServiceLogActivity again = Robolectric.buildActivity(ServiceLogActivity.class, history.getIntent()).setup().get();
        TestUtil.idle();
        return again;
    }

    @Test
    public void nextServiceDateAndOdometer() {
        startMain();
        long carId = MyApplication.getCar().id;
        // A fixed date keeps the month arithmetic repeatable.
        DateTime last = new DateTime(2024, 1, 15, 10, 0);
        TestUtil.serviceLog(carId, 1, last.minusMonths(3).toDate(), 4000, 10);
        TestUtil.serviceLog(carId, 1, last.toDate(), 9000, 10);

        ServicesDB db = new ServicesDB(MyApplication.getContext());
        db.open();
        List<Services> services = db.getRecords("" + carId).services;
        db.close();
        // The newest log sets the last service date. The next date adds Engine Oil's 3 months and
        // the next odometer its 5000 km: 9000 + 5000 = 14000. The second item has no logs, so both
        // of its dates are null and its odometer is 0.
        assertEquals(last.toDate(), services.get(0).lastServiceDate);
        assertEquals(last.plusMonths(3).toDate(), services.get(0).nextServiceDate);
        assertEquals(14000, services.get(0).nextOdometer, 1e-9);
        assertNull(services.get(1).lastServiceDate);
        assertNull(services.get(1).nextServiceDate);
        assertEquals(0, services.get(1).nextOdometer, 1e-9);
    }

    @Test
    public void serviceLogIntervalsPerService() {
        startMain();
        long carId = MyApplication.getCar().id;
        DateTime start = new DateTime(2024, 1, 15, 10, 0);
        TestUtil.serviceLog(carId, 1, start.toDate(), 1000, 10);
        TestUtil.serviceLog(carId, 2, start.plusDays(3).toDate(), 1100, 10);
        TestUtil.serviceLog(carId, 1, start.plusYears(1).plusMonths(2).toDate(), 13000, 10);
        ServiceLogDB db = new ServiceLogDB(MyApplication.getContext());
        db.open();
        List<ServiceLog> logs = db.getRecords("" + carId).serviceLogs;
        db.close();

        // newest first; intervals only against the same service's earlier log
        assertEquals(13000, logs.get(0).odometer, 1e-9);
        assertEquals("1 year, 2 months", logs.get(0).afterNperiod);
        assertEquals("12,000.0", logs.get(0).afterNdistance);
        assertEquals("Oil Filter", logs.get(1).serviceName);
        assertNull(logs.get(1).afterNdistance);
        assertNull(logs.get(2).afterNperiod);
    }

    @Test
    public void periodTexts() {
        startMain();
        DateTime start = new DateTime(2024, 1, 15, 0, 0);
        // At most two units are printed, largest first, and smaller ones are dropped: 2 years, 1
        // month, 3 days loses the days, 9 days reads 1 week, 2 days, and 15 days reads 2 weeks, 1
        // day.
        assertEquals("2 years, 1 month", Utils.getDaysDifference(new Period(start, start.plusYears(2).plusMonths(1).plusDays(3))));
        assertEquals("1 year", Utils.getDaysDifference(new Period(start, start.plusYears(1))));
        assertEquals("3 months, 1 week", Utils.getDaysDifference(new Period(start, start.plusMonths(3).plusDays(9))));
        assertEquals("2 weeks, 1 day", Utils.getDaysDifference(new Period(start, start.plusDays(15))));
        assertEquals("5 days", Utils.getDaysDifference(new Period(start, start.plusDays(5))));
        // overdue periods print without the minus sign, one unit in the singular
        assertEquals("1 week, 2 days", Utils.getDaysDifference(new Period(start, start.minusDays(9))));
    }
}
