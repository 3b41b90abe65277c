package com.telderix.mobile.mycarlog.domain;

import java.util.Date;

//Keep all the refill record and populate as a list pass in the car object
public class FuelLog {
	public long id;
	public long carId;
	public Date entryDate;
	public double odometer;
	public double distantTravel;
	public double distanceInMiles;
	public double fuel;
	public double fuelInGallons;
	public double mpg;
	public String note;
	public double cost;
	public String fillType;
	public double price;
	public int entryYear;
	public int entryMonth;
	public boolean markDeleted = false;
	public boolean invalidDate = false;
	public String distanceUnit, volumeUnit, currency;
	/**
	 * FuelStat aggregates userMpg. mpg only decides whether a refill counts toward consumption.
	 */
	public double userMpg;
}
