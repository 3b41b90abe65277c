package com.telderix.mobile.mycarlog.domain;

/**
 * One row of a chart's table: a label and its formatted value
 */
public class ChartData {
	public String label;
	public String value;

	public ChartData(String label, String value) {
		this.label = label;
		this.value = value;
	}
}
