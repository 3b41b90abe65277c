/*
 * Shared static helpers for number, date and period formatting and parsing, date arithmetic,
 * reshaping value maps, colour shading, network and country lookups, and ad pacing. Class loading
 * reads localised period strings from resources and then runs initPreference, which builds the
 * public formatters from the default shared preferences and the device locale. MyApplication's
 * context must therefore be available before Utils is first used. Calling initPreference again
 * rebuilds the formatters after a preference changes; the getters and formatters read this shared
 * static state.
 */
package com.telderix.mobile.mycarlog.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.telderix.mobile.mycarlog.MyApplication;
import com.telderix.mobile.mycarlog.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class Utils {

    private static final String TAG = Utils.class.getName();

    public static final String LAST_AD = "last";

    /**
     * Each of these four values equals ten raised to the fraction digits of a formatter built in
     * initPreference: amount matches value's 2, distance 1, price 3 and volume 3.
     */
    private static int amountDecimal = 100;
    private static int distanceDecimal = 10;
    private static int priceDecimal = 1000;
    private static int volumeDecimal = 1000;
    public static NumberFormat currencyFormatter;
    public static NumberFormat priceFormatter;
    public static NumberFormat volumeFormatter;
    public static NumberFormat valueFormatter;
    public static NumberFormat distanceFormatter;
    public static NumberFormat quantityFormatter;
    /**
     * These use fixed patterns and ignore the preferences. percentFormatter multiplies by 100, so
     * 0.1234 prints as 12.34%.
     */
    public static DecimalFormat changeFormatter = new DecimalFormat("#0.000");
    public static DecimalFormat percentFormatter = new DecimalFormat("##0.00%");
    public static SimpleDateFormat dateFormatter;
    public static SimpleDateFormat isoDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    private static boolean isAnimated = true;
    private static String currencyCode;

    /**
     * Static initialisers run in textual order, so these resource strings are read before the
     * static block calls initPreference. Resolving them needs MyApplication.getContext() to return
     * a context already.
     */
    private static String period_day = MyApplication.getContext().getResources().getString(R.string.peroid_day);
    private static String period_days = MyApplication.getContext().getResources().getString(R.string.peroid_days);
    private static String period_week = MyApplication.getContext().getResources().getString(R.string.peroid_week);
    private static String period_weeks = MyApplication.getContext().getResources().getString(R.string.peroid_weeks);
    private static String period_month = MyApplication.getContext().getResources().getString(R.string.peroid_month);
    private static String period_months = MyApplication.getContext().getResources().getString(R.string.peroid_months);
    private static String period_year = MyApplication.getContext().getResources().getString(R.string.peroid_year);
    private static String period_years = MyApplication.getContext().getResources().getString(R.string.peroid_years);
    private static String period_separator = MyApplication.getContext().getResources()
            .getString(R.string.period_separator);

    final static String DUE_IN = MyApplication.getContext().getResources().getString(R.string.due_in);

    final static String OVERDUE_BY = MyApplication.getContext().getResources().getString(R.string.overdude_by);

    static {
        initPreference();
    }

    public static void initPreference() {
        // init default values
        PreferenceManager.setDefaultValues(MyApplication.getContext(), R.xml.pref_general, false);
        // With readAgain false, setDefaultValues writes the XML defaults only once, so values the
        // user changed are kept. The fallbacks in the get calls below apply only while a key is
        // still absent.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        isAnimated = sharedPref.getBoolean("screen_animation", true);
        dateFormatter = new SimpleDateFormat(sharedPref.getString("date_format", "MMM dd, yyyy"));
        // Each formatter is created from the default locale at the time of the call, so grouping
        // and decimal symbols follow the device. Setting minimum and maximum fraction digits to
        // the same count fixes the decimals: a distance of 12 prints as 12.0 in a US locale.
        distanceFormatter = NumberFormat.getInstance();
        distanceFormatter.setMaximumFractionDigits(1);
        distanceFormatter.setMinimumFractionDigits(1);

        valueFormatter = NumberFormat.getInstance();
        valueFormatter.setMaximumFractionDigits(2);
        valueFormatter.setMinimumFractionDigits(2);

        // A stored currency_code wins; without one, the currency of the default locale is used.
        // Either way the code goes to the locale-aware currency formatter with exactly two
        // decimals.
        Currency currency = Currency.getInstance(Locale.getDefault());
        currencyCode = sharedPref.getString("currency_code", currency.getCurrencyCode());
        currencyFormatter = NumberFormat.getCurrencyInstance();
        currencyFormatter.setMaximumFractionDigits(2);
        currencyFormatter.setMinimumFractionDigits(2);
        currencyFormatter.setCurrency(Currency.getInstance(currencyCode));

        priceFormatter = NumberFormat.getInstance();
        priceFormatter.setMaximumFractionDigits(3);
        priceFormatter.setMinimumFractionDigits(3);

        volumeFormatter = NumberFormat.getInstance();
        volumeFormatter.setMaximumFractionDigits(3);
        volumeFormatter.setMinimumFractionDigits(3);

        quantityFormatter = NumberFormat.getInstance();
        quantityFormatter.setMaximumFractionDigits(0);
        quantityFormatter.setMinimumFractionDigits(0);

    }

    public static boolean isAnimated() {
        return isAnimated;
    }

    public static int getAmountDecimal() {
        return amountDecimal;
    }

    public static int getPriceDecimal() {
        return priceDecimal;
    }

    public static int getVolumeDecimal() {
        return volumeDecimal;
    }

    public static int getDistanceDecimal() {
        return distanceDecimal;
    }

    /**
     * Double.parseDouble ignores locale and grouping, so '1,5' or '1,000' fail. Any failure,
     * including empty text, returns null rather than zero.
     */
    public static Double getDoubleValue(EditText text) {
        Double value = null;
        try {
            value = Double.parseDouble(text.getText().toString());
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Parses with the locale-aware valueFormatter, so in a US locale '1,234.50' gives 1234.5, and
     * unparseable or null input returns 0. NumberFormat.parse stops at the first character it
     * cannot use, so '12abc' yields 12.
     */
    public static Double getDoubleValue(String amountStr) {
        Double value = Double.valueOf(0);
        try {
            value = valueFormatter.parse(amountStr).doubleValue();
        } catch (Exception e) {
        }
        return value;
    }

    public static boolean isNetWorkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline
        // here.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Returns a lower-case two-letter country code, preferring the SIM's. The network's code is
     * tried only on non-CDMA phones. Null is returned when neither source yields two letters or
     * the lookup throws.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // network country is unreliable on CDMA
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Shows only the two largest units, starting at the largest nonzero one, for example years and
     * months. printZeroNever drops a zero second unit. A negative period is negated first, so it
     * prints like a positive one, suffixes included.
     */
    public static String getDaysDifference(Period p) {
        // Negation flips every field, so a mixed period such as 1 year and -2 months becomes -1
        // year and 2 months. The minus left on the years is then removed by the replace at the
        // end.
        if (p.getYears() < 0 || p.getMonths() < 0 || p.getWeeks() < 0 || p.getDays() < 0) {
            p = p.negated();
        }
        PeriodFormatter formatter;
        // Only the two largest fields are printed. For example, 3 months, 1 week and 2 days takes
        // the month branch and prints months, then weeks, joined by period_separator; the days are
        // dropped.
        if (p.getYears() != 0) {
            formatter = new PeriodFormatterBuilder().appendYears()
                    .appendSuffix(period_year, period_years).appendSeparator(period_separator).appendMonths()
                    .appendSuffix(period_month, period_months).printZeroNever().toFormatter();
        } else if (p.getMonths() != 0) {
            Log.d(TAG, "in month");
            formatter = new PeriodFormatterBuilder().appendMonths().appendSuffix(period_month, period_months)
                    .appendSeparator(period_separator).appendWeeks().appendSuffix(period_week, period_weeks)
                    .printZeroNever().toFormatter();
        } else if (p.getWeeks() != 0) {
            formatter = new PeriodFormatterBuilder().appendWeeks().appendSuffix(period_week, period_weeks)
                    .appendSeparator(period_separator).appendDays().appendSuffix(period_day, period_days)
                    .printZeroNever().toFormatter();
        } else {
            // Reached when years, months and weeks are all zero. Only days are printed, and any
            // hours or smaller fields of the period are ignored.
            formatter = new PeriodFormatterBuilder().appendDays().appendSuffix(period_day, period_days)
                    .appendSeparator(period_separator).printZeroNever().toFormatter();
        }
        Log.d(TAG, "output =" + formatter.print(p));
        return formatter.print(p).replace("-", "");

    }

    public static String getDaysDifferenceOld(Date start, Date end) {
        // calDaysDifference is positive when start is after end, so a start three days after end
        // gives DUE_IN followed by 3. When start is before end the count is negative and follows
        // OVERDUE_BY with its minus sign, and equal calendars give OVERDUE_BY followed by 0.
        long days = calDaysDifference(DateToCalendar(start), DateToCalendar(end));
        String output;
        if (days > 0) {
            output = DUE_IN + days;
        } else {
            output = OVERDUE_BY + days;
        }
        return output;
    }

    /**
     * Calculate the difference between the two calendars in months
     * 
     * @param winterCal
     *            first calendar
     * @param summerCal
     *            second calendar
     * @return months between the first and second calendars, both months counted
     */
    public static long calMonthsDifference(Calendar winterCal, Calendar summerCal) {
        // Calculate difference in months
        int winterY = winterCal.get(Calendar.YEAR);
        int summerY = summerCal.get(Calendar.YEAR);
        int winterM = winterCal.get(Calendar.MONTH);
        int summerM = summerCal.get(Calendar.MONTH);
        // Only year and month are read, so the day of month is ignored. January to March of one
        // year gives 0 * 12 + 2 + 1 = 3, and December to the next January gives 12 - 11 + 1 = 2.
        return (summerY - winterY) * 12 + (summerM - winterM) + 1;
    }

    /**
     * Calculate the difference between the two calendars in days
     * 
     * @param c1
     *            first calendar
     * @param c2
     *            second calendar
     * @return days between the first and second calendars, negative if the
     *         first calendar is before the second one
     */
    public static long calDaysDifference(Calendar c1, Calendar c2) {
        // make sure that the start calendar is before
        // the end one
        boolean positive = c1.before(c2);
        if (!positive) {
            // swap the calendars
            Calendar d = c2;
            c2 = c1;
            c1 = d;
        }
        // temporary start calendar
        // that will be augmented
        Calendar tmpCal = (Calendar) c1.clone();
        // Steps one day at a time from the earlier calendar until it is no longer before the later
        // one, so a partial day counts as a full one. Monday noon to Wednesday 9:00 steps to
        // Tuesday noon and then Wednesday noon, giving 2. The loop runs once per day between the
        // two calendars.
        long daysBetween = 0;
        // augment day by day and see
        // if we can reach c2
        while (tmpCal.before(c2)) {
            tmpCal.add(Calendar.DATE, 1);
            daysBetween += 1;
        }
        // return value
        if (positive) {
            // The sign follows the original argument order: c1 before c2 gives a negative count,
            // so Monday noon to Wednesday 9:00 returns -2, and equal calendars return 0.
            return 0 - daysBetween;
        } else {
            return daysBetween;
        }

    }

    public static boolean isEmpty(final EditText editText) {
        return TextUtils.isEmpty(editText.getText());
    }

    public static String cleanUpData(String strIn) {
        // 'N/A' becomes 0, non-breaking spaces become spaces, and commas and double quotes are
        // removed. After the % strip and trim below, '"1,234.5%"' ends as '1234.5'. A null input
        // throws.
        String strOut = strIn.replace("N/A", "0")
                .replace('\u00a0', ' ')
                .replaceAll(",", "")
                .replaceAll("\"", "");

        // A lone '-' is treated as zero. The check runs before trimming, so ' -' keeps its dash.
        if (strOut.length() == 1) {
            strOut = strOut.replaceAll("-", "0");
        }
        return strOut.replaceAll("%", "").trim();
    }

    public static Calendar DateToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public static double getInputValue(EditText view) {
        String in = view.getText().toString();
        // Parses into BigDecimal in the default locale, so '1.234,5' reads as 1234.5 in a German
        // locale. Text the parser cannot read from its start, including empty text, leaves the 0.0
        // default.
        BigDecimal r = new BigDecimal("0.0");
        try {
            DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance();
            nf.setParseBigDecimal(true);
            r = (BigDecimal) nf.parseObject(in);
        } catch (Throwable ex) {
        }
        return r.doubleValue();
    }

    public static <K, V extends Comparable<? super V>> Map<K, V> sortDescByValue(Map<K, V> map) {
        // Returns a new LinkedHashMap that iterates by value, largest first. Collections.sort is
        // stable, so equal values keep the input map's order. A null value makes the comparison
        // throw.
        List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {

            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return o2.getValue().compareTo(o1.getValue());
            }

        });
        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Keeps the first elements - 1 entries in the input's iteration order and sums all later
     * values into an 'Others' entry. That entry is always added, even as 0, and it overwrites a
     * kept key of the same name. With elements 3 and entries a to e, a and b are kept and Others
     * is c + d + e. The result is a HashMap, so order is lost; passing sortDescByValue's map makes
     * the kept entries the largest ones.
     */
    public static Map<String, Double> reduceDataElement(Map<String, Double> input, int elements) {
        Map<String, Double> output = new HashMap<String, Double>();
        int i = 1;
        double other = 0;
        for (Double data : input.values()) {
            if (i++ >= elements) {
                other += data;
            }

        }
        i = 1;
        for (Map.Entry<String, Double> e : input.entrySet()) {
            if (i++ >= elements) {
                break;
            }
            output.put(e.getKey(), e.getValue());
        }

        output.put("Others", other);

        return output;
    }

    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales brightness to 80 percent. HSVToColor with one argument returns a fully opaque
        // colour, so any alpha in the input is lost.
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    public static boolean displayAds() {
        // display ads only if no ads were displayed in the last 5 min.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        // The first call only records the current time and returns false. Later calls return true
        // once at least 5 minutes have passed since the stored time, but they do not update it;
        // setLastAdsDisplay does. A clock moved backwards gives negative minutes and false.
        long last = sharedPref.getLong(LAST_AD, 0);
        if (last == 0) {
            sharedPref.edit().putLong(LAST_AD, new Date().getTime()).commit();
        } else {
            DateTime lastDate = new DateTime(last);
            DateTime now = new DateTime();
            int min = Minutes.minutesBetween(lastDate, now).getMinutes();
            if (min >= 5) {
                return true;
            }
        }
        return false;
    }

    public static void setLastAdsDisplay() {
        // commit writes synchronously, so the new timestamp is saved before displayAds next reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit()
                .putLong(LAST_AD, new Date().getTime()).commit();
    }

    public static int getCurrencyDecimal() {
        // Matches the two fraction digits fixed on currencyFormatter in initPreference, whatever
        // currency is chosen.
        return 2;
    }
}
