/*
 * Creates and opens the app's SQLite database through Android's SQLiteOpenHelper. When the
 * database file does not exist yet, onCreate builds the seven tables and seeds them. The seed is
 * one car whose units depend on the user's country, three service items for that car and five
 * expense types. The new car's id is then saved in shared preferences as the current car. MyDB and
 * the per-table helpers use the table and column names defined here.
 */
package com.telderix.mobile.mycarlog.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telderix.mobile.mycarlog.util.Utils;

public class MySQLiteHelper extends SQLiteOpenHelper {

	/** Db Constants */
	public static final int DATABASE_VERSION = 1;

	/**
	 * File name of the database; every helper built on this class opens this same file.
	 */
	private static final String DATABASE_NAME = "mydb";

	private Context context;

	public MySQLiteHelper(Context context) {
		// With version 1, SQLiteOpenHelper calls onCreate once for a new file and onUpgrade only
		// when this constant is raised.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// create car table
		db.execSQL("CREATE TABLE car ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"name TEXT NOT NULL UNIQUE, "
				+"year TEXT, "
				+"make TEXT, "
				+"model TEXT, "
				+"registration_no TEXT,  "
				+"vin TEXT, "
				+"note TEXT, "
				+"distance_unit TEXT, "
				+"volume_unit TEXT, "
				+"mpg_unit TEXT, "
				+"insurance TEXT, "			
				+"tire_size TEXT, "
				+"tire_pressure TEXT, "			
				+"curr_odometer REAL" 			
				+");");

		// create services table
		db.execSQL("CREATE TABLE service ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"car_id INTEGER, "
				+"name TEXT, "												// name of service ie. oil filter, engine oil, air filter
				+"after_n_mileage INTEGER default 0, "	// service interval by distance
				+"after_n_months INTEGER default 0, "		// service interval in months
				+"note TEXT, "												// additional remarks if any
				+"last_odometer REAL default 0, "			// last odometer when the service was performed
				+"last_service LONG default 0"				// date of last service
				+");");

		// create service log table
		db.execSQL("CREATE TABLE service_log ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"car_id INTEGER, "
				+"service_id INTEGER, "
				+"service_date INTEGER, "
				+"odometer REAL, "
				+"service_center TEXT, "			// name of car workshop that perform the service
				+"cost REAL, "
				+"payment_method TEXT, "
				+"note TEXT, "
				+"entry_year INTEGER, "
				+"entry_month INTEGER"
				+");");

		// create fuel log table
		db.execSQL("CREATE TABLE fuel_log ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"car_id INTEGER, "
				+"pump_date INTEGER, "
				+"odometer REAL default 0, "
				+"fuel REAL default 0, "
				+"price REAL default 0, "
				+"cost REAL default 0, "
				+"odometer_miles REAL default 0, "
				+"volume_gallons REAL default 0, "
				+"cost_usd REAL default 0, "
				+"fill_type INTEGER default 0, "
				+"note TEXT, "
				+"currency TEXT, "					// currency symbol
				+"dist_unit TEXT, "
				+"vol_unit TEXT, "
				+"entry_year INTEGER, "
				+"entry_month INTEGER"
				+");");	

		// create trip table
		db.execSQL("CREATE TABLE trip_log ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"car_id INTEGER, "
				+"trip_type TEXT, "
				+"trip_name TEXT, "
				+"start_date INTEGER, "
				+"end_date INTEGER, "
				+"start_odometer REAL, "
				+"end_odometer REAL, "
				+"trip_odometer REAL, "
				+"note TEXT, "
				+"entry_year INTEGER, "
				+"entry_month INTEGER"
				+");");

		// create expenses table
		db.execSQL("CREATE TABLE expense ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"name TEXT, "
				+"note TEXT"			
				+");");

		// create expense log table
		db.execSQL("CREATE TABLE expense_log ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"car_id INTEGER, "
				+"expense_id INTEGER, "
				+"expense_date INTEGER, "
				+"name TEXT, "
				+"odometer REAL default 0, "
				+"cost REAL default 0, "
				+"workshop TEXT, "
				+"note TEXT, "
				+"entry_year INTEGER, "
				+"entry_month INTEGER"
				+");");

		// insert default car
		String country = Utils.getUserCountry(this.context);
		// _id is left out, so AUTOINCREMENT assigns it; the name "My Car" must stay unique because
		// of the constraint on car.name.
		ContentValues values = new ContentValues();
		values.put("name", "My Car");
		// Only a country matching "US", in any letter case, gets mi/gal/mpg; any other value,
		// including null, gets km/lit./l/100km.
		values.put("distance_unit", "US".equalsIgnoreCase(country) ? "mi" : "km");
		values.put("volume_unit", "US".equalsIgnoreCase(country) ? "gal" : "lit.");
		values.put("mpg_unit", "US".equalsIgnoreCase(country) ? "mpg" : "l/100km");
		// Holds the new row's id, or -1 if the insert failed, and links the service items and the
		// preference below to this car.
		long carId = db.insert("car", null, values);

		// insert default service items
		values = new ContentValues();
		// The same ContentValues is reused: each put overwrites name and the intervals, so every
		// insert adds a separate row for this car.
		values.put("car_id", carId);
		values.put("name", "Engine Oil");
		values.put("after_n_mileage", 5000);
		values.put("after_n_months", 3);
		db.insert("service", null, values);

		values.put("car_id", carId);
		values.put("name", "Oil Filter");
		values.put("after_n_mileage", 5000);
		values.put("after_n_months", 3);
		db.insert("service", null, values);

		values.put("car_id", carId);
		values.put("name", "Air Filter");
		values.put("after_n_mileage", 10000);
		values.put("after_n_months", 6);
		db.insert("service", null, values);
		
		// insert default expense items
		values = new ContentValues();
		// Each put replaces the name before the next insert, giving five expense rows with no
		// note.
		values.put("name", "Parking");
		db.insert("expense", null, values);
		values.put("name", "Car wash");
		db.insert("expense", null, values);
		values.put("name", "Toll");
		db.insert("expense", null, values);
		values.put("name", "Tax");
		db.insert("expense", null, values);
		values.put("name", "Fine");
		db.insert("expense", null, values);

		// set active car
		SharedPreferences pref = context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
		// Stores the car id as text, such as "1", under "current_car" in MY_PREF; apply() writes
		// it in the background.
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("current_car", ""+carId);
		editor.apply();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
