/*
 * Holds one odometer reading with its id, type label and entry date.
 */
package com.telderix.mobile.mycarlog.domain;

import java.util.Date;

public class OdometerRecord {
	public long id;
	public String type;
	public Double odometer;
	public Date entryDate;
}
