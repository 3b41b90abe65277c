/*
 * Manages the expense table of named expense types: listing, loading, saving and deleting rows by
 * id. open must be called before any other method and close afterwards. getRecords attaches the
 * full list to the shared application car rather than returning a new object.
 */
package com.telderix.mobile.mycarlog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telderix.mobile.mycarlog.MyApplication;
import com.telderix.mobile.mycarlog.domain.Car;
import com.telderix.mobile.mycarlog.domain.ExpenseItem;

import java.util.ArrayList;
import java.util.List;

public class ExpenseItemDB {
    private static final String TAG = ExpenseItemDB.class.getName();
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;

    public ExpenseItemDB(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Deletes one expense type by id. Log entries that point to it are not touched here, and
     * ExpenseLogDB.getRecords then leaves them out through its join.
     */
    public void delete(String expenseId) {
        database.execSQL("delete from expense where _id =?", new String[]{expenseId});
    }

    /**
     * args must hold at least one id. Three ids give the placeholder list "?,?,?", which is
     * compared against the id cast to text.
     */
    public void deleteAll(String[] args) {
        String whereClause = "CAST(_ID AS TEXT) IN (" + new String(new char[args.length - 1]).replace("\0", "?,") + "?)";
        database.delete("expense", whereClause, args);
    }

    /**
     * Each entry joins the row's first column and the name with a pipe, for example "4|Parking",
     * for callers to split.
     */
    public List<String> getExpenses() {
        List<String> expenseList = new ArrayList<String>();
        Cursor cursor = database.rawQuery("select * from expense ", null);
        while (cursor.moveToNext()) expenseList.add(cursor.getString(0) + "|" + cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();
        return expenseList;
    }

    /**
     * Returns null when no row has the given id.
     */
    public ExpenseItem getRecord(String expenseId) {
        ExpenseItem myExpense = null;
        Cursor cursor = database.rawQuery("select * from expense where _id =?", new String[]{expenseId});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) myExpense = getData(cursor);
        cursor.close();
        return myExpense;
    }

    /**
     * Loads every row of the expense table into a list, stores it on the shared application car
     * and returns that car.
     */
    public Car getRecords(String carId) {
        ExpenseItem data = new ExpenseItem();
        Car car = MyApplication.getCar();
        List<ExpenseItem> model = new ArrayList<ExpenseItem>();
        Cursor cursor = database.rawQuery("select * from expense ", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            data = getData(cursor);
            model.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        car.expenses = model;
        return car;
    }

    public void createUpdateRecord(ExpenseItem data) {
        ContentValues values = new ContentValues();
        values.put("name", data.name);
        // Updates first; if no row matched the id, inserts a new row with the name so that the
        // database assigns the id.
        int ret = database.update("expense", values, "_id=" + data.id, null);
        if (ret == 0) database.insert("expense", null, values);
    }

    private ExpenseItem getData(Cursor cursor) {
        ExpenseItem data = new ExpenseItem();
        if (cursor != null) {
            data.id = cursor.getLong(cursor.getColumnIndex("_id"));
            data.name = cursor.getString(cursor.getColumnIndex("name"));
        }
        return data;
    }
}
