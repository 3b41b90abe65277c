/*
 * Manages the service table, the per-car service items with their mileage and month intervals,
 * through a database opened in open(). getRecords joins each service with its latest log date and
 * highest logged odometer, and getData turns those into the next due date and odometer. deleteAll
 * removes services together with their logs in one transaction. copyServiceItems duplicates a
 * car's items by relying on createUpdateRecord's update-or-insert.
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
import com.telderix.mobile.mycarlog.domain.Services;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class ServicesDB {
	private static final String TAG = ServicesDB.class.getName();

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;

	public ServicesDB(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public void delete(String id) {
		Log.d(TAG, "delete service item id=" + id);

		String query = "delete from service where _id =?";
		String[] selectionArgs = { id };

		database.execSQL(query, selectionArgs);
	}

	// Delete the services with the given ids together with their service logs
	public void deleteAll(String[] whereArgs) {
		Log.d(TAG, "Deleting all service records");
		// Logs are deleted before their services inside one transaction. If either delete throws,
		// setTransactionSuccessful is skipped and endTransaction rolls both back. Each IN list
		// gets one ? per id, so at least one id is required.
		database.beginTransaction();
		try {

			database.delete(
					"service_log",
					"CAST(SERVICE_ID AS TEXT)"
							+ " IN ("
							+ new String(new char[whereArgs.length - 1])
									.replace("\0", "?,") + "?)", whereArgs);

			database.delete("service",
					"CAST(_ID AS TEXT) IN ("
							+ new String(new char[whereArgs.length - 1])
									.replace("\0", "?,") + "?)", whereArgs);

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public Services getRecord(String id) {
		Cursor cursor = database.rawQuery(
				"select * from service where _id =?", new String[] { id });
		cursor.moveToFirst();
		Services service = null;
		if (!cursor.isAfterLast()) {
			service = getData(cursor);
		}
		cursor.close();

		return service;
	}

	/**
	 * fetch service data for a given car
	 * 
	 * @param carId
	 */
	public Car getRecords(String carId) {
		Services service;
		Car car = MyApplication.getCar();
		List<Services> services = new ArrayList<Services>();

		ServiceLogDB serviceLogDB = new ServiceLogDB(MyApplication.getContext());
		serviceLogDB.open();

		// For each service_id the subquery takes the latest service_date and the highest odometer
		// across service_log. The left join keeps services that have no logs, with lservice and
		// lodometer null.
		Cursor cursor = database
				.rawQuery(
						"select * from service s left join (select service_id, max(service_date) lservice, max(odometer) lodometer from service_log group by service_id) l  on s._id = l.service_id where s.car_id = ? ",
						new String[] { carId });

		while (cursor.moveToNext()) {
			service = getData(cursor);
			services.add(service);
		}
		cursor.close();
		serviceLogDB.close();

		car.services = services;

		return car;
	}

	/**
	 * Create or update service record
	 * 
	 * @param record
	 */
	public void createUpdateRecord(Services record) {
		ContentValues values = new ContentValues();

		values.put("car_id", record.carId);
		values.put("name", record.name);
		values.put("after_n_mileage", record.afterXmileage);
		values.put("after_n_months", record.afterXmonths);
		values.put("note", record.note);

		// When no row has this _id the update count is 0 and a new row is inserted instead.
		int upStatus = database.update("service", values,
				"_id=" + record.id, null);

		if (upStatus == 0) {
			database.insert("service", null, values);
		}
	}

	/**
	 * Copy service items from one car to another
	 * @param fromCarId
	 * @param toCarId
	 */
	public void copyServiceItems(String fromCarId, String toCarId) {
		List<Services> services = new ArrayList<Services>();
		// All source rows are read and the cursor closed before any insert starts.
		Cursor cursor = database.rawQuery(
				"select * from service s where s.car_id = ? ",
				new String[] { fromCarId });
		while (cursor.moveToNext()) {
			services.add(getData(cursor));
		}
		cursor.close();
		
		database.beginTransaction();
		try {
			//copy from car X to car Y
			for (Services ser: services) {
				ser.carId = Long.parseLong(toCarId);
				// Id -1 makes createUpdateRecord's update match no row, so each item is inserted
				// as a new row for toCarId. The whole copy commits or rolls back as one
				// transaction.
				ser.id = -1L;
				createUpdateRecord(ser);
			}

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * extract the data
	 * 
	 * @param cursor
	 */
	private Services getData(Cursor cursor) {
		Services record = new Services();
		if (cursor != null) {
			record.id = cursor.getLong(cursor
					.getColumnIndex("_id"));
			record.name = cursor.getString(cursor
					.getColumnIndex("name"));
			record.note = cursor.getString(cursor
					.getColumnIndex("note"));
			record.lastOdometer = cursor.getLong(cursor
					.getColumnIndex("last_odometer"));
			record.afterXmileage = cursor
					.getInt(cursor
							.getColumnIndex("after_n_mileage"));
			record.afterXmonths = cursor
					.getInt(cursor
							.getColumnIndex("after_n_months"));

			int idx = cursor.getColumnIndex("lservice");
			// A last service date is set only when lservice reads above zero. The next due date
			// adds the month interval: last service on 15 Jan with afterXmonths 6 gives 15 Jul.
			if (idx > 0 && (cursor.getLong(idx) > 0)) {
				record.lastServiceDate = new Date(cursor.getLong(idx));
				if (record.lastServiceDate != null
						&& record.afterXmonths > 0) {
					record.nextServiceDate = new DateTime(
							record.lastServiceDate).plusMonths(
							record.afterXmonths).toDate();
				}
			}

			idx = cursor.getColumnIndex("lodometer");
			// Overrides the last_odometer read above when the joined column is present; lodometer
			// 30000 with afterXmileage 5000 makes nextOdometer 35000.
			if (idx > 0) {
				record.lastOdometer = cursor.getDouble(idx);
				if (record.lastOdometer > 0 && record.afterXmileage > 0) {
					record.nextOdometer = record.lastOdometer
							+ record.afterXmileage;
				}
			}
		}

		return record;
	}

}
