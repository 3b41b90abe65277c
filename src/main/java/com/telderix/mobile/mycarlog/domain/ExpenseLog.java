package com.telderix.mobile.mycarlog.domain;

import java.util.Date;

/**
 * Keep all the extra expense event that have taken place
 * 
 */
public class ExpenseLog {
	public Long id;
	public String name;
	public Long expenseId;
	public Long carId;
	public Date expenseDate;
	public int entryYear;
	public int entryMonth;
	/**
	 * Boxed values, so odometer and cost can be null.
	 */
	public Double odometer;
	public Double cost;
	public String note;
	public boolean markDeleted = false;

}
