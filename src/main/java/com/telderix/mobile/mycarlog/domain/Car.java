/*
 * Plain holder for one car's details, running totals and child lists, filled in by the database
 * classes.
 */
package com.telderix.mobile.mycarlog.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Data structure to keep all the car information and source for UI data
 * 
 */
public class Car {
	public long id;
	public String name;
	public String model = "";
	public String make = "";
	public String year = "";
	public String registrationNo = "";
	public String vin = "";
	public String insurance = "";
	public String tireSize = "";
	public String tirePressure = "";
	public String note = "";
	public String distanceUnit = "";
	public String volumeUnit = "";
	public String mpgUnit = "";
	public double odometer = 0;
	public double totalFuelCost = 0;
	public double totalExpenseCost = 0;
	/**
	 * Set by ServiceLogDB.getRecords to the summed cost of the logs it selected.
	 */
	public double totalServiceCost = 0;
	public double totalCost = 0;
	public double distanceTravel = 0;
	public double costPerDistance = 0;
	public double highOdometer = 0;
	public double lowOdometer = 0;
	public boolean markDeleted;

	// List the associate child data
	public List<FuelLog> fuelLog = new ArrayList<FuelLog>();
	/**
	 * Replaced by ServicesDB.getRecords with the car's service items.
	 */
	public List<Services> services = new ArrayList<Services>();
	/**
	 * Replaced by ServiceLogDB.getRecords, sorted newest entry first.
	 */
	public List<ServiceLog> serviceLogs = new ArrayList<ServiceLog>();
	public List<ExpenseLog> expenseLogs = new ArrayList<ExpenseLog>();
	public List<ExpenseItem> expenses = new ArrayList<ExpenseItem>();
	public List<OdometerRecord> odometerData = new ArrayList<OdometerRecord>();

	public List<Car> myCars = new ArrayList<Car>();
	/**
	 * Fuel summary computed by gatherStat from a list of FuelLog.
	 */
	public FuelStat fuelStat = new FuelStat();
	public List<String> dataList = new ArrayList<String>();
	public Services currService;
}
