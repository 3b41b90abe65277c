package com.telderix.mobile.mycarlog;

import static com.telderix.mobile.mycarlog.TestUtil.backToMain;
import static com.telderix.mobile.mycarlog.TestUtil.menu;
import static com.telderix.mobile.mycarlog.TestUtil.next;
import static com.telderix.mobile.mycarlog.TestUtil.startMain;
import static com.telderix.mobile.mycarlog.TestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telderix.mobile.mycarlog.db.CarDB;
import com.telderix.mobile.mycarlog.db.MyDB;
import com.telderix.mobile.mycarlog.db.ServiceLogDB;
import com.telderix.mobile.mycarlog.domain.Car;
import com.telderix.mobile.mycarlog.domain.ServiceLog;
import com.telderix.mobile.mycarlog.util.Constant;
import com.telderix.mobile.mycarlog.util.Utils;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupSettingsTest {

    private static final DateTime DAY = new DateTime(2024, 3, 1, 0, 0);

    private static void logs() {
        long carId = MyApplication.getCar().id;
        TestUtil.fillUp(carId, DAY.toDate(), 1000, 40, 1.5, "F");
        TestUtil.serviceLog(carId, 1, DAY.toDate(), 990, 45);
        TestUtil.expense(carId, 3, DAY.toDate(), 7.5);
    }

    private static int count(MainActivity main, int listId) {
        return ((RecyclerView) main.findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void backupAndRestore() throws Exception {
        MainActivity main = startMain();
        File file = new File(main.getExternalFilesDir(null), Constant.BACKUP_DIR + Constant.BACKUP_FILE);
        menu(main, R.id.action_restore);
        assertEquals("No backup found at " + file.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(3, count(main, R.id.service_list));

        logs();
        Car car = MyApplication.getCar();
        car.note = "oil | tyres";
        CarDB cars = new CarDB(main);
        cars.open();
        cars.createUpdateRecord(car);
        cars.close();
        menu(main, R.id.action_backup);
        assertEquals("Backup saved to " + file.getPath(), ShadowToast.getTextOfLatestToast());
        List<String> lines = Files.readAllLines(file.toPath());
        // header, car, 3 service items, service log, fill-up, 5 expense items, expense
        assertEquals(13, lines.size());
        assertTrue(lines.get(0).startsWith("B|1|"));

        MyDB db = new MyDB(main);
        db.open();
        db.restoreDB(Arrays.asList(lines.get(0), lines.get(1)));
        db.close();
        main = backToMain();
        assertEquals(0, count(main, R.id.fuel_list));
        assertEquals(0, count(main, R.id.service_list));

        menu(main, R.id.action_restore);
        assertEquals("Restored from " + file.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(3, count(main, R.id.service_list));
        assertTrue(texts(main.findViewById(R.id.fuel_list)).containsAll(Arrays.asList("$60.00", "$1.50", "40.000")));
        assertTrue(texts(main.findViewById(R.id.expense_list)).containsAll(Arrays.asList("Toll", "$7.50")));
        ServiceLogDB services = new ServiceLogDB(main);
        services.open();
        ServiceLog log = services.getRecords("" + MyApplication.getCar().id).serviceLogs.get(0);
        services.close();
        assertEquals(45, log.cost, 1e-9);
        assertEquals(DAY.toDate(), log.entryDate);

        // what the car never had stays empty; the separator stays in its text
        menu(main, R.id.action_edit_car);
        AddCarActivity form = next(main, AddCarActivity.class);
        assertEquals("", ((TextView) form.findViewById(R.id.add_car_edit_make)).getText().toString());
        assertEquals("oil | tyres", ((TextView) form.findViewById(R.id.add_car_edit_note)).getText().toString());
    }

    @Test
    public void badLineRollsTheWholeRestoreBack() throws Exception {
        MainActivity main = startMain();
        logs();
        MyDB db = new MyDB(MyApplication.getContext());
        db.open();
        List<String> before = db.exportDB();
        db.close();
        List<String> lines = new ArrayList<>(before);
        lines.add(1, "F|1|1|not a date|1|1|1|1|1|1|1|F|n|c|km|lit.|2024|3");
        File file = new File(main.getExternalFilesDir(null), Constant.BACKUP_DIR + Constant.BACKUP_FILE);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), lines);
        menu(main, R.id.action_restore);
        assertEquals("Could not restore from " + file.getPath() + "; nothing was changed", ShadowToast.getTextOfLatestToast());
        db.open();
        List<String> after = db.exportDB();
        db.close();
        // all but the header with its time
        assertEquals(before.subList(1, before.size()), after.subList(1, after.size()));
    }

    /**
     * A sandbox of its own, so the backup code first loads in this locale, as on a German phone
     */
    @Test
    @Config(qualifiers = "de-rDE", instrumentedPackages = "com.telderix.mobile.mycarlog.db")
    public void backupReadsBackInACommaLocale() {
        startMain();
        logs();
        MyDB db = new MyDB(MyApplication.getContext());
        db.open();
        List<String> before = db.exportDB();
        db.restoreDB(before);
        List<String> after = db.exportDB();
        db.close();
        assertEquals(before.subList(1, before.size()), after.subList(1, after.size()));
    }

    @Test
    public void settingsChangeHowListsShowDatesAndAmounts() {
        MainActivity main = startMain();
        logs();
        menu(main, R.id.action_settings);
        SettingsActivity settings = next(main, SettingsActivity.class);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().getFragments().get(0);
        ((ListPreference) fragment.findPreference("date_format")).setValue("yyyy-MM-dd");
        ((ListPreference) fragment.findPreference("currency_code")).setValue("EUR");
        ((SwitchPreferenceCompat) fragment.findPreference("screen_animation")).setChecked(false);
        settings.finish();

        main = backToMain();
        List<String> row = texts(((RecyclerView) main.findViewById(R.id.fuel_list)).findViewHolderForAdapterPosition(0).itemView);
        assertTrue(row.toString(), row.containsAll(Arrays.asList("2024-03-01", "€60.00")));
        assertFalse(Utils.isAnimated());

        main.findViewById(R.id.main_fab).performClick();
        AddFuelLogActivity form = next(main, AddFuelLogActivity.class);
        form.onBackPressed();
        assertNotEquals(R.anim.slide_in_up, shadowOf(form).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void screenAnimationOnSlidesTheForms() {
        MainActivity main = startMain();
        assertTrue(Utils.isAnimated());
        main.findViewById(R.id.main_fab).performClick();
        AddFuelLogActivity form = next(main, AddFuelLogActivity.class);
        form.onBackPressed();
        assertEquals(R.anim.slide_in_up, shadowOf(form).getPendingTransitionEnterAnimationResourceId());
    }
}
