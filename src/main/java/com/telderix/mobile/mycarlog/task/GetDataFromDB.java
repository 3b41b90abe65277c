/*
 * Loads one car's data off the UI thread and hands it back to a screen. The caller runs the task
 * with one of the job codes below as the first argument and that job's parameters after it.
 * doInBackground opens the matching database helper, runs one query, closes the helper and returns
 * a Car. onPostExecute then passes that Car to the AsyncActivity given at construction. A failed
 * query is logged, and the car from MyApplication is returned instead.
 */
package com.telderix.mobile.mycarlog.task;

import android.app.Fragment;
import android.os.AsyncTask;
import android.util.Log;

import com.telderix.mobile.mycarlog.AsyncActivity;
import com.telderix.mobile.mycarlog.MyApplication;
import com.telderix.mobile.mycarlog.db.CarDB;
import com.telderix.mobile.mycarlog.db.ExpenseItemDB;
import com.telderix.mobile.mycarlog.db.ExpenseLogDB;
import com.telderix.mobile.mycarlog.db.FuelLogDB;
import com.telderix.mobile.mycarlog.db.MyDB;
import com.telderix.mobile.mycarlog.db.ServiceLogDB;
import com.telderix.mobile.mycarlog.db.ServicesDB;
import com.telderix.mobile.mycarlog.domain.Car;

public class GetDataFromDB extends AsyncTask<String, Void, Car> {
	final String TAG = GetDataFromDB.class.getName();

	/**
	 * Receives the result; when it is null, onPostExecute drops the result.
	 */
	private AsyncActivity activity;
	/**
	 * Each job code is compared with the first execute argument and selects one branch of
	 * doInBackground.
	 */
	public final static String RETRIEVE_FUEL_LOG = "1";
	public final static String RETRIEVE_SERVICES = "2";
	public final static String RETRIEVE_SERVICE_LOG = "3";
	public final static String RETRIEVE_EXPENSES = "4";
	public final static String RETRIEVE_EXPENSE_LOG = "5";
	public final static String RETRIEVE_CARS = "6";
	public final static String RETRIEVE_ALL = "7";
	public final static String RETRIEVE_ODOMETER_LIST = "8";
	public final static String UPDATE_FUEL_LOG = "9";
	public final static String RETRIEVE_DASHBOARD_EXPENSES = "10";

	public GetDataFromDB(AsyncActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Car doInBackground(String... job) {
		// This is the default result. It is returned unchanged when the code matches no branch, or
		// when a query throws before car is reassigned.
		Car car = MyApplication.getCar();
		try {
			if (RETRIEVE_FUEL_LOG.equals(job[0])) {
				FuelLogDB db = new FuelLogDB(MyApplication.getContext());
				db.open();
				car = db.getRecords(job[1]);
				db.close();

			} else if (RETRIEVE_SERVICES.equals(job[0])) {
				ServicesDB db = new ServicesDB(MyApplication.getContext());
				db.open();
				car = db.getRecords(job[1]);
				db.close();
			} else if (RETRIEVE_SERVICE_LOG.equals(job[0])) {
				ServiceLogDB db = new ServiceLogDB(MyApplication.getContext());
				db.open();
				// service log of a single service when a service id is given
				if (job.length > 2) {
					car = db.getRecords(job[1], job[2]);
				} else {
					car = db.getRecords(job[1]);
				}
				db.close();

			} else if (RETRIEVE_EXPENSES.equals(job[0])) {
				ExpenseItemDB db = new ExpenseItemDB(MyApplication.getContext());
				db.open();
				car = db.getRecords(job[1]);
				db.close();
			} else if (RETRIEVE_EXPENSE_LOG.equals(job[0])) {
				ExpenseLogDB db = new ExpenseLogDB(MyApplication.getContext());
				db.open();
				car = db.getRecords(job[1]);
				db.close();
			} else if (RETRIEVE_CARS.equals(job[0])) {
				CarDB db = new CarDB(MyApplication.getContext());
				db.open();
				car = db.getRecords(job[1]);
				db.close();
			} else if (RETRIEVE_ALL.equalsIgnoreCase(job[0])) {
				CarDB db = new CarDB(MyApplication.getContext());
				db.open();
				car = db.getAllExpenses(job[1]);
				db.close();
			} else if (RETRIEVE_ODOMETER_LIST.equalsIgnoreCase(job[0])) {
				MyDB db = new MyDB(MyApplication.getContext());
				db.open();
				car = db.getOdometerEntries(job[1]);
				db.close();
			} else if (UPDATE_FUEL_LOG.equalsIgnoreCase(job[0])) {
				FuelLogDB db = new FuelLogDB(MyApplication.getContext());
				db.open();
				car = db.updateRecordUnit(job[1]);
				db.close();
			} else if (RETRIEVE_DASHBOARD_EXPENSES.equalsIgnoreCase(job[0])) {
				MyDB db = new MyDB(MyApplication.getContext());
				db.open();
				// This job needs five parameters after the code, so execute must receive six
				// strings. Fewer throws inside the try, and the default car comes back.
				car = db.getDashboardData(job[1], job[2], job[3], job[4], job[5]);
				db.close();
			}

		} catch (Exception e) {
			Log.e(TAG, "Error fetching data from web. job number=" + job[0], e);
		}
		return car;
	}

	@Override
	protected void onPostExecute(Car result) {
		if (this.activity == null)
			return;
		// Runs on the UI thread. A detached fragment gets no result, so setResult is not called on
		// a screen that is no longer attached; any other AsyncActivity always receives it.
		if (activity instanceof Fragment) {
			if (!((Fragment) activity).isDetached()) {
				activity.setResult(result);
			}
		} else {
			activity.setResult(result);
		}
	}
}
