/*
 * One shared formatter with exactly two decimals: 7.256 prints as 7.26.
 */
package com.telderix.mobile.mycarlog.util;

import java.text.DecimalFormat;

public class MyFormatter {
    public static DecimalFormat mpgFormatter = new DecimalFormat("#0.00");
}
