/*
 * Stores fuel fill-ups for cars in the SQLite table fuel_log, reads them back, and works out fuel
 * efficiency between full fills. open() must run before any other call, because every query uses
 * the database field that it sets, and close() releases the helper. getRecords reads one car's
 * rows in ascending odometer order and computes distance and efficiency in a single pass. It then
 * attaches the list, the total cost and the statistics to the application's current car and
 * re-sorts the list by largest odometer first. Both write paths store the entered values and also
 * their forms in miles and US gallons, which the efficiency pass reads.
 */
package com.telderix.mobile.mycarlog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telderix.mobile.mycarlog.MyApplication;
import com.telderix.mobile.mycarlog.domain.Car;
import com.telderix.mobile.mycarlog.domain.FuelLog;
import com.telderix.mobile.mycarlog.domain.FuelStat;
import com.telderix.mobile.mycarlog.util.UnitConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class FuelLogDB {
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	String measurementUnit;
	private static final String TAG = FuelLogDB.class.getName();
	/**
	 * Codes stored in fill_type; getRecords treats F and MF specially, and any other value only
	 * adds to the running span totals.
	 */
	private static final String FULL = "F";
	private static final String PARTIAL = "P";
	private static final String MISSED = "MF";
	private Context context;

	public FuelLogDB(Context context) {
		dbHelper = new MySQLiteHelper(context);
		this.context = context;
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public void delete(String logId) {
		String[] sql = new String[1];
		sql[0] = logId;
		database.execSQL("delete from fuel_log where _id =?", sql);
	}

	/**
	 * The placeholder list is made from logIds.length - 1 NUL characters, each replaced by "?,",
	 * plus a final "?", so three ids give "?,?,?". An empty array makes new char[-1] throw
	 * NegativeArraySizeException.
	 */
	public void deleteAll(String[] logIds) {
		database.delete(
				"fuel_log",
				"CAST(_ID AS TEXT) IN ("
						+ new String(new char[logIds.length - 1])
								.replace("\0", "?,") + "?)", logIds);
	}

	/**
	 * Returns null when no row has this id.
	 */
	public FuelLog getRecord(String logId) {
		Cursor cursor = database.rawQuery(
				"select * from fuel_log where _id =?", new String[] { logId });
		FuelLog log = null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			log = getData(cursor);
			// there will be maximum one record only
			break;
		}
		cursor.close();
		return log;
	}

	public Car getRecords(String carId) {
		MyDB db = new MyDB(context);
		db.open();
		db.getOdometerEntries(carId); 
		db.close();
		// The unit and the returned Car both come from MyApplication.getCar(), not from carId, so
		// that car should be the one whose rows are queried.
		measurementUnit = MyApplication.getCar().mpgUnit;
		String sql = "select * from fuel_log where car_id = ? "
				+ "order by odometer, pump_date";
		FuelLog logRecord = new FuelLog();
		Car car = MyApplication.getCar();
		List<FuelLog> lstFuelLogs = new ArrayList<FuelLog>();
		double fuelCostPerCar = 0;
		Cursor cursor = database.rawQuery(sql, new String[] { carId });
		double totalGallons = 0;
		FuelLog previousLogRecord = null;
		FuelLog previousFullRecord = null;
		double totalMiles = 0;
		while (cursor.moveToNext()) {
			logRecord = getData(cursor);
			fuelCostPerCar = fuelCostPerCar + logRecord.cost;
			double distantTravel = 0;
			double milesTravel = 0;
			// The first row has no predecessor, so its distance stays 0 and its fuel is never
			// added to a span.
			if ((previousLogRecord != null)) {
				distantTravel = logRecord.odometer - previousLogRecord.odometer;
				milesTravel = logRecord.distanceInMiles
						- previousLogRecord.distanceInMiles;
				// Each later row's fuel is added, including the closing full fill, because that
				// fill replaces the fuel burned over the whole span.
				totalGallons = totalGallons + logRecord.fuelInGallons;
				totalMiles = totalMiles + milesTravel;
				// Rows are ordered by odometer, so an earlier date than the previous row's marks
				// an inconsistent entry.
				if (previousLogRecord.entryDate.after(logRecord.entryDate)) {
					logRecord.invalidDate = true;
				}
				logRecord.distantTravel = distantTravel;
			}
			// Worked case: full at 1000 mi, partial at 1150 with 4 gal, full at 1300 with 6 gal.
			// The totals become 300 mi and 10 gal, giving mpg 30. The reset then lets the block
			// below make this fill the start of the next span.
			if (FULL.equals(logRecord.fillType) && (previousFullRecord != null)
					&& FULL.equals(previousFullRecord.fillType)) {
				logRecord.mpg = calculateMPG(totalMiles, totalGallons);
				logRecord.userMpg = UnitConverter
						.convertToPreferEfficiencyMeasurement(logRecord.mpg,
								measurementUnit);
				totalGallons = 0;
				totalMiles = 0;
				previousFullRecord = null;
			}
			// A FULL with no earlier FULL starts the span, so its fuel and distance are not counted.
			if (FULL.equals(logRecord.fillType)) {
				if (previousFullRecord == null) {
					totalGallons = 0;
					totalMiles = 0;
				}
				previousFullRecord = logRecord;
			}
			// A missed fill discards the open span, so the next FULL starts a fresh span instead
			// of spanning the gap.
			if (MISSED.equals(logRecord.fillType)) {
				totalGallons = 0;
				totalMiles = 0;
				previousFullRecord = null;
			}

			lstFuelLogs.add(logRecord);
			previousLogRecord = logRecord;
		}
		cursor.close();
		FuelStat stat = new FuelStat();
		stat.gatherStat(lstFuelLogs);
		car.fuelLog = lstFuelLogs;
		car.totalFuelCost = fuelCostPerCar;
		car.fuelStat = stat;
		// Sorting happens after gatherStat, so the statistics see the ascending order used for the
		// calculation.
		car = sortRecord(car);
		return car;
	}

	private Car sortRecord(Car car) {
		// sort biggest odometer to smallest odometer
		Collections.sort(car.fuelLog, new Comparator<FuelLog>() {
			public int compare(FuelLog log1, FuelLog log2) {
				// Arguments are reversed to get descending odometer order.
				return Double.compare(log2.odometer, log1.odometer);
			}
		});
		return car;
	}

	public void createUpdateRecord(FuelLog record) {
		ContentValues values = new ContentValues();
		values.put("car_id", record.carId);
		values.put("pump_date", record.entryDate.getTime());
		// Year and month are derived through Joda DateTime in the default time zone and stored as
		// separate columns.
		values.put("entry_year", new DateTime(record.entryDate)
				.getYear());
		values.put("entry_month",
				new DateTime(record.entryDate).getMonthOfYear());
		values.put("odometer", record.odometer);
		values.put("fuel", record.fuel);
		values.put("price", record.price);
		values.put("cost", record.cost);
		values.put("fill_type", record.fillType);
		values.put("note", record.note);
		values.put("dist_unit", record.distanceUnit);
		values.put("vol_unit", record.volumeUnit);

		values.put(
				"odometer_miles",
				UnitConverter.convertToMiles(record.odometer,
						record.distanceUnit));
		values.put(
				"volume_gallons",
				UnitConverter.convertToGallonUS(record.fuel, record.volumeUnit));

		// Tries an update by id first and inserts only if no row matched, so a record whose id is
		// not in the table becomes a new row.
		int row = database.update("fuel_log", values,
				"_id=" + record.id, null);
		if (row == 0) {
			database.insertOrThrow("fuel_log", null, values);
		}
	}
	
	/**
	 * Rewrites each of the car's rows in the current car's units. Values are rebuilt from the
	 * stored mile and gallon columns, which stay unchanged, so repeated unit switches do not
	 * compound conversion error. Always returns null.
	 */
	public Car updateRecordUnit(String carId){
		String currentDistanceUnit = MyApplication.getCar().distanceUnit;
		String currentVolUnit = MyApplication.getCar().volumeUnit;
		String sql = "select * from fuel_log where car_id=?";
		Cursor cursor = database.rawQuery(sql, new String[]{carId});
		while(cursor.moveToNext()){
			FuelLog record = getData(cursor);
			if(!record.distanceUnit.equals(currentDistanceUnit)){
				record.distanceUnit = currentDistanceUnit;
				record.odometer = UnitConverter.convertToPreferDistantUnit(record.distanceInMiles, currentDistanceUnit);
			}
			if(!record.volumeUnit.equals(currentVolUnit)){
				record.volumeUnit = currentVolUnit;
				record.fuel = UnitConverter.convertToPreferVolumeUnit(record.fuelInGallons,currentVolUnit);
				// Price is recomputed from the unchanged total cost; a fuel of 0 gives Infinity or
				// NaN rather than an exception.
				record.price = record.cost / record.fuel;
			}
			ContentValues values = new ContentValues();
			values.put("dist_unit", record.distanceUnit);
			values.put("vol_unit", record.volumeUnit);
			values.put("odometer", record.odometer);
			values.put("fuel", record.fuel);
			values.put("price", record.price);
			database.update("fuel_log", values,
					"_id=" + record.id, null);
		}
		return null;
	}

	/**
	 * Emits one comma-separated line per row for every car, in _id order, ended with CRLF; fields
	 * are neither quoted nor escaped.
	 */
	public String extractData() {
		StringBuilder sb = new StringBuilder();
		String sql = "select "
				+ "car_id,pump_date,fill_type,odometer,fuel,price,cost,note,vol_unit,dist_unit,currency"
				+ " from fuel_log order by _id";
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			sb.append(cursor.getLong(0) + "," + cursor.getLong(1) + ","
					+ cursor.getString(2) + "," + cursor.getString(3) + ","
					+ cursor.getDouble(4) + "," + cursor.getDouble(5) + ","
					+ cursor.getDouble(6) + "," + cursor.getString(7) + ","
					+ cursor.getString(8) + "," + cursor.getString(9) + ","
					+ cursor.getString(10));
			sb.append("\r\n");
		}
		cursor.close();
		return sb.toString();
	}

	/**
	 * Columns are looked up by name, so this works with any query that selects all these columns;
	 * a null cursor yields a FuelLog with default field values.
	 */
	private FuelLog getData(Cursor cursor) {
		FuelLog logRecord = new FuelLog();
		if (null != cursor) {
			logRecord.id = cursor.getLong(cursor
					.getColumnIndex("_id"));
			logRecord.entryDate = new Date(cursor.getLong(cursor
					.getColumnIndex("pump_date")));
			logRecord.entryYear = cursor.getInt(cursor
					.getColumnIndex("entry_year"));
			logRecord.entryMonth = cursor.getInt(cursor
					.getColumnIndex("entry_month"));
			logRecord.odometer = cursor.getDouble(cursor
					.getColumnIndex("odometer"));
			logRecord.fillType = cursor.getString(cursor
					.getColumnIndex("fill_type"));
			logRecord.fuel = cursor.getDouble(cursor
					.getColumnIndex("fuel"));
			logRecord.price = cursor.getDouble(cursor
					.getColumnIndex("price"));
			logRecord.cost = cursor.getDouble(cursor
					.getColumnIndex("cost"));
			logRecord.note = cursor.getString(cursor
					.getColumnIndex("note"));
			logRecord.volumeUnit = cursor.getString(cursor
					.getColumnIndex("vol_unit"));
			logRecord.distanceUnit = cursor.getString(cursor
					.getColumnIndex("dist_unit"));
			logRecord.currency = cursor.getString(cursor
					.getColumnIndex("currency"));
			logRecord.distanceInMiles = cursor.getDouble(cursor
					.getColumnIndex("odometer_miles"));
			logRecord.fuelInGallons = cursor.getDouble(cursor
					.getColumnIndex("volume_gallons"));
		}
		return logRecord;
	}

	/**
	 * Zero gallons yields Infinity or NaN under double division; no exception is thrown.
	 */
	private double calculateMPG(double miles, double gallon) {
		return miles / gallon;		
	}
	
}
