/*
 * Robolectric tests of car management: adding a car through the form and switching to it on the
 * main screen, changing units so existing fill-ups are converted, deleting a car together with its
 * services and fuel logs, and the totals and defaults the car database computes. Screens are
 * driven through the TestUtil helpers startMain, menu, next and backToMain, while data is seeded
 * directly with TestUtil.fillUp, TestUtil.serviceLog and the DB classes, each opened before use
 * and closed afterwards. A fill-up is passed as odometer, volume and unit price, so one of 40 at
 * 1.5 costs 60.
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
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telderix.mobile.mycarlog.db.CarDB;
import com.telderix.mobile.mycarlog.db.FuelLogDB;
import com.telderix.mobile.mycarlog.db.ServicesDB;
import com.telderix.mobile.mycarlog.domain.Car;
import com.telderix.mobile.mycarlog.domain.FuelLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarTest {

    /**
     * Inserts a car straight into the database, skipping the form, and returns its id. The id of
     * -1 marks a new record. The new id is read back as the last car in getRecords(null), so the
     * helper depends on that list ending with the newest car.
     */
    private static long addCar(String name) {
        Car car = new Car();
        car.id = -1;
        car.name = name;
        car.distanceUnit = "mi";
        car.volumeUnit = "gal";
        car.mpgUnit = "mpg";
        CarDB db = new CarDB(MyApplication.getContext());
        db.open();
        db.createUpdateRecord(car);
        List<Car> cars = db.getRecords(null).myCars;
        db.close();
        return cars.get(cars.size() - 1).id;
    }

    /**
     * Counts the rows held by the adapter of the RecyclerView with the given id. The view is cast
     * without a check, so the id must name a RecyclerView.
     */
    private static int count(MainActivity main, int listId) {
        return ((RecyclerView) main.findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void addCarAndSwitchToIt() {
        MainActivity main = startMain();
        // Adds one fill-up to the default car. The later count of 0 on the van then shows that the
        // fuel list follows the current car.
        TestUtil.fillUp(MyApplication.getCar().id, new Date(), 1000, 40, 1.5, "F");

        menu(main, R.id.action_add_car);
        AddCarActivity form = next(main, AddCarActivity.class);
        // Saving with no name must keep the form open and show the name toast.
        menu(form, R.id.action_save);
        assertFalse(form.isFinishing());
        assertEquals("Please enter the car name", ShadowToast.getTextOfLatestToast());
        type(form, R.id.add_car_edit_name, "Van");
        type(form, R.id.add_car_edit_make, "Toyota");
        ((Spinner) form.findViewById(R.id.add_car_spinner_distance)).setSelection(1);
        ((Spinner) form.findViewById(R.id.add_car_spinner_volume)).setSelection(1);
        ((Spinner) form.findViewById(R.id.add_car_spinner_consumption)).setSelection(0);
        // Index 1 of the distance spinner is miles, as the "mi" checked after the switch shows.
        menu(form, R.id.action_save);
        assertTrue(form.isFinishing());

        // Adding a car leaves the selection on the existing one, so the fuel list still shows its
        // single fill-up.
        main = backToMain();
        Spinner cars = main.findViewById(R.id.main_spinner_car);
        assertEquals(2, cars.getCount());
        assertEquals("My Car", cars.getSelectedItem());
        assertEquals(1, count(main, R.id.fuel_list));

        // Selecting the second entry makes the van current, and idle lets the switch finish before
        // the checks. The choice is kept under "current_car" in the "MY_PREF" preferences as the
        // id in string form. The new car has no fill-ups and three service items, one of them
        // "Engine Oil".
        cars.setSelection(1);
        TestUtil.idle();
        assertEquals("Van", MyApplication.getCar().name);
        assertEquals("mi", MyApplication.getCar().distanceUnit);
        assertEquals("" + MyApplication.getCar().id,
                main.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getString("current_car", null));
        assertEquals(0, count(main, R.id.fuel_list));
        assertTrue(texts(main.findViewById(R.id.service_list)).contains("Engine Oil"));
        assertEquals(3, count(main, R.id.service_list));
    }

    @Test
    public void unitChangeConvertsTheCarsFillUps() {
        MainActivity main = startMain();
        // The fill-up is 1000 km and 40 litres at 1.5 each, so it costs 60.
        TestUtil.fillUp(MyApplication.getCar().id, new Date(), 1000, 40, 1.5, "F");

        menu(main, R.id.action_edit_car);
        AddCarActivity form = next(main, AddCarActivity.class);
        assertEquals("My Car", ((TextView) form.findViewById(R.id.add_car_edit_name)).getText().toString());
        assertEquals("Kilometres (km)", ((Spinner) form.findViewById(R.id.add_car_spinner_distance)).getSelectedItem());
        assertEquals("Litres (lit.)", ((Spinner) form.findViewById(R.id.add_car_spinner_volume)).getSelectedItem());
        // renamed in the same save
        type(form, R.id.add_car_edit_name, "Family Car");
        ((Spinner) form.findViewById(R.id.add_car_spinner_distance)).setSelection(1);
        ((Spinner) form.findViewById(R.id.add_car_spinner_volume)).setSelection(1);
        // Saving with miles and gallons converts the existing fill-up. 1000 km is about 621.37 mi,
        // shown as 621.4mi. 40 litres is about 10.567 US gallons. The cost stays $60.00, and the
        // unit price becomes 60 / 10.567, about $5.68.
        menu(form, R.id.action_save);
        assertTrue(form.isFinishing());

        main = backToMain();
        assertEquals("Family Car", ((Spinner) main.findViewById(R.id.main_spinner_car)).getSelectedItem());
        RecyclerView list = main.findViewById(R.id.fuel_list);
        List<String> row = texts(list.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(row.toString(), row.contains("621.4mi"));
        assertTrue(row.contains("10.567"));
        assertTrue(row.contains("$60.00"));
        assertTrue(row.contains("$5.68"));
    }

    @Test
    public void deleteCurrentCarWithItsData() {
        MainActivity main = startMain();
        long myCar = MyApplication.getCar().id;
        // The van is added directly in the database, so backToMain is needed before the main
        // spinner lists it and it can be selected.
        long van = addCar("Van");
        TestUtil.fillUp(van, new Date(), 500, 10, 3, "F");
        main = backToMain();
        ((Spinner) main.findViewById(R.id.main_spinner_car)).setSelection(1);
        TestUtil.idle();
        assertEquals(1, count(main, R.id.fuel_list));

        menu(main, R.id.action_edit_car);
        AddCarActivity form = next(main, AddCarActivity.class);
        // Delete asks for confirmation, and the form finishes only after confirm.
        menu(form, R.id.action_delete);
        confirm();
        assertTrue(form.isFinishing());

        // With the current car gone, the spinner holds one car and the default car is current
        // again. The van's services and fuel logs are then queried by its id to show they were
        // removed with it.
        main = backToMain();
        assertEquals(1, ((Spinner) main.findViewById(R.id.main_spinner_car)).getCount());
        assertEquals(myCar, MyApplication.getCar().id);
        ServicesDB services = new ServicesDB(main);
        services.open();
        assertEquals(0, services.getRecords("" + van).services.size());
        services.close();
        FuelLogDB fuel = new FuelLogDB(main);
        fuel.open();
        assertEquals(0, fuel.getRecords("" + van).fuelLog.size());
        fuel.close();
    }

    @Test
    public void carTotalsAndOdometerRange() {
        startMain();
        long carId = MyApplication.getCar().id;
        // Fill-ups at 1200 and 1800 plus a service at 1000 give a low odometer taken from the
        // service log, so the range spans both kinds of log. Distance is 1800 - 1000 = 800. Fuel
        // cost is 40 * 1.5 + 40 * 1.75 = 60 + 70 = 130. The total is 130 + 120 = 250, and cost per
        // distance is 250 / 800 = 0.3125.
        TestUtil.fillUp(carId, new Date(), 1200, 40, 1.5, "F");
        TestUtil.fillUp(carId, new Date(), 1800, 40, 1.75, "F");
        TestUtil.serviceLog(carId, 1, new Date(), 1000, 120);

        CarDB db = new CarDB(MyApplication.getContext());
        db.open();
        Car car = db.getRecords("" + carId).myCars.get(0);
        db.close();
        assertEquals(1000, car.lowOdometer, 1e-9);
        assertEquals(1800, car.highOdometer, 1e-9);
        assertEquals(800, car.distanceTravel, 1e-9);
        assertEquals(130, car.totalFuelCost, 1e-9);
        assertEquals(120, car.totalServiceCost, 1e-9);
        assertEquals(250, car.totalCost, 1e-9);
        assertEquals(250 / 800.0, car.costPerDistance, 1e-9);
    }

    @Test
    public void deletingTheLastCarLeavesADefaultOne() {
        startMain();
        CarDB db = new CarDB(MyApplication.getContext());
        db.open();
        // Deleting the only car does not leave the table empty: a default "My Car" with "mi" as
        // its distance unit takes its place.
        db.deleteAll(new String[]{"" + MyApplication.getCar().id});
        List<Car> cars = db.getRecords(null).myCars;
        db.close();
        assertEquals(1, cars.size());
        assertEquals("My Car", cars.get(0).name);
        assertEquals("mi", cars.get(0).distanceUnit);
    }

    @Test
    public void updateRecordUnitKeepsCost() {
        startMain();
        Car car = MyApplication.getCar();
        TestUtil.fillUp(car.id, new Date(), 100, 10, 2, "F");
        // The new units are set only on the object returned by MyApplication.getCar() and are not
        // saved to the car table before updateRecordUnit converts this car's fill-ups.
        car.distanceUnit = "mi";
        car.volumeUnit = "gal(UK)";
        FuelLogDB db = new FuelLogDB(MyApplication.getContext());
        db.open();
        db.updateRecordUnit("" + car.id);
        FuelLog log = db.getRecords("" + car.id).fuelLog.get(0);
        db.close();
        // 100 km becomes about 62.137 mi and 10 litres about 2.2 UK gallons. The cost of 10 * 2 =
        // 20 is kept, and the price is recomputed as 20 / 2.2, about 9.09.
        assertEquals(62.137, log.odometer, 1e-3);
        assertEquals("mi", log.distanceUnit);
        assertEquals(2.2, log.fuel, 1e-3);
        assertEquals("gal(UK)", log.volumeUnit);
        assertEquals(20, log.cost, 1e-9);
        assertEquals(20 / log.fuel, log.price, 1e-9);
    }
}
