/*
 * Holds one service event for a car, filled from a service_log row by ServiceLogDB.
 */
package com.telderix.mobile.mycarlog.domain;

import java.util.Date;

//Keep all the service per car
public class ServiceLog {
	public long id;
	public long carId;
	public long serviceId;
	public Date entryDate;
	public int entryYear;
	public int entryMonth;
	public String distantUnit;
	public double odometer;
	public double cost;
	public String serviceCenter;
	public String paymentMethod;
	public String timeAgo;
	public String note;
	public boolean markDeleted;
	public String serviceName;

	/**
	 * Stay null unless ServiceLogDB.getRecords finds an earlier log of the same service.
	 */
	public String afterNdistance = null;
	public String afterNperiod = null;
}
