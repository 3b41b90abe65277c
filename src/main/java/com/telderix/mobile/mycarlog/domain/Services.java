package com.telderix.mobile.mycarlog.domain;

import java.util.Date;

/**
 * Keep all services data structure per car
 * 
 */
public class Services {
	public Long id;
	public long carId;
	public String name;
	public String note;
	/**
	 * Boxed, but read with getInt. A value of 0 means no interval, so no next date or odometer is
	 * derived.
	 */
	public Integer afterXmileage, afterXmonths;
	public Date lastServiceDate, nextServiceDate;
	public double lastOdometer, nextOdometer;
	public boolean markDeleted;
	// alert indicator
	public int alertIndicator = 0;
}
