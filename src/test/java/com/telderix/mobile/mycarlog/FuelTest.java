/*
 * Drives the fuel fill-up screens and their data under Robolectric. Screen tests start
 * MainActivity through TestUtil, open the add form with the floating button, fill it and save it
 * from the menu. They then call backToMain for a freshly loaded main screen and read the fuel list
 * rows back as text, with the newest at position 0. Other tests write fill-ups straight through
 * TestUtil.fillUp and read FuelLogDB.getRecords to check per-fill consumption and FuelStat totals.
 * The rest call UnitConverter and AddFuelLogActivity.validateOdometer directly with fixed inputs.
 */
package com.telderix.mobile.mycarlog;

import static com.telderix.mobile.mycarlog.TestUtil.backToMain;
import static com.telderix.mobile.mycarlog.TestUtil.confirm;
import static com.telderix.mobile.mycarlog.TestUtil.menu;
import static com.telderix.mobile.mycarlog.TestUtil.next;
import static com.telderix.mobile.mycarlog.TestUtil.startMain;
import static com.telderix.mobile.mycarlog.TestUtil.texts;
import static com.telderix.mobile.mycarlog.TestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.telderix.mobile.mycarlog.adapter.MyFuelRecyclerViewAdapter;
import com.telderix.mobile.mycarlog.db.FuelLogDB;
import com.telderix.mobile.mycarlog.domain.Car;
import com.telderix.mobile.mycarlog.domain.FuelLog;
import com.telderix.mobile.mycarlog.domain.FuelStat;
import com.telderix.mobile.mycarlog.domain.OdometerRecord;
import com.telderix.mobile.mycarlog.util.UnitConverter;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FuelTest {

    /**
     * Clicks the main screen's floating button and returns the add form it started, as
     * TestUtil.next finds it.
     */
    private static AddFuelLogActivity openAdd(MainActivity main) {
        main.findViewById(R.id.main_fab).performClick();
        return next(main, AddFuelLogActivity.class);
    }

    /**
     * Types the three numbers and checks the fill-type radio button. fillType is a view id such as
     * R.id.add_fuel_fill_full, not a stored code, and the cost field is left for the form to
     * derive.
     */
    private static void fill(AddFuelLogActivity form, String odometer, String fuel, String price, int fillType) {
        type(form, R.id.add_fuel_edit_odometer, odometer);
        type(form, R.id.add_fuel_edit_fuel, fuel);
        type(form, R.id.add_fuel_edit_price, price);
        ((RadioButton) form.findViewById(fillType)).setChecked(true);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This helper does not scroll, unlike the one in ServiceTest. findViewHolderForAdapterPosition
     * gives null for a row that is not laid out, so callers ask only for rows already on screen,
     * or scroll first as lastRowShowsAboveTheAddButton does.
     */
    private static View row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.fuel_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void addFillUpsShowsDistanceAndConsumption() {
        MainActivity main = startMain();

        AddFuelLogActivity form = openAdd(main);
        fill(form, "1000", "40", "1.5", R.id.add_fuel_fill_full);
        // fuel and price fill in the cost
        assertEquals("60.00", text(form, R.id.add_fuel_edit_cost));
        // Saving a valid entry finishes the form, so isFinishing is the sign that the save went
        // through.
        menu(form, R.id.action_save);
        assertTrue(form.isFinishing());

        // the second one in trip meter mode: 500 on top of the last odometer
        main = backToMain();
        form = openAdd(main);
        ((Spinner) form.findViewById(R.id.add_fuel_spinner_odometer_type)).setSelection(1);
        // Position 1 of the odometer-type spinner switches to trip meter entry. idle runs the
        // looper's pending work so the switch takes effect before the fields are typed and the 500
        // is read as a trip.
        TestUtil.idle();
        fill(form, "500", "40", "1.5", R.id.add_fuel_fill_full);
        menu(form, R.id.action_save);
        assertTrue(form.isFinishing());

        main = backToMain();
        // Row 0 is the newest fill-up. A trip of 500 on top of 1000 gives 1,500.0, and 40 l over
        // 500 km is 40 / 500 × 100 = 8.00 l/100km. The cost is 40 × 1.5 = $60.00, and the fuel
        // shows with three decimals.
        List<String> newest = texts(row(main, 0));
        // The row's texts are the failure message, so a mismatch shows what was actually rendered.
        assertTrue(newest.toString(), newest.contains("500.0 @1,500.0km"));
        assertTrue(newest.contains("8.00"));
        assertTrue(newest.contains("l/100km"));
        assertTrue(newest.contains("$60.00"));
        assertTrue(newest.contains("40.000"));
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.fuel_log_indicator_full).getVisibility());
        // the first fill-up has no consumption
        assertFalse(texts(row(main, 1)).contains("8.00"));
    }

    @Test
    public void editAndDeleteFillUp() {
        MainActivity main = startMain();
        AddFuelLogActivity form = openAdd(main);
        // Saved as partial so that the edit form can be checked for restoring the radio choice,
        // and the row for its partial indicator.
        fill(form, "1000", "40", "1.5", R.id.add_fuel_fill_partial);
        menu(form, R.id.action_save);
        main = backToMain();

        row(main, 0).performClick();
        form = next(main, AddFuelLogActivity.class);
        // Opening an existing row fills the form from the record, with the odometer in the grouped
        // one-decimal display format rather than as typed.
        assertEquals("1,000.0", text(form, R.id.add_fuel_edit_odometer));
        assertTrue(((RadioButton) form.findViewById(R.id.add_fuel_fill_partial)).isChecked());
        type(form, R.id.add_fuel_edit_fuel, "35");
        menu(form, R.id.action_save);
        main = backToMain();
        assertTrue(texts(row(main, 0)).contains("35.000"));
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.fuel_log_indicator_partial).getVisibility());

        row(main, 0).performClick();
        form = next(main, AddFuelLogActivity.class);
        menu(form, R.id.action_delete);
        // The delete item asks for confirmation; confirm accepts the dialog, and only then does
        // the form finish.
        confirm();
        assertTrue(form.isFinishing());
        main = backToMain();
        // With its only entry removed the adapter is empty, and the main screen shows the empty
        // view.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.fuel_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void formRefusesEmptyFieldsAndLowerOdometer() {
        MainActivity main = startMain();
        AddFuelLogActivity form = openAdd(main);
        // Saving with every field blank keeps the form open and puts an error on each empty
        // field's TextInputLayout; odometer and price are checked here.
        menu(form, R.id.action_save);
        assertFalse(form.isFinishing());
        assertEquals("Please enter a value",
                ((TextInputLayout) form.findViewById(R.id.add_fuel_label_odometer)).getError());
        assertEquals("Please enter a value",
                ((TextInputLayout) form.findViewById(R.id.add_fuel_label_price)).getError());

        fill(form, "1000", "40", "1.5", R.id.add_fuel_fill_full);
        menu(form, R.id.action_save);
        main = backToMain();

        form = openAdd(main);
        // A reading of 900 after the saved 1000 fails validation. The form stays open, the toast
        // names the bound, and nothing is stored, so the list still holds one entry.
        fill(form, "900", "40", "1.5", R.id.add_fuel_fill_full);
        menu(form, R.id.action_save);
        assertFalse(form.isFinishing());
        assertEquals("Odometer must be greater than 1000.0", ShadowToast.getTextOfLatestToast());
        main = backToMain();
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.fuel_list)).getAdapter().getItemCount());
    }

    @Test
    public void fuelStatisticsShowsCurrentCarsFillUps() {
        MainActivity main = startMain();
        // Fill-ups are written straight to the store while the main screen is open; backToMain
        // then brings up a main screen that shows them.
        TestUtil.fillUp(MyApplication.getCar().id, new Date(), 1000, 40, 1.5, "F");
        TestUtil.fillUp(MyApplication.getCar().id, new Date(), 1500, 40, 1.5, "F");
        main = backToMain();

        menu(main, R.id.action_fuel_stat);
        FuelStatisticActivity stat = next(main, FuelStatisticActivity.class);
        // Two full fill-ups at 1000 and 1500 give one measured span: 40 l over 500 km is 8.00.
        // Total fuel is 40 + 40 = 80 and cost is 80 × 1.5 = 120.
        assertEquals("8.00", text(stat, R.id.fuel_stat_text_average_consumption));
        assertEquals("80.00", text(stat, R.id.fuel_stat_text_total_fuel));
        assertEquals("500.00", text(stat, R.id.fuel_stat_text_total_mileage));
        assertEquals("2", text(stat, R.id.fuel_stat_text_total_fill_ups));
        assertEquals("120.00", text(stat, R.id.fuel_stat_text_total_fuel_cost));
    }

    /**
     * The current car's fill-ups as FuelLogDB.getRecords gives them
     */
    private static Car records() {
        // Opens its own FuelLogDB on the application context and closes it after the single read;
        // the car id is passed as a string.
        FuelLogDB db = new FuelLogDB(MyApplication.getContext());
        db.open();
        Car car = db.getRecords("" + MyApplication.getCar().id);
        db.close();
        return car;
    }

    /**
     * Consumption per fill-up, oldest first
     */
    private static List<Double> consumption() {
        List<Double> result = new ArrayList<>();
        for (FuelLog log : records().fuelLog) {
            // Inserting each value at index 0 reverses getRecords' newest-first order. Rounding to
            // two decimals turns 7.999 into Math.round(799.9) / 100.0 = 8.0, so the lists compare
            // exactly.
            result.add(0, Math.round(log.userMpg * 100) / 100.0);
        }
        return result;
    }

    @Test
    public void consumptionSpansFromFullToFull() {
        long car = MyApplication.getCar().id;
        TestUtil.fillUp(car, new Date(), 1000, 40, 1.5, "F");
        // a partial fill-up inside a span adds its fuel to the next full one
        TestUtil.fillUp(car, new Date(), 1250, 20, 1.5, "P");
        TestUtil.fillUp(car, new Date(), 1500, 20, 1.5, "F");
        // The span from the full fill at 1000 to the full fill at 1500 holds 20 + 20 = 40 l over
        // 500 km, which is 8.0; the first fill and the partial one get 0.
        assertEquals(Arrays.asList(0.0, 0.0, 8.0), consumption());
    }

    @Test
    public void fullFillUpWithNoEarlierFullStartsTheSpan() {
        long car = MyApplication.getCar().id;
        // a partial first fill-up and a missed one leave no full one to measure from
        TestUtil.fillUp(car, new Date(), 1000, 40, 1.5, "P");
        TestUtil.fillUp(car, new Date(), 1500, 40, 1.5, "F");
        TestUtil.fillUp(car, new Date(), 2000, 30, 1.5, "F");
        TestUtil.fillUp(car, new Date(), 2500, 40, 1.5, "MF");
        TestUtil.fillUp(car, new Date(), 3000, 40, 1.5, "F");
        TestUtil.fillUp(car, new Date(), 3500, 35, 1.5, "F");
        // Traced oldest first: the partial at 1000 gives 0, and the full at 1500 has no earlier
        // full one, so also 0. 2000 measures 30 l over 500 km, 6.0. The missed fill at 2500 gives
        // 0, and so does the full one at 3000 after it. 3500 measures 35 l over 500 km, 7.0.
        assertEquals(Arrays.asList(0.0, 0.0, 6.0, 0.0, 0.0, 7.0), consumption());
    }

    @Test
    public void onlyRowsAtOrAboveAverageStayGreen() {
        MainActivity main = startMain();
        long car = MyApplication.getCar().id;
        TestUtil.fillUp(car, new Date(), 1000, 40, 1.5, "F");
        TestUtil.fillUp(car, new Date(), 1500, 40, 1.5, "F");
        TestUtil.fillUp(car, new Date(), 2000, 30, 1.5, "F");
        TestUtil.fillUp(car, new Date(), 2500, 45, 1.5, "F");
        main = backToMain();

        // newest first: 9.00, 6.00, 8.00 and none, against an average of 7.67
        RecyclerView list = main.findViewById(R.id.fuel_list);
        // The spans give 40/500, 30/500 and 45/500 × 100, that is 8, 6 and 9, averaging 23 / 3 ≈
        // 7.67. Only rows at or above that, 9.00 and 8.00, get a background on the consumption
        // view.
        MyFuelRecyclerViewAdapter adapter = (MyFuelRecyclerViewAdapter) list.getAdapter();
        MyFuelRecyclerViewAdapter.ViewHolder holder =
                (MyFuelRecyclerViewAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0);
        assertNotNull(holder.mTrxMPG.getBackground());
        // the holder is recycled for the other rows
        adapter.onBindViewHolder(holder, 1);
        assertNull(holder.mTrxMPG.getBackground());
        adapter.onBindViewHolder(holder, 2);
        assertNotNull(holder.mTrxMPG.getBackground());
        adapter.onBindViewHolder(holder, 3);
        assertNull(holder.mTrxMPG.getBackground());
    }

    @Test
    public void backDatedTripIsAddedToTheReadingBeforeItsDate() {
        MainActivity main = startMain();
        long car = MyApplication.getCar().id;
        // Four full fill-ups ten days apart, the newest at 11700. The back-dated trip below falls
        // 25 days ago, between the readings at 10500 and 11000.
        TestUtil.fillUp(car, new DateTime().minusDays(40).toDate(), 10000, 40, 1.5, "F");
        TestUtil.fillUp(car, new DateTime().minusDays(30).toDate(), 10500, 40, 1.5, "F");
        TestUtil.fillUp(car, new DateTime().minusDays(20).toDate(), 11000, 40, 1.5, "F");
        TestUtil.fillUp(car, new DateTime().minusDays(10).toDate(), 11700, 40, 1.5, "F");
        main = backToMain();

        AddFuelLogActivity form = openAdd(main);
        ((Spinner) form.findViewById(R.id.add_fuel_spinner_odometer_type)).setSelection(1);
        form.findViewById(R.id.add_fuel_btn_date).performClick();
        TestUtil.idle();
        // Date picker months are zero-based while Joda's getMonthOfYear is one-based, hence the
        // minus one. onDateSet is called on the fragment itself rather than through the dialog.
        DateTime date = new DateTime().minusDays(25);
        ((AddFuelLogActivity.DatePickerFragment) form.getSupportFragmentManager().findFragmentByTag("datePicker"))
                .onDateSet(null, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        // The trip of 300 is added to 10500, the reading before the chosen date, giving 10800.
        fill(form, "300", "20", "1.5", R.id.add_fuel_fill_full);
        menu(form, R.id.action_save);
        // The latest toast is the failure message, so a refused save reports its reason.
        assertTrue(ShadowToast.getTextOfLatestToast(), form.isFinishing());

        main = backToMain();
        // Row 1 is the fill-up from 20 days ago; its distance is now measured from the inserted
        // reading, 11000 − 10800 = 200. Row 2 is the new entry.
        assertTrue(texts(row(main, 1)).contains("200.0 @11,000.0km"));
        assertTrue(texts(row(main, 2)).contains("300.0 @10,800.0km"));
    }

    @Test
    public void lastRowShowsAboveTheAddButton() {
        MainActivity main = startMain();
        // Twelve fill-ups at 1000, 1500, … 6500 are more rows than the screen shows, so the last
        // one needs scrolling.
        for (int i = 0; i < 12; i++) {
            TestUtil.fillUp(MyApplication.getCar().id, new Date(), 1000 + 500 * i, 40, 1.5, "F");
        }
        main = backToMain();
        RecyclerView list = main.findViewById(R.id.fuel_list);
        // Scroll, then idle, so that row 11 is laid out before row() asks for its holder.
        list.scrollToPosition(11);
        TestUtil.idle();

        int[] rowAt = new int[2];
        int[] fabAt = new int[2];
        View last = row(main, 11);
        last.getLocationOnScreen(rowAt);
        main.findViewById(R.id.main_fab).getLocationOnScreen(fabAt);
        // Both positions are screen coordinates. The bottom of the last row, its top plus its
        // height, must not go below the top of the floating button; the message gives both
        // numbers.
        assertTrue(rowAt[1] + last.getHeight() + " > " + fabAt[1], rowAt[1] + last.getHeight() <= fabAt[1]);
    }

    @Test
    public void gatherStatTotalsAndAverages() {
        long car = MyApplication.getCar().id;
        // Fill-ups 20 days ago, 10 days ago and today, at 1000, 1500 and 2100.
        TestUtil.fillUp(car, new DateTime().minusDays(20).toDate(), 1000, 40, 1.5, "F");
        TestUtil.fillUp(car, new DateTime().minusDays(10).toDate(), 1500, 40, 1.5, "F");
        TestUtil.fillUp(car, new Date(), 2100, 30, 1.5, "F");

        FuelStat stat = records().fuelStat;
        // Traced: fuel is 40 + 40 + 30 = 110, distance is 2100 − 1000 = 1100, and spending is 110
        // × 1.5 = 165. The spans give 40/500 = 8 and 30/600 = 5 l/100km, the worst and best.
        assertEquals(3, stat.totalRefills);
        assertEquals(110, stat.totalFuel, 1e-9);
        assertEquals(1100, stat.totalDistance, 1e-9);
        assertEquals(165, stat.totalSpending, 1e-9);
        assertEquals(5, stat.bestFuelConsumption, 1e-3);
        assertEquals(8, stat.worstFuelConsumption, 1e-3);
        // The average is the mean of the two span values, (8 + 5) / 2 = 6.5, not total fuel over
        // total distance, which would be about 6.36.
        assertEquals(6.5, stat.averageFuelConsumption, 1e-3);
        assertEquals(20, stat.totalDays);
        // Per-refill figures divide by the two intervals between three fill-ups: 1100 / 2 = 550 km
        // and 20 / 2 = 10 days. Cost per day is 165 / 20 = 8.25, and a month counts as 30 days.
        assertEquals(550, stat.distanceBetweenRefills, 1e-9);
        assertEquals(10, stat.daysBetweenRefills, 1e-9);
        assertEquals(1.5, stat.averageFuelPrice, 1e-9);
        assertEquals(8.25, stat.averageCostPerDay, 1e-9);
        assertEquals(8.25 * 30, stat.averageCostPerMonth, 1e-9);
    }

    @Test
    public void unitConversions() {
        // 100 km is 62.137 mi, and a value already in "mi" comes back unchanged.
        assertEquals(62.137, UnitConverter.convertToMiles(100d, "km"), 1e-3);
        assertEquals(100, UnitConverter.convertToMiles(100d, "mi"), 1e-9);
        // In the other direction, 100 becomes 100 × 1.60934 = 160.934 when the preferred distance
        // unit is "km".
        assertEquals(160.934, UnitConverter.convertToPreferDistantUnit(100d, "km"), 1e-3);
        // To US gallons, 10 l gives 2.6417 and 10 UK gallons give 12.009. The preferred-unit call
        // goes the other way: 1 US gallon is 3.7854 l or 0.8327 UK gallons.
        assertEquals(2.6417, UnitConverter.convertToGallonUS(10d, "lit."), 1e-4);
        assertEquals(12.009, UnitConverter.convertToGallonUS(10d, "gal(UK)"), 1e-3);
        assertEquals(3.7854, UnitConverter.convertToPreferVolumeUnit(1d, "lit."), 1e-4);
        assertEquals(0.8327, UnitConverter.convertToPreferVolumeUnit(1d, "gal(UK)"), 1e-4);
        // The input 30 is read as US mpg. It becomes 235.215 / 30 = 7.8405 l/100km, 30 × 0.42514 =
        // 12.754 km/l, or 30 × 1.20095 = 36.029 UK mpg; an unrecognised unit returns it unchanged.
        assertEquals(7.8405, UnitConverter.convertToPreferEfficiencyMeasurement(30, "l/100km"), 1e-4);
        assertEquals(12.754, UnitConverter.convertToPreferEfficiencyMeasurement(30, "km/l"), 1e-3);
        assertEquals(36.029, UnitConverter.convertToPreferEfficiencyMeasurement(30, "mpg(uk)"), 1e-3);
        assertEquals(30, UnitConverter.convertToPreferEfficiencyMeasurement(30, "unknown"), 1e-9);
    }

    /**
     * Builds a bare odometer entry with only id, type, reading and date set, the date being
     * daysAgo days before now.
     */
    private static OdometerRecord record(long id, String type, double odometer, int daysAgo) {
        OdometerRecord record = new OdometerRecord();
        record.id = id;
        record.type = type;
        record.odometer = odometer;
        record.entryDate = new DateTime().minusDays(daysAgo).toDate();
        return record;
    }

    @Test
    public void validateOdometerAgainstOtherEntries() {
        // The form is built without MainActivity, and the car's odometer entries are set by hand,
        // so validateOdometer is checked apart from any saving.
        AddFuelLogActivity form = Robolectric.buildActivity(AddFuelLogActivity.class).setup().get();
        // newest first, as MyDB.getOdometerEntries gives them
        MyApplication.getCar().odometerData = Arrays.asList(record(2, "S", 1200, 10), record(1, "F", 1000, 20));
        Date between = new DateTime().minusDays(15).toDate();
        Date before = new DateTime().minusDays(30).toDate();

        // validateOdometer returns null when the reading fits and a message otherwise. Fifteen
        // days ago lies between 1000 (twenty days ago) and 1200 (ten days ago): 1100 passes, 1300
        // is too high, and 900 is too low. The between message names the later reading first.
        assertNull(form.validateOdometer(between, 1100, "F"));
        assertEquals("Odometer must be less than 1200.0", form.validateOdometer(between, 1300, "F"));
        assertEquals("Odometer must be between 1200.0 and 1000.0", form.validateOdometer(between, 900, "F"));
        // Today only the newest reading bounds it from below; thirty days ago only the oldest
        // bounds it from above.
        assertNull(form.validateOdometer(new Date(), 1300, "F"));
        assertEquals("Odometer must be greater than 1200.0", form.validateOdometer(new Date(), 1100, "F"));
        assertEquals("Odometer must be less than 1000.0", form.validateOdometer(before, 1100, "F"));
        // the entry being edited is not compared with itself
        form._id = 2L;
        // With _id set to 2, entry 2 is skipped, so today's 1100 is compared only with 1000 and
        // passes.
        assertNull(form.validateOdometer(new Date(), 1100, "S"));
    }
}
