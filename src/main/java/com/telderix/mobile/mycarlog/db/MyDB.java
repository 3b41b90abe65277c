/*
 * Gathers a car's records from the per-table helper classes into the shared Car held by
 * MyApplication, lists its odometer readings, and turns the whole database into pipe-separated
 * text lines and back again. A caller builds MyDB with a Context and calls open() before
 * getOdometerEntries, exportDB or restoreDB, because these use the handle that open() sets;
 * close() releases it afterwards. exportDB writes a B header line and then one line per table row,
 * each led by a one-letter type, and restoreDB reads the same layout. The cell order in the two
 * methods must therefore change together. Escaping, the null marker and fixed-decimal formatting
 * are chosen so that text written by exportDB parses back in restoreDB.
 */
package com.telderix.mobile.mycarlog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.util.Log;

import com.telderix.mobile.mycarlog.MyApplication;
import com.telderix.mobile.mycarlog.domain.Car;
import com.telderix.mobile.mycarlog.domain.OdometerRecord;
import com.telderix.mobile.mycarlog.util.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyDB {

	/**
	 * Log tag made of the package name and the simple class name, so it ends in ".db.MyDB".
	 */
	private static final String TAG = MyDB.class.getPackage().getName()+"."+MyDB.class.getSimpleName();

	/**
	 * Null until open() runs; every raw query and every restore statement in this class goes
	 * through it.
	 */
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Export formats use at least one integer digit, a fixed number of decimals and half-even
	 * rounding, e.g. 12345.67 becomes "12345.7" as a distance and "12345.67" as a value. Restored
	 * figures keep only these decimals. The decimal point is always a dot, which Double.valueOf
	 * reads back in any locale.
	 */
	private static final DecimalFormatSymbols DOT = DecimalFormatSymbols.getInstance(Locale.US);
	private static NumberFormat distanceFormatter = new DecimalFormat("####0.0", DOT);
	private static NumberFormat volumeFormatter = new DecimalFormat("####0.000", DOT);
	private static NumberFormat valueFormatter = new DecimalFormat("####0.00", DOT);
	private static NumberFormat priceFormatter = new DecimalFormat("####0.000", DOT);
	/**
	 * Used only for the FuelLogDB in getDashboardData; the other helpers are built with
	 * MyApplication.getContext().
	 */
	private Context context;

	public MyDB(Context context) {
		dbHelper = new MySQLiteHelper(context);
		this.context = context;
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Reloads the car from CarDB and stores it as the application's current car before returning
	 * it, so later calls to MyApplication.getCar() see these fresh attributes.
	 */
	public Car getDashboardData(String carId, String serviceMonthsFilter, String fuelMonthsFilter, String expenseYearsFilter, String tripMonthsFilter) {
		Car car = MyApplication.getCar();

		// load car attributes
		CarDB carDB = new CarDB(MyApplication.getContext());
		carDB.open();
		// Takes the first car CarDB returns for this id; an id that matches no car leaves the list
		// empty and get(0) throws.
		car = carDB.getRecords(carId).myCars.get(0);
		carDB.close();
		MyApplication.setCar(car);

		FuelLogDB fuelLogDB = new FuelLogDB(context);
		fuelLogDB.open();
		fuelLogDB.getRecords(carId);
		fuelLogDB.close();
		
		return car;
	}

	/**
	 * Reads fuel, expense and service logs with three separate helpers, each opened and closed in
	 * turn, and copies each list onto MyApplication's current car.
	 */
	public Car getAllExpenses(String carId) {
		Car car = MyApplication.getCar();
		
		FuelLogDB fuelLogDB = new FuelLogDB(MyApplication.getContext());
		fuelLogDB.open();
		Car myFuel = fuelLogDB.getRecords(carId);
		fuelLogDB.close();
		car.fuelLog = myFuel.fuelLog;
		
		ExpenseLogDB expenseDB = new ExpenseLogDB(MyApplication.getContext());
		expenseDB.open();
		Car myExpense = expenseDB.getRecords(carId);
		expenseDB.close();
		car.expenseLogs = myExpense.expenseLogs;

		// populate service logs
		ServiceLogDB serviceDB = new ServiceLogDB(MyApplication.getContext());
		serviceDB.open();
		Car myService = serviceDB.getRecords(carId);
		serviceDB.close();
		car.serviceLogs = myService.serviceLogs;
		
		return myService;
	}
	
	/**
	 * Needs open() first; it fills the current car's odometer list and sets its odometer to the
	 * highest reading found.
	 */
	public Car getOdometerEntries(String carId){
		Car car = MyApplication.getCar();
		List<OdometerRecord> odometerData = new ArrayList<OdometerRecord>();
		// Merges fuel and service readings into one list tagged 'F' or 'S', newest first; car_id
		// is bound twice because each half of the union has its own placeholder.
		Cursor cursor = database.rawQuery("select 'F' type, _id, pump_date entry_date, odometer from fuel_Log where car_id = ? "
				+ "union "
				+ "select 'S' type, _id, service_date entry_date, odometer from service_log where car_id = ? "
				+ " order by entry_date desc", new String[]{carId, carId});
		// Starts at 0, so with no rows, or only zero or negative readings, the car's odometer
		// becomes 0. For example, readings 1200 and 1500 leave it at 1500 whatever their order.
		double maxOdo = 0d;
		while(cursor.moveToNext()){
			OdometerRecord record = new OdometerRecord();
			record.type = cursor.getString(0);
			record.id = cursor.getLong(1);
			record.entryDate = new Date(cursor.getLong(2));
			record.odometer = cursor.getDouble(3);
			odometerData.add(record);
			if(maxOdo < record.odometer){
				maxOdo = record.odometer; 
			}
		}
		cursor.close();
		car.odometer = maxOdo;
		car.odometerData = odometerData;
		return car;
	}
	
	/**
	 * Produces the backup text as a list of lines in the order B, V, S, L, F, E, X, so parent rows
	 * such as cars and service items come before the log rows that point at them.
	 */
	public List<String> exportDB() {
		List<String> data = new ArrayList<>();

		// append backup date
		data.add("B|1|"+DateFormat.format("yyyy-MMM-dd hh:mm:ss", new Date()));

		// populate car table
		{
			// Unit columns are written without escape(), while the free-text columns go through
			// it.
			Cursor cursor = database.rawQuery("select _id, name, year, make, model, registration_no, vin, note, distance_unit, "
						+"volume_unit, mpg_unit, insurance, tire_size, tire_pressure from car", null);
			long id;
			String name, year, make, model, registrationNo, vin, note, distanceUnit
					, volumeUnit, mpgUnit, insurance, tireSize, tirePressure;
			while(cursor.moveToNext()) {
				id = cursor.getLong(0);
				name = escape(cursor.getString(1));
				year = escape(cursor.getString(2));
				make = escape(cursor.getString(3));
				model = escape(cursor.getString(4));
				registrationNo = escape(cursor.getString(5));
				vin = escape(cursor.getString(6));
				note = escape(cursor.getString(7));
				distanceUnit = cursor.getString(8);
				volumeUnit = cursor.getString(9);
				mpgUnit = cursor.getString(10);
				insurance = escape(cursor.getString(11));
				tireSize = escape(cursor.getString(12));
				tirePressure = escape(cursor.getString(13));

				// A car line has 15 cells: the type, the id and 13 column values, read back by
				// restoreDB as cells[1] to cells[14].
				data.add("V|" +
						id+"|" +
						name+"|" +
						year+"|" +
						make+"|" +
						model+"|" +
						registrationNo+"|" +
						vin+"|" +
						note+"|" +
						distanceUnit+"|" +
						volumeUnit+"|" +
						mpgUnit+"|" +
						insurance+"|" +
						tireSize+"|" +
						tirePressure);
			}
			cursor.close();
		}

		// populate service items reference
		{
			Cursor cursor = database.rawQuery("select _id, car_id, name, after_n_mileage, after_n_months, note, "
					+"last_odometer, last_service from service", null);
			long id, carId;
			String name, note;
			int distThreshold, monthsThreshold;
			while(cursor.moveToNext()) {
				id = cursor.getLong(0);
				carId = cursor.getLong(1);
				name = escape(cursor.getString(2));
				distThreshold = cursor.getInt(3);
				monthsThreshold = cursor.getInt(4);
				note = escape(cursor.getString(5));
				// The trailing "|" makes an empty last cell; restoreDB keeps it because it splits
				// with a limit of -1, and it does not read that cell.
				data.add("S|" + id+"|" + carId+"|" + name+"|" + distThreshold+"|" + monthsThreshold+"|" + note+"|");
			}
			cursor.close();
		}

		// populate service logs
		{
			Cursor cursor = database.rawQuery("select _id, car_id, service_id, service_date, odometer, service_center, "
					+"cost, payment_method, note, entry_year, entry_month from service_log", null);
			long id, carId, serviceId, serviceDate;
			double odometer, cost;
			String serviceCenter, paymentType, notes, entryYear, entryMonth;
			while(cursor.moveToNext()) {
				id = cursor.getLong(0);
				carId = cursor.getLong(1);
				serviceId = cursor.getLong(2);
				serviceDate = cursor.getLong(3);
				odometer = cursor.getDouble(4);
				serviceCenter = escape(cursor.getString(5));
				cost = cursor.getDouble(6);
				paymentType = escape(cursor.getString(7));
				notes = escape(cursor.getString(8));
				entryYear = cursor.getString(9);
				entryMonth = cursor.getString(10);

				// Dates go out as Utils.isoDateFormatter text, odometer with one decimal and cost
				// with two, matching the parse calls in restoreDB's L branch.
				data.add("L|" + id+"|" + carId+"|" + serviceId+"|" + Utils.isoDateFormatter.format(new Date(serviceDate))+"|" + distanceFormatter.format(odometer)+"|" + serviceCenter+"|" + valueFormatter.format(cost)+"|" + paymentType+"|" + notes+"|" + entryYear+"|" + entryMonth);
			}
			cursor.close();
		}
		
		// populate fuel logs
		{
			Cursor cursor = database.rawQuery("select _id, car_id, pump_date, "
					+"odometer, fuel, price, cost, "
					+"odometer_miles, volume_gallons, cost_usd, fill_type, note, "
					+"currency, dist_unit, vol_unit, entry_year, entry_month"
					+" from fuel_log", null);
			long id, carId;
			String currency, distUnit, volUnit, notes;
			String fillType, entryYear, entryMonth;
			long pumpDate;
			double odometer, fuel, price, cost, odoMiles, volGal, costUsd;
			while(cursor.moveToNext()) {
				id = cursor.getLong(0);	
				carId = cursor.getLong(1);
				pumpDate = cursor.getLong(2);
				odometer = cursor.getDouble(3);
				fuel = cursor.getDouble(4);
				price = cursor.getDouble(5);
				cost = cursor.getDouble(6);
				odoMiles = cursor.getDouble(7);
				volGal = cursor.getDouble(8);
				costUsd = cursor.getDouble(9);
				fillType = cursor.getString(10);
				notes = escape(cursor.getString(11));
				currency = cursor.getString(12);
				distUnit = cursor.getString(13);
				volUnit = cursor.getString(14);
				entryYear = cursor.getString(15);
				entryMonth = cursor.getString(16);
				// The miles, gallons and USD figures use Java's default double text, such as
				// "12.5" or "1.0E7", which Double.valueOf reads back in full; the other figures
				// are rounded by the shared formatters.
				data.add("F|" + 
					id + "|" + 
					carId + "|" + 
					Utils.isoDateFormatter.format(new Date(pumpDate)) + "|" + 
					distanceFormatter.format(odometer) + "|" + 
					volumeFormatter.format(fuel) + "|" +
					priceFormatter.format(price) + "|" +
					valueFormatter.format(cost)+"|" +
					odoMiles+"|" +
					volGal+"|" +
					costUsd+"|" +
					fillType+"|" +
					notes+"|" +
					currency+"|" +
					distUnit+"|" +
					volUnit+"|" +
					entryYear+"|" +
					entryMonth);
			}
			cursor.close();
		}

		// populate expense items reference
		{
			Cursor cursor = database.rawQuery("select _id, name, note from expense", null);
			long id;
			String name, note;
			while(cursor.moveToNext()) {
				id = cursor.getLong(0);
				name = escape(cursor.getString(1));
				note = escape(cursor.getString(2));
				data.add("E|" + id+"|" + name+"|" + note);
			}
			cursor.close();
		}

		// populate expense logs
		{
			Cursor cursor = database.rawQuery("select _id, car_id, expense_id, expense_date, "
					+"name, odometer, cost, workshop, "
					+"note, entry_year, entry_month from expense_log", null);
			long id, carId, expenseId, expenseDate;
			String name, workshop, note;
			String entryYear, entryMonth;
			double odometer, cost;
			while(cursor.moveToNext()) {
				id = cursor.getLong(0);
				carId = cursor.getLong(1);
				expenseId = cursor.getLong(2);
				expenseDate = cursor.getLong(3);
				name = escape(cursor.getString(4));
				odometer = cursor.getDouble(5);
				cost = cursor.getDouble(6);
				workshop = escape(cursor.getString(7));
				note = escape(cursor.getString(8));
				entryYear = cursor.getString(9);
				entryMonth = cursor.getString(10);

				// Same layout as the L line apart from the name cell after the date, so restoreDB
				// reads the expense name from cells[5].
				data.add("X|" + 
					id + "|" + 
					carId + "|" + 
					expenseId + "|" + 
					Utils.isoDateFormatter.format(new Date(expenseDate)) + "|" + 
					name+"|" + 
					distanceFormatter.format(odometer) + "|" + 
					valueFormatter.format(cost)+"|" +
					workshop+"|" +
					note+"|" +
					entryYear + "|" +
					entryMonth);
			}
			cursor.close();
		}

		// A database with only the rows that onCreate seeds gives 10 lines: B, one V, three S and
		// five E.
		return data;
	}
	
	/**
	 * Keeps the cell separator out of a text, so a note such as "a|b" stays one cell. restoreDB
	 * turns it back.
	 */
	private static String escape(String text) {
		// "%" is encoded before "|" so that an encoded bar is not encoded again. For example,
		// "a|b" becomes "a%7Cb", and a literal "%7C" becomes "%257C".
		return text == null ? null : text.replace("%", "%25").replace("|", "%7C");
	}

	public void copyServiceItems(String fromCarId, String toCarId) {
	}

	/**
	 * Replaces the contents of the six backed-up tables with the rows in data, all inside one
	 * transaction, and returns how many lines were processed. It needs open() first.
	 */
	public int restoreDB(List<String> data) {
		// The deletes and inserts commit together or not at all; endTransaction in finally rolls
		// back unless setTransactionSuccessful was reached.
		database.beginTransaction();
		int counter = 0;
		try {
			// flush all existing data
			database.execSQL("delete from CAR");
			database.execSQL("delete from FUEL_LOG");
			database.execSQL("delete from SERVICE");
			database.execSQL("delete from SERVICE_LOG");
			database.execSQL("delete from EXPENSE");
			database.execSQL("delete from EXPENSE_LOG");

			String type;
			for(String row : data) {
				// A limit of -1 keeps trailing empty cells, so a line ending in "|" still has
				// every index that the branches below read.
				String[] cells = row.split("\\|", -1);
				// exportDB writes a null value as the text "null", which is read back as null, and
				// escapes the separator in texts.
				for (int i = 0; i < cells.length; i++) {
					// Any cell whose whole text is "null" becomes null. Decoding "%7C" before
					// "%25" undoes escape(): "%257C" contains no "%7C", so it only turns back into
					// the literal "%7C".
					if ("null".equals(cells[i])) cells[i] = null;
					else cells[i] = cells[i].replace("%7C", "|").replace("%25", "%");
				}
				type = cells[0];
				// Every line counts, including the B header and lines of unknown type, which match
				// no branch and are skipped. For example, the 10-line export above returns 10.
				counter++;

				if("V".equalsIgnoreCase(type)) {
					ContentValues values = new ContentValues();
					// The exported _id is kept, so car_id, service_id and expense_id in later
					// lines still point at the right rows.
					values.put("_id", getLongValue(cells[1]));
					values.put("name", cells[2]);
					values.put("year", cells[3]);
					values.put("make", cells[4]);
					values.put("model", cells[5]);
					values.put("registration_no", cells[6]);
					values.put("vin", cells[7]);
					values.put("note", cells[8]);
					values.put("distance_unit", cells[9]);
					values.put("volume_unit", cells[10]);
					values.put("mpg_unit", cells[11]);
					values.put("insurance", cells[12]);
					values.put("tire_size", cells[13]);
					values.put("tire_pressure", cells[14]);
					// insertOrThrow raises on a constraint failure, such as a second car with the
					// same name, and the catch below then rolls back the whole restore.
					database.insertOrThrow("car", null, values);
				} else if("S".equalsIgnoreCase(type)) {
					ContentValues values = new ContentValues();
					values.put("_id", getLongValue(cells[1]));
					values.put("car_id", getLongValue(cells[2]));
					values.put("name", cells[3]);
					values.put("after_n_mileage", getIntegerValue(cells[4]));
					values.put("after_n_months", getIntegerValue(cells[5]));
					values.put("note", cells[6]);
					database.insertOrThrow("service", null, values);
				} else if("L".equalsIgnoreCase(type)) {
					ContentValues values = new ContentValues();
					values.put("_id", getLongValue(cells[1]));
					values.put("car_id", getLongValue(cells[2]));
					values.put("service_id", getLongValue(cells[3]));
					// An unparseable date throws a ParseException, which rolls the restore back
					// like any other failure.
					values.put("service_date", Utils.isoDateFormatter.parse(cells[4]).getTime());
					values.put("odometer", getDoubleValue(cells[5]));
					values.put("service_center", cells[6]);
					values.put("cost", getDoubleValue(cells[7]));
					values.put("payment_method", cells[8]);
					values.put("note", cells[9]);
					values.put("entry_year", getIntegerValue(cells[10]));
					values.put("entry_month", getIntegerValue(cells[11]));
					database.insertOrThrow("service_log", null, values);
				} else if("F".equalsIgnoreCase(type)) {
					ContentValues values = new ContentValues();
					values.put("_id", getLongValue(cells[1]));
					values.put("car_id", getLongValue(cells[2]));
					values.put("pump_date", Utils.isoDateFormatter.parse(cells[3]).getTime());
					values.put("odometer", getDoubleValue(cells[4]));
					values.put("fuel", getDoubleValue(cells[5]));
					values.put("price", getDoubleValue(cells[6]));
					values.put("cost", getDoubleValue(cells[7]));
					values.put("odometer_miles", getDoubleValue(cells[8]));
					values.put("volume_gallons", getDoubleValue(cells[9]));
					values.put("cost_usd", getDoubleValue(cells[10]));
					values.put("fill_type", cells[11]);
					values.put("note", cells[12]);
					values.put("currency", cells[13]);
					values.put("dist_unit", cells[14]);
					values.put("vol_unit", cells[15]);
					values.put("entry_year", getIntegerValue(cells[16]));
					values.put("entry_month", getIntegerValue(cells[17]));
					database.insertOrThrow("fuel_log", null, values);
				} else if("E".equalsIgnoreCase(type)) {
					ContentValues values = new ContentValues();
					values.put("_id", getLongValue(cells[1]));
					values.put("name", cells[2]);
					values.put("note", cells[3]);
					database.insertOrThrow("expense", null, values);
				} else if("X".equalsIgnoreCase(type)){
					ContentValues values = new ContentValues();
					values.put("_id", getLongValue(cells[1]));
					values.put("car_id", getLongValue(cells[2]));
					values.put("expense_id", getLongValue(cells[3]));
					values.put("expense_date", Utils.isoDateFormatter.parse(cells[4]).getTime());
					values.put("name", cells[5]);
					values.put("odometer", getDoubleValue(cells[6]));
					values.put("cost", getDoubleValue(cells[7]));
					values.put("workshop", cells[8]);
					values.put("note", cells[9]);
					values.put("entry_year", getIntegerValue(cells[10]));
					values.put("entry_month", getIntegerValue(cells[11]));
					database.insertOrThrow("expense_log", null, values);
				}
			}
			 
			// when import was successful, commit the update transaction.
			if(counter > 0) {
				// An empty list leaves counter at 0, so even the deletes are rolled back and the
				// existing data stays.
				database.setTransactionSuccessful();
			}

		} catch(Exception ex) {
			// Any failure, such as a line with too few cells, is logged and reported as 0, and
			// endTransaction then undoes all deletes and inserts.
			Log.e(TAG, "err restoring..."+ex.getMessage(), ex);
			counter = 0;
		} finally {
			// complete the transaction
			database.endTransaction();
		}
		// The count is the number of lines restored, or 0 when the transaction rolled back.
		return counter;
	}

	/**
	 * Empty text returns 0 directly. Null and unreadable text also give 0, because Double.valueOf
	 * throws and the exception is swallowed.
	 */
	private double getDoubleValue(String value) {
		if(value != null && value.isEmpty()) {
			return 0d;
		}
		double dbl = 0d;
		try {
			dbl = Double.valueOf(value);
		} catch(Exception ex) {
			// do nothing
		}
		return dbl;
	}

	/**
	 * Same rule as getDoubleValue. A decimal such as "12.5" fails Integer.valueOf and becomes 0.
	 */
	private int getIntegerValue(String value) {
		if(value != null && value.isEmpty()) {
			return 0;
		}
		int intVal = 0;
		try {
			intVal = Integer.valueOf(value);
		} catch(Exception ex) {
			// do nothing
		}
		return intVal;
	}

	/**
	 * Same rule as getDoubleValue, for the id cells of every line type.
	 */
	private long getLongValue(String value) {
		if(value != null && value.isEmpty()) {
			return 0l;
		}
		long longVal = 0;
		try {
			longVal = Long.valueOf(value);
		} catch(Exception ex) {
			// do nothing
		}
		return longVal;
	}

}
