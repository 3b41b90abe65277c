/*
 * Reads and writes service_log rows through the database set by open(), which must run before any
 * other method and be paired with close(). Each query turns cursor rows into ServiceLog objects
 * with getData. getRecords walks the rows in service-then-date order, works out the distance and
 * time since the previous log of the same service, and sums the costs. It then sorts the list
 * newest first and stores it on the Car returned by MyApplication.getCar(). createUpdateRecord
 * updates by id and inserts when no row matched.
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
import com.telderix.mobile.mycarlog.domain.ServiceLog;
import com.telderix.mobile.mycarlog.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class ServiceLogDB {
	private static final String TAG = ServiceLogDB.class.getName();

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private Context context;

	public ServiceLogDB(Context context) {
		dbHelper = new MySQLiteHelper(context);
		this.context = context;
	}

	/**
	 * Sets the database field every query and write uses; until this runs it is null and those
	 * calls throw NullPointerException.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public void delete(String id) {
		String query = "delete from service_log where _id =?";
		String[] selectionArgs = { id };

		database.execSQL(query, selectionArgs);
	}

	// Delete the service log rows with the given ids
	public void deleteAll(String[] whereArgs) {
		// Builds one placeholder per id: for three ids, new char[2] becomes "?,?," and the closing
		// "?)" gives IN (?,?,?). An empty array makes new char[-1] throw. Casting _id to text lets
		// the string arguments match the stored ids.
		database.delete("service_log",
				"CAST(_ID AS TEXT) IN ("
						+ new String(new char[whereArgs.length - 1])
								.replace("\0", "?,") + "?)", whereArgs);
	}

	/**
	 * Get the last recorded service log for a specific service
	 * 
	 * @param carId
	 * @param serviceId
	 */
	public ServiceLog getLastRecord(String carId, String serviceId) {
		ServiceLog record = null;
		Cursor cursor = null;
		try {

			// Only the first row is read, so descending service_date yields the most recent log.
			// No match, or any exception (which is logged), leaves the result null.
			cursor = database
					.rawQuery(
							"select * from service_log where car_id = ? and service_id =? order by service_date desc",
							new String[] { carId, serviceId });
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				record = getData(cursor);
			}

		} catch (Exception e) {
			Log.e(TAG, "err:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return record;
	}

	public ServiceLog getRecord(String id) {
		// The inner join with service also fills serviceName; a log whose service_id has no
		// service row is not found and null is returned.
		Cursor cursor = database
				.rawQuery(
						"select l.*, s.name from service_log l, service s where l._id =? and l.service_id = s._id",
						new String[] { id });
		cursor.moveToFirst();
		ServiceLog serviceLog = null;
		if (!cursor.isAfterLast()) {
			serviceLog = getData(cursor);
		}
		cursor.close();

		return serviceLog;
	}

	/**
	 * fetch service log data for a given car
	 * 
	 * @param carId
	 */
	public Car getRecords(String carId) {
		return getRecords(carId, null);
	}

	/**
	 * fetch service log data for a given car by service type
	 * 
	 * @param carId
	 * @param serviceId
	 *            - null means all service types
	 */
	public Car getRecords(String carId, String serviceId) {
		MyDB mydb = new MyDB(context);
		mydb.open();
		mydb.getOdometerEntries(carId);
		mydb.close();

		ServiceLog record;
		Car car = MyApplication.getCar();
		List<ServiceLog> records = new ArrayList<ServiceLog>();

		double lastOdometer = 0;
		Date lastEntryDate = new DateTime().toDate();
		// Starts at -1 so the first row normally matches no previous service and leaves the afterN
		// fields null; lastOdometer and lastEntryDate are read only after a match.
		long lastServiceId = -1;
		double totalServiceCost = 0;
		Cursor cursor;
		// Ordering by service_id, then date, puts each service's logs next to each other in time
		// order, which the delta step below relies on.
		if (serviceId == null) {
			cursor = database
					.rawQuery(
							"select l.*, s.name from service_log l, service s where l.car_id = ? and l.service_id = s._id "
									+ "order by l.service_id, l.service_date",
							new String[] { carId });
		} else {
			cursor = database
					.rawQuery(
							"select l.*, s.name from service_log l, service s where l.car_id = ? and l.service_id=? and l.service_id = s._id "
									+ "order by l.service_date",
							new String[] { carId, serviceId });
		}

		while (cursor.moveToNext()) {
			record = getData(cursor);

			totalServiceCost += record.cost;

			// Same service as the previous row: oil changes at 10000 and 15000 give afterNdistance
			// formatted from 5000, and afterNperiod comes from the Period between the two dates.
			if (record.serviceId == lastServiceId) {
				record.afterNdistance = Utils.distanceFormatter
						.format(record.odometer - lastOdometer);
				Period p = new Period(new DateTime(lastEntryDate),
						new DateTime(record.entryDate));
				record.afterNperiod = Utils.getDaysDifference(p);
			}

			records.add(record);

			lastOdometer = record.odometer;
			lastServiceId = record.serviceId;
			lastEntryDate = new DateTime(record.entryDate).toDate();
		}
		cursor.close();

		// Sorting happens only after the deltas are computed, because they depend on the
		// service-then-date order.
		car.serviceLogs = sortData(records);
		car.totalServiceCost = totalServiceCost;
		return car;
	}

	/**
	 * Create or update service record
	 * 
	 * @param record
	 */
	public void createUpdateRecord(ServiceLog record) {
		ContentValues values = new ContentValues();

		values.put("car_id", record.carId);
		values.put("service_id", record.serviceId);
		values.put("service_date", record.entryDate.getTime());
		values.put("entry_year",
				new DateTime(record.entryDate).getYear());
		values.put("entry_month",
				new DateTime(record.entryDate).getMonthOfYear());
		values.put("odometer", record.odometer);
		values.put("service_center", record.serviceCenter);
		values.put("cost", record.cost);
		values.put("note", record.note);

		// The id goes only into the where clause, not into values, so an update keeps it and an
		// insert leaves _id to the database. An id matching no row, such as -1, updates 0 rows and
		// falls through to insert.
		int upStatus = database.update("service_log",
				values, "_id=" + record.id, null);

		if (upStatus == 0) {
			database.insert("service_log", null, values);
		}
	}

	/**
	 * extract the data
	 * 
	 * @param cursor
	 */
	private ServiceLog getData(Cursor cursor) {
		ServiceLog record = new ServiceLog();
		if (cursor != null) {
			record.id = cursor.getLong(cursor
					.getColumnIndex("_id"));
			record.carId = cursor.getLong(cursor
					.getColumnIndex("car_id"));
			record.serviceId = cursor.getLong(cursor
					.getColumnIndex("service_id"));
			record.entryDate = new Date(cursor.getLong(cursor
					.getColumnIndex("service_date")));
			record.entryYear = cursor.getInt(cursor
					.getColumnIndex("entry_year"));
			record.entryMonth = cursor.getInt(cursor
					.getColumnIndex("entry_month"));
			record.odometer = cursor.getDouble(cursor
					.getColumnIndex("odometer"));
			record.cost = cursor.getDouble(cursor
					.getColumnIndex("cost"));
			record.serviceCenter = cursor.getString(cursor
					.getColumnIndex("service_center"));
			record.note = cursor.getString(cursor
					.getColumnIndex("note"));

			// name exists only in the joined queries; in getLastRecord's select * it is absent,
			// getColumnIndex returns -1 and serviceName stays null.
			int idx = cursor.getColumnIndex("name");
			if (idx > 0) {
				record.serviceName = cursor.getString(idx);
			}
		}

		return record;
	}

	/**
	 * Sort the data, newest entry first
	 * 
	 * @param records
	 */
	private List<ServiceLog> sortData(List<ServiceLog> records) {
		Collections.sort(records, new Comparator<ServiceLog>() {
			@Override
			public int compare(ServiceLog m1, ServiceLog m2) {
				// Arguments are swapped against natural order, so later entryDate values come
				// first.
				return m2.entryDate.compareTo(m1.entryDate);
			}
		});

		return records;
	}

}
