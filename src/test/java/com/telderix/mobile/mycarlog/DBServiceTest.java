/*
 * Tests DBService, which reads a type under PARAM and record or car ids under KEY, performs the
 * matching delete or copy, and reports back through the PendingIntent stored under RESULT. run
 * builds that intent, handles it synchronously and returns the newest broadcast the application
 * sent. The small helpers read each table back for car "1". The data relies on the defaults these
 * tests show: five expense items, and three service items for each car.
 */
package com.telderix.mobile.mycarlog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.telderix.mobile.mycarlog.db.CarDB;
import com.telderix.mobile.mycarlog.db.ExpenseItemDB;
import com.telderix.mobile.mycarlog.db.ExpenseLogDB;
import com.telderix.mobile.mycarlog.db.FuelLogDB;
import com.telderix.mobile.mycarlog.db.ServiceLogDB;
import com.telderix.mobile.mycarlog.db.ServicesDB;
import com.telderix.mobile.mycarlog.domain.Car;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBServiceTest {

    /**
     * This is the default car's id; the tests assume the first car holds id 1.
     */
    private static final String CAR = "1";

    /**
     * Starts DBService with the type and keys, and returns the reply it sent to the "result"
     * PendingIntent
     */
    private static Intent run(String type, String... keys) {
        // The reply is a broadcast with the "reply" action. FLAG_MUTABLE lets the service fill in
        // its RESULT extra when it sends the PendingIntent.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DBService.class);
        intent.putExtra(DBService.PARAM, type);
        intent.putExtra(DBService.KEY, keys);
        intent.putExtra(DBService.RESULT, PendingIntent.getBroadcast(app, 0, new Intent("reply"), PendingIntent.FLAG_MUTABLE));
        // handleIntent runs the service's work on the test thread, so the changes and the reply
        // are complete when it returns.
        Robolectric.buildIntentService(DBService.class, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Takes the newest broadcast, which is the reply to this run.
        return sent.get(sent.size() - 1);
    }

    /**
     * Adds one fill-up, one service log on service item 2 and one expense on item 1, all for car
     * 1.
     */
    private static void logs() {
        TestUtil.fillUp(1, new Date(), 1000, 40, 1.5, "F");
        TestUtil.serviceLog(1, 2, new Date(), 1000, 45);
        TestUtil.expense(1, 1, new Date(), 5);
    }

    private static Car fuel() {
        FuelLogDB db = new FuelLogDB(MyApplication.getContext());
        db.open();
        Car car = db.getRecords(CAR);
        db.close();
        return car;
    }

    private static Car serviceLogs() {
        ServiceLogDB db = new ServiceLogDB(MyApplication.getContext());
        db.open();
        Car car = db.getRecords(CAR);
        db.close();
        return car;
    }

    private static Car services(String carId) {
        ServicesDB db = new ServicesDB(MyApplication.getContext());
        db.open();
        Car car = db.getRecords(carId);
        db.close();
        return car;
    }

    private static Car expenses() {
        ExpenseLogDB db = new ExpenseLogDB(MyApplication.getContext());
        db.open();
        Car car = db.getRecords(CAR);
        db.close();
        return car;
    }

    private static int expenseItems() {
        ExpenseItemDB db = new ExpenseItemDB(MyApplication.getContext());
        db.open();
        int count = db.getExpenses().size();
        db.close();
        return count;
    }

    @Test
    public void deletesEachKindAndReplies() {
        logs();
        // Each kind is deleted by a record id read back from its table first. The reply carries an
        // empty string under RESULT.
        Intent reply = run(DBService.FUEL, "" + fuel().fuelLog.get(0).id);
        assertEquals("", reply.getStringExtra(DBService.RESULT));
        assertEquals(0, fuel().fuelLog.size());

        run(DBService.SERVICE_LOG, "" + serviceLogs().serviceLogs.get(0).id);
        assertEquals(0, serviceLogs().serviceLogs.size());

        run(DBService.EXPENSES, "" + expenses().expenseLogs.get(0).id);
        assertEquals(0, expenses().expenseLogs.size());

        // Deleting expense items 4 and 5 leaves 3 of the 5 defaults.
        run(DBService.EXPENSE_ITEM, "4", "5");
        assertEquals(3, expenseItems());

        // logs runs again because the earlier deletes removed its records. Deleting service items
        // 2 and 3 leaves one item and also removes the service log that used item 2.
        logs();
        run(DBService.SERVICES, "2", "3");
        assertEquals(1, services(CAR).services.size());
        assertEquals(0, serviceLogs().serviceLogs.size());

        // Deleting the car also removes its fuel logs, expenses and service items.
        run(DBService.CAR, CAR);
        assertEquals(0, fuel().fuelLog.size());
        assertEquals(0, expenses().expenseLogs.size());
        assertEquals(0, services(CAR).services.size());
    }

    @Test
    public void copiesServiceItemsToAnotherCar() {
        // The van is inserted with id -1 and must receive id 2, which the queries for "2" rely on.
        // It starts with three service items.
        Car van = new Car();
        van.id = -1;
        van.name = "Van";
        CarDB cars = new CarDB(MyApplication.getContext());
        cars.open();
        cars.createUpdateRecord(van);
        cars.close();
        assertEquals(3, services("2").services.size());

        // The keys are the source car, then the target. The target keeps its three items and gains
        // copies of car 1's three, six in all. The first copy is Engine Oil with afterXmileage
        // 5000, and the source keeps its three.
        Intent reply = run(DBService.COPY_SERVICES, CAR, "2");
        assertEquals("", reply.getStringExtra(DBService.RESULT));
        List<com.telderix.mobile.mycarlog.domain.Services> copied = services("2").services;
        assertEquals(6, copied.size());
        assertEquals("Engine Oil", copied.get(3).name);
        assertEquals(5000, (int) copied.get(3).afterXmileage);
        assertEquals(3, services(CAR).services.size());
    }

    @Test
    public void repliesAlsoWhenTheWorkFails() {
        // copy needs two car ids
        Intent reply = run(DBService.COPY_SERVICES, CAR);
        // With a single key nothing is copied, yet the reply is still sent with an empty RESULT.
        assertEquals("", reply.getStringExtra(DBService.RESULT));
        assertEquals(3, services(CAR).services.size());
    }
}
