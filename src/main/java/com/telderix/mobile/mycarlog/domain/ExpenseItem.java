package com.telderix.mobile.mycarlog.domain;

/**
 * Data structure to keep expense item information and source for UI data
 * 
 */
public class ExpenseItem {
	/**
	 * Boxed Long, so the id can be null, unlike in the primitive-id classes.
	 */
	public Long id;
	public String name;
	public String description;
	public boolean markDeleted;

}
