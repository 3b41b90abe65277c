/*
 * Stores and loads dated expense entries for a car, each linked to an expense type through
 * expense_id. getRecords joins the expense table to get the type name and sums the costs while
 * reading. It places both the list and the total on the shared application car. open must be
 * called before any other method and close afterwards.
 */
package com.telderix.mobile.mycarlog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telderix.mobile.mycarlog.MyApplication;
import com.telderix.mobile.mycarlog.domain.Car;
import com.telderix.mobile.mycarlog.domain.ExpenseLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class ExpenseLogDB {
    private static final String TAG = ExpenseLogDB.class.getName();
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;

    public ExpenseLogDB(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Removes the single entry with this id.
     */
    public void delete(String id) {
        database.execSQL("delete from expense_log where _id =?", new String[]{id});
    }

    /**
     * The delete runs in a transaction, and args must hold at least one id; two ids give the
     * placeholder list "?,?".
     */
    public void deleteAll(String[] args) {
        database.beginTransaction();
        try {
            String whereClause = "CAST(_ID AS TEXT) IN (" + new String(new char[args.length - 1]).replace("\0", "?,") + "?)";
            database.delete("expense_log", whereClause, args);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns null when no entry has the given id.
     */
    public ExpenseLog getRecord(String id) {
        ExpenseLog data = null;
        Cursor cursor = database.rawQuery("select * from expense_log where _id =?", new String[]{id});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) data = getData(cursor);
        cursor.close();
        return data;
    }

    public Car getRecords(String carId) {
        ExpenseLog data = new ExpenseLog();
        Car car = MyApplication.getCar();
        List<ExpenseLog> model = new ArrayList<ExpenseLog>();
        // Only entries whose expense_id matches an expense row are returned. They come newest date
        // first, and among entries with the same date the higher id comes first.
        Cursor cursor = database.rawQuery("select l.*, e.name from expense_log l, expense e where l.car_id = ? and l.expense_id = e._id " +
                "order by l.expense_date desc, l._id desc", new String[]{carId});
        double totalcost = 0;
        while (cursor.moveToNext()) {
            data = getData(cursor);
            // The total grows as rows are read, so it covers exactly the entries in the list:
            // costs of 20.5 and 40 give a totalExpenseCost of 60.5.
            totalcost += data.cost;
            model.add(data);
        }
        cursor.close();
        car.expenseLogs = model;
        car.totalExpenseCost = totalcost;
        return car;
    }

    public void createUpdateRecord(ExpenseLog data) {
        ContentValues values = new ContentValues();
        values.put("car_id", data.carId);
        values.put("expense_id", data.expenseId);
        // The date is stored as epoch milliseconds, and getData rebuilds a Date from the same
        // value.
        values.put("expense_date", data.expenseDate.getTime());
        // Year and month are also stored in their own columns. Joda months run from 1 to 12, so a
        // March entry gets entry_month 3.
        values.put("entry_year", new DateTime(data.expenseDate).getYear());
        values.put("entry_month", new DateTime(data.expenseDate).getMonthOfYear());
        values.put("cost", data.cost);
        values.put("odometer", data.odometer);
        values.put("note", data.note);
        values.put("name", data.name);

        // An id that matches no row leads to an insert, and the database assigns the new id.
        int ret = database.update("expense_log", values, "_id=" + data.id, null);
        if (ret == 0) database.insert("expense_log", null, values);
    }

    /**
     * Maps the current row to a new ExpenseLog; a null cursor gives an empty one.
     */
    private ExpenseLog getData(Cursor cursor) {
        ExpenseLog data = new ExpenseLog();
        if (cursor != null) {
            data.id = cursor.getLong(cursor.getColumnIndex("_id"));
            data.carId = cursor.getLong(cursor.getColumnIndex("car_id"));
            data.expenseId = cursor.getLong(cursor.getColumnIndex("expense_id"));
            data.expenseDate = new Date(cursor.getLong(cursor.getColumnIndex("expense_date")));
            data.entryYear = cursor.getInt(cursor.getColumnIndex("entry_year"));
            data.entryMonth = cursor.getInt(cursor.getColumnIndex("entry_month"));
            data.cost = cursor.getDouble(cursor.getColumnIndex("cost"));
            data.odometer = cursor.getDouble(cursor.getColumnIndex("odometer"));
            data.name = cursor.getString(cursor.getColumnIndex("name"));
            data.note = cursor.getString(cursor.getColumnIndex("note"));
        }
        return data;
    }
}
