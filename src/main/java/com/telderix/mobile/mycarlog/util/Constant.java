/*
 * Holds app-wide constant values: database table names, the backup folder and file name, the
 * package name, an ads flag and a palette of colour strings. Everything is static and read
 * directly by name; nothing here is computed.
 */
package com.telderix.mobile.mycarlog.util;

public class Constant {
	public static final String SERVICE_TABLE = "service";
	public static final String SERVICE_LOG_TABLE = "service_log";
	public static final String SERVICE_LOG_DETAIL_TABLE = "service_log_detail";
	public static final String EXPENSE_TABLE = "expense";
	public static final String EXPENSE_LOG_TABLE = "expense_log";
	public static final String FUEL_LOG_TABLE = "fuel_log";
	public static final String TRIP_LOG_TABLE = "trip_log";
	public static final String CAR_TABLE = "car";
	public static final String BACKUP_DIR = "/mycarlog/";
	public static final String BACKUP_FILE = "backup.dat";
	public static final String APP_PACKAGE = "com.telderix.mobile.mycarlog";
	// define the display ads flag for build type
	public static final boolean SHOW_AD = true;

	/**
	 * Sixteen colour strings, most in #RRGGBB form and one with eight digits that carry alpha.
	 */
	public static final String[] HOLO_COLORS = { "#33B5E5", "#AA66CC", "#99CC00", "#FFBB33", "#BD6F61",
			"#EE99FF", "#1AD8AF", "#60CA53", "#FF0000", "#E559C0", "#C5854C", "#FFFB16", "#313131", "#D0D0D0",
			"#33CCCCCC", "#cc0000" };
};
