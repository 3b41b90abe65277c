/*
 * Reads and writes the car table of the app's SQLite database and summarises each car's costs and
 * odometer range from its fuel, expense and service log tables. Callers must call open before any
 * query and close afterwards, because every query goes through the database field that open sets.
 * List results are attached to the shared car object from MyApplication rather than returned in a
 * new object. getAllExpenses opens the three log helpers one after another to fill that shared
 * object's log lists.
 */
package com.telderix.mobile.mycarlog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telderix.mobile.mycarlog.MyApplication;
import com.telderix.mobile.mycarlog.domain.Car;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CarDB {
    private static final String TAG = CarDB.class.getName();
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;

    private static NumberFormat distanceFormatter = new DecimalFormat("####0.0");
    private static NumberFormat volumeFormatter = new DecimalFormat("####0.000");
    private static NumberFormat valueFormatter = new DecimalFormat("####0.00");
    private static NumberFormat priceFormatter = new DecimalFormat("####0.000");

    public CarDB(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Deletes the cars whose ids are in args, together with their expense, fuel and service logs
     * and their service schedules. All of this runs in one transaction, so a failure partway
     * through rolls back every delete. args must hold at least one id, because the placeholder
     * list is sized from args.length - 1.
     */
    public void deleteAll(String[] args) {
        database.beginTransaction();
        try {
            String whereClause;
            // Builds one placeholder per id: three ids give new char[2], which becomes "?,?," and
            // then "?,?,?". Casting the id to text lets the string arguments match it.
            whereClause = "CAST(_ID AS TEXT) IN (" + new String(new char[args.length - 1]).replace("\0", "?,") + "?)";
            database.delete("car", whereClause, args);            // delete all cars
            // The child tables key on CAR_ID, so the same placeholder list and arguments are
            // reused with that column.
            whereClause = "CAST(CAR_ID AS TEXT) IN (" + new String(new char[args.length - 1]).replace("\0", "?,") + "?)";
            database.delete("expense_log", whereClause, args);    // delete all expense_log
            database.delete("fuel_log", whereClause, args);       // delete all fuel_log
            database.delete("service_log", whereClause, args);    // delete all service_log
            database.delete("service", whereClause, args);        // delete all service schedule

            // If the deletion leaves no car at all, a default car with mile and gallon units is
            // inserted in the same transaction, so this method never leaves the car table empty.
            Cursor c = database.rawQuery("select count(*) from car", null);
            while (c.moveToNext()) {
                if (c.getInt(0) == 0) {     // if there is no car record, create one
                    ContentValues values = new ContentValues();
                    values.put("name", "My Car");
                    values.put("distance_unit", "mi");
                    values.put("volume_unit", "gal");
                    values.put("mpg_unit", "mpg");
                    database.insertOrThrow("car", null, values);
                }
            }
            c.close();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Loads one car when carId is given, or every car when it is null. Correlated subqueries give
     * each car its total costs from the three log tables, and only odometer readings above zero
     * count toward the minimum and maximum. The list is stored on the shared application car, and
     * that same object is returned.
     */
    public Car getRecords(String carId) {
        Car multipleCar = MyApplication.getCar();
        List<Car> carList = new ArrayList<Car>();
        String query = "select c.*, " +
                "(select sum(f.cost) from fuel_log f where f.car_id = c._id) fuel, " +
                "(select sum(e.cost) from expense_log e where e.car_id = c._id) exp, " +
                "(select sum(s.cost) from service_log s where s.car_id = c._id) svr, " +
                "(select min(f.odometer) from fuel_log f where f.car_id = c._id and f.odometer > 0) min_odo_1, " +
                "(select max(f.odometer) from fuel_log f where f.car_id = c._id and f.odometer > 0) max_odo_1, " +
                "(select min(s.odometer) from service_log s where s.car_id = c._id and s.odometer > 0) min_odo_2, " +
                "(select max(s.odometer) from service_log s where s.car_id = c._id and s.odometer > 0) max_odo_2 ";
        query += carId == null ? " from car c" : " from car c where c._id = ?";
        // The argument array is null when carId is null, because the query then has no
        // placeholder.
        Cursor cursor = database.rawQuery(query, carId == null ? null : new String[]{carId});
        while (cursor.moveToNext()) carList.add(getData(cursor));
        cursor.close();
        multipleCar.myCars = carList;
        return multipleCar;
    }

    /**
     * Reads the single car row for carId. This query has no fuel column, so getData leaves the
     * cost and odometer summary fields unset.
     */
    public Car getRecord(String carId) {
        Log.d(TAG, "retrieving data from car table. id=" + carId);
        Cursor cursor = database.rawQuery("select * from car c where _id = ?", new String[]{carId});
        cursor.moveToNext();
        Car car = getData(cursor);
        cursor.close();
        return car;
    }

    /**
     * Loads the fuel, expense and service logs of a car through their own helpers, each opened and
     * closed here, and copies each list onto the shared application car. The returned object is
     * the one handed back by the service-log helper.
     */
    public Car getAllExpenses(String carId) {
        Car allExpenses = MyApplication.getCar();

        FuelLogDB fuelLogDB = new FuelLogDB(MyApplication.getContext());
        fuelLogDB.open();
        Car multipleCar = fuelLogDB.getRecords(carId);
        fuelLogDB.close();
        allExpenses.fuelLog = multipleCar.fuelLog;

        ExpenseLogDB expenseLogDB = new ExpenseLogDB(MyApplication.getContext());
        expenseLogDB.open();
        multipleCar = expenseLogDB.getRecords(carId);
        expenseLogDB.close();
        allExpenses.expenseLogs = multipleCar.expenseLogs;

        ServiceLogDB serviceLogDB = new ServiceLogDB(MyApplication.getContext());
        serviceLogDB.open();
        multipleCar = serviceLogDB.getRecords(carId);
        serviceLogDB.close();
        allExpenses.serviceLogs = multipleCar.serviceLogs;

        return multipleCar;
    }

    /**
     * Saves a car by trying an update by id first. When no row matches, it inserts a new car and
     * seeds that car's service schedule.
     */
    public void createUpdateRecord(Car car) {
        ContentValues values = new ContentValues();
        values.put("name", car.name);
        values.put("make", car.make);
        values.put("model", car.model);
        values.put("year", car.year);
        values.put("registration_no", car.registrationNo);
        values.put("vin", car.vin);
        values.put("insurance", car.insurance);
        values.put("tire_size", car.tireSize);
        values.put("tire_pressure", car.tirePressure);
        values.put("note", car.note);
        values.put("distance_unit", car.distanceUnit);
        values.put("volume_unit", car.volumeUnit);
        values.put("mpg_unit", car.mpgUnit);

        int ret = database.update("car", values, "_id=" + car.id, null);
        if (ret == 0) {
            // insertOrThrow raises an exception on failure, so the schedule rows below are only
            // written once a car row and its id exist.
            long rowId = database.insertOrThrow("car", null, values);

            // insert default service schedule records
            ContentValues serviceValues = new ContentValues();
            serviceValues.put("car_id", rowId);
            serviceValues.put("name", "Engine Oil");
            serviceValues.put("after_n_mileage", 5000);
            serviceValues.put("after_n_months", 3);
            database.insert("service", null, serviceValues);

            serviceValues.put("car_id", rowId);
            serviceValues.put("name", "Oil Filter");
            serviceValues.put("after_n_mileage", 5000);
            serviceValues.put("after_n_months", 3);
            database.insert("service", null, serviceValues);

            serviceValues.put("car_id", rowId);
            serviceValues.put("name", "Air Filter");
            serviceValues.put("after_n_mileage", 10000);
            serviceValues.put("after_n_months", 6);
            database.insert("service", null, serviceValues);
        }
    }

    /**
     * Maps the current cursor row to a new Car; a null cursor gives an empty Car.
     */
    private Car getData(Cursor cursor) {
        Car car = new Car();
        if (cursor != null) {
            car.id = cursor.getLong(cursor.getColumnIndex("_id"));
            car.name = cursor.getString(cursor.getColumnIndex("name"));
            car.make = cursor.getString(cursor.getColumnIndex("make"));
            car.model = cursor.getString(cursor.getColumnIndex("model"));
            car.year = cursor.getString(cursor.getColumnIndex("year"));
            car.registrationNo = cursor.getString(cursor.getColumnIndex("registration_no"));
            car.vin = cursor.getString(cursor.getColumnIndex("vin"));
            car.insurance = cursor.getString(cursor.getColumnIndex("insurance"));
            car.tireSize = cursor.getString(cursor.getColumnIndex("tire_size"));
            car.tirePressure = cursor.getString(cursor.getColumnIndex("tire_pressure"));
            car.note = cursor.getString(cursor.getColumnIndex("note"));
            car.distanceUnit = cursor.getString(cursor.getColumnIndex("distance_unit"));
            car.volumeUnit = cursor.getString(cursor.getColumnIndex("volume_unit"));
            car.mpgUnit = cursor.getString(cursor.getColumnIndex("mpg_unit"));
            // Only the getRecords query has a fuel column, so the summary fields are filled just
            // for rows read by that query.
            if (cursor.getColumnIndex("fuel") > -1) {   // only for multiple car
                double minFuelOdo = cursor.getDouble(cursor.getColumnIndex("min_odo_1"));
                double minServiceOdo = cursor.getDouble(cursor.getColumnIndex("min_odo_2"));
                double maxFuelOdo = cursor.getDouble(cursor.getColumnIndex("max_odo_1"));
                double maxServiceOdo = cursor.getDouble(cursor.getColumnIndex("max_odo_2"));
                Log.d(TAG, "odo=" + minFuelOdo + "-" + minServiceOdo + " max=" + maxFuelOdo + "-" + maxServiceOdo );
                // Takes the smaller minimum when both logs have readings and the larger one
                // otherwise, which picks whichever is non-zero: fuel 12000 with service 0 gives
                // 12000, while 12000 and 11500 give 11500.
                car.lowOdometer = minFuelOdo > 0 && minServiceOdo > 0 ? Math.min(minFuelOdo, minServiceOdo) : Math.max(minFuelOdo, minServiceOdo);
                car.highOdometer = Math.max(maxFuelOdo, maxServiceOdo);
                car.distanceTravel = car.highOdometer - car.lowOdometer;
                Log.d(TAG, "low odo=" + car.lowOdometer + " max=" + car.highOdometer + " dist=" + car.distanceTravel );
                car.totalFuelCost = cursor.getDouble(cursor.getColumnIndex("fuel"));
                car.totalExpenseCost = cursor.getDouble(cursor.getColumnIndex("exp"));
                car.totalServiceCost = cursor.getDouble(cursor.getColumnIndex("svr"));
                car.totalCost = car.totalFuelCost + car.totalExpenseCost + car.totalServiceCost;
                // Requiring a positive distance avoids dividing by zero. With a cost of 600 over
                // 2000 distance units, costPerDistance is 0.3; otherwise the field keeps its
                // default.
                if (car.distanceTravel > 0) car.costPerDistance = car.totalCost / car.distanceTravel;
            }
        }
        return car;
    }
}
