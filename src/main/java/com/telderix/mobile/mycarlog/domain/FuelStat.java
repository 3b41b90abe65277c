/*
 * Summarises a list of FuelLog entries into spending per week, month and year, fuel-efficiency
 * extremes, and per-refill, per-day and per-distance averages. gatherStat makes one pass adding
 * each log into the public fields, then derives the averages from those totals. The date helpers
 * compare Calendar fields in the default time zone. The best and worst helpers fold in one value
 * at a time.
 */
package com.telderix.mobile.mycarlog.domain;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Keep the stat information get summarized based on all the fuel data for the
 * car
 * 
 */
public class FuelStat {
	public double thisMonthSpending = 0;
	public double lastMonthSpending = 0;
	public double thisWeekSpending = 0;
	public double lastWeekSpending = 0;
	public double thisYearSpending = 0;
	public double lastYearSpending = 0;
	public double bestFuelConsumption = 0;
	public double worstFuelConsumption = 0;
	public double averageFuelConsumption = 0;
	public double lastFuelConsumption;
	public double lastFuelPrice;
	public double totalFuelConsumption = 0;
	public int consumptionCount = 0;
	public double totalFuel = 0;
	public double totalDistance = 0;
	public double totalSpending = 0;
	public int totalRefills = 0;
	public Date firstDate, lastDate;
	public long totalDays = 0;
	public double distanceBetweenRefills = 0;
	public double daysBetweenRefills = 0;
	public double averageRefillCost = 0;
	public double averageFuelPrice = 0;
	public double averageRefillVolume = 0;
	public double averageCostPerDistance = 0;
	public double averageFuelPerDistance = 0;
	public double averageDistancePerCost = 0;

	public double averageCostPerDay = 0, averageCostPerWeek = 0,
			averageCostPerMonth = 0, averageCostPerYear = 0;
	public double averageDistancePerDay = 0, averageDistancePerWeek = 0,
			averageDistancePerMonth = 0, averageDistancePerYear = 0;

	/**
	 * gatherStat adds onto the current totals, so these must be reset before each run.
	 * lastFuelConsumption and lastFuelPrice are not reset here.
	 */
	public void clearStatistic() {
		this.thisMonthSpending = 0;
		this.lastMonthSpending = 0;
		this.thisWeekSpending = 0;
		this.lastWeekSpending = 0;
		this.thisYearSpending = 0;
		this.lastYearSpending = 0;
		this.bestFuelConsumption = 0;
		this.worstFuelConsumption = 0;
		this.averageFuelConsumption = 0;
		this.totalFuelConsumption = 0;
		this.consumptionCount = 0;
		this.totalFuel = 0;
		this.totalDistance = 0;
		this.totalSpending = 0;
		this.totalRefills = 0;
		this.totalDays = 0;
		this.firstDate = null;
		this.lastDate = null;
		this.distanceBetweenRefills = 0;
		this.daysBetweenRefills = 0;
		this.averageRefillCost = 0;
		this.averageFuelPrice = 0;
		this.averageRefillVolume = 0;
		this.averageCostPerDistance = 0;
		this.averageFuelPerDistance = 0;
		this.averageCostPerDay = 0;
		this.averageCostPerWeek = 0;
		this.averageCostPerMonth = 0;
		this.averageCostPerYear = 0;
		this.averageDistancePerDay = 0;
		this.averageDistancePerWeek = 0;
		this.averageDistancePerMonth = 0;
		this.averageDistancePerYear = 0;
		this.averageDistancePerCost = 0;
	}

	public void gatherStat(List<FuelLog> fuelLogs) {
		Calendar now = Calendar.getInstance();
		int thisMonth = now.get(Calendar.MONTH);
		int thisYear = now.get(Calendar.YEAR);
		int thisWeek = now.get(Calendar.WEEK_OF_YEAR);
		// each lookup shifts its own copy of the current date
		int lastMonth = getLastMonth((Calendar) now.clone());
		int lastWeek = getLastWeek((Calendar) now.clone());
		int lastYear = getLastYear((Calendar) now.clone());

		// Each log counts toward at most one of this or last week, month and year. When the
		// previous period falls in the prior year the year is stepped back: in week 1, lastWeek
		// exceeds thisWeek, so thisYear - 1 is matched.
		for (FuelLog log : fuelLogs) {
			// spending per period
			if (isSameWeek(log.entryDate, thisWeek, thisYear)) {
				thisWeekSpending += log.cost;
			} else if (isSameWeek(log.entryDate, lastWeek, (lastWeek > thisWeek) ? thisYear - 1 : thisYear)) {
				lastWeekSpending += log.cost;
			}

			// In January thisMonth is 0 and getLastMonth returns 11, so December of the previous
			// year is matched.
			if (isSameMonth(log.entryDate, thisMonth, thisYear)) {
				thisMonthSpending += log.cost;
			} else if (isSameMonth(log.entryDate, lastMonth, (lastMonth > thisMonth) ? thisYear - 1 : thisYear)) {
				lastMonthSpending += log.cost;
			}

			if (isSameYear(log.entryDate, thisYear)) {
				thisYearSpending += log.cost;
			} else if (isSameYear(log.entryDate, lastYear)) {
				lastYearSpending += log.cost;
			}

			// totals
			totalFuel += log.fuel;
			totalDistance += log.distantTravel;
			totalSpending += log.cost;
			totalRefills++;
			// First and last dates are found by comparison, so the logs need not be in date order.
			firstDate = getFirstDate(log.entryDate, firstDate);
			lastDate = getLastDate(log.entryDate, lastDate);

			// fuel consumption / fuel efficiency statistics
			if (log.mpg > 0) {
				// Lower userMpg counts as best and higher as worst. Best is seeded with the first
				// qualifying value because a positive value would never replace 0. The gate tests
				// mpg while userMpg is what gets recorded.
				if (bestFuelConsumption == 0)
					bestFuelConsumption = log.userMpg;

				bestFuelConsumption = getBestFuelConsumption(log.userMpg,
						bestFuelConsumption);
				worstFuelConsumption = getWorstFuelConsumption(log.userMpg,
						worstFuelConsumption);
				totalFuelConsumption += log.userMpg;
				consumptionCount++;
				lastFuelConsumption = log.userMpg;
			}

			if (log.distantTravel > 0) {
				// Per-log ratios are summed here and averaged below by dividing by refills minus
				// one: ratios 0.10 and 0.12 over three refills average 0.11.
				averageCostPerDistance += log.cost / log.distantTravel;
				averageFuelPerDistance += log.fuel / log.distantTravel;
				averageDistancePerCost += log.distantTravel / log.cost;
			}

			// other
			lastFuelPrice = log.price;
		}

		if (fuelLogs.size() > 0) {
			if (consumptionCount > 0) {
				averageFuelConsumption = totalFuelConsumption
						/ consumptionCount;
			}

			// Whole calendar days between the first and last dates with times dropped: 1 Jan 23:00
			// to 3 Jan 01:00 gives 2.
			totalDays = Days
					.daysBetween(new DateTime(firstDate).withTimeAtStartOfDay(),
							new DateTime(lastDate).withTimeAtStartOfDay())
					.getDays();
			// Intervals number one fewer than refills, and a single refill leaves these at 0. A
			// long divided by an int truncates, so 10 days over 4 refills gives daysBetweenRefills
			// 3, not 3.33.
			if (totalRefills > 1) {
				distanceBetweenRefills = totalDistance / (totalRefills - 1);
				daysBetweenRefills = totalDays / (totalRefills - 1);
				averageFuelPerDistance = (averageFuelPerDistance / (totalRefills - 1));
				averageCostPerDistance = (averageCostPerDistance / (totalRefills - 1));
				averageDistancePerCost = (averageDistancePerCost / (totalRefills - 1));
			}

			averageRefillCost = totalSpending / totalRefills;
			averageRefillVolume = totalFuel / totalRefills;
			// Double division: a totalFuel of 0 gives infinity or NaN here instead of throwing.
			averageFuelPrice = totalSpending / totalFuel;
			if (totalDays > 0) {
				averageCostPerDay = totalSpending / totalDays;
				averageDistancePerDay = totalDistance / totalDays;
			}
			// Week, month and year rates scale the daily rate by 7, 30 and 365. When all logs fall
			// on one day totalDays is 0, so the daily rates and these stay 0.
			averageCostPerWeek = averageCostPerDay * 7;
			averageCostPerMonth = averageCostPerDay * 30;
			averageCostPerYear = averageCostPerDay * 365;

			averageDistancePerWeek = averageDistancePerDay * 7;
			averageDistancePerMonth = averageDistancePerDay * 30;
			averageDistancePerYear = averageDistancePerDay * 365;
		}
	}

	/**
	 * Returns the earlier of the two dates; a null running value takes the entry date.
	 */
	public Date getFirstDate(Date entryDate, Date firstDate) {
		if (firstDate == null)
			return entryDate;

		if (entryDate.before(firstDate)) {
			return entryDate;
		}

		return firstDate;
	}

	public Date getLastDate(Date entryDate, Date lastDate) {
		if (lastDate == null)
			return entryDate;

		if (entryDate.after(lastDate)) {
			return entryDate;
		}

		return lastDate;
	}

	public boolean isSameWeek(Date date, int weekNumber, int year) {
		Calendar cal = dateToCalendar(date);
		return cal.get(Calendar.WEEK_OF_YEAR) == weekNumber
				&& cal.get(Calendar.YEAR) == year;
	}

	public boolean isSameMonth(Date date, int month, int year) {
		Calendar cal = dateToCalendar(date);
		return cal.get(Calendar.MONTH) == month
				&& cal.get(Calendar.YEAR) == year;
	}

	public boolean isSameYear(Date date, int year) {
		Calendar cal = dateToCalendar(date);
		return cal.get(Calendar.YEAR) == year;
	}

	public int getLastMonth(Calendar now) {
		now.add(Calendar.MONTH, -1);
		return now.get(Calendar.MONTH);
	}

	public int getLastWeek(Calendar now) {
		now.add(Calendar.WEEK_OF_YEAR, -1);
		return now.get(Calendar.WEEK_OF_YEAR);
	}

	public int getLastYear(Calendar now) {
		now.add(Calendar.YEAR, -1);
		return now.get(Calendar.YEAR);
	}

	public Calendar dateToCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * Whole days from startDate to endDate. The millisecond estimate assumes 24-hour days. When a
	 * day in between has another length, such as a daylight-saving change, adding that many days
	 * to a copy of the start misses endMs and the loop corrects it.
	 */
	public static long daysBetween(Calendar startDate, Calendar endDate) {
		long endMs = endDate.getTimeInMillis();
		long oneDayInMs = 1000 * 60 * 60 * 24;
		int daysBetween = (int) ((endMs - startDate.getTimeInMillis()) / oneDayInMs);
		Calendar date = (Calendar) startDate.clone();
		date.add(Calendar.DAY_OF_YEAR, daysBetween);
		long estimateMs = date.getTimeInMillis();

		if (estimateMs == endMs) {
			return daysBetween;
		}
		// With endMs 2 days and 1 hour after the start, the estimate 2 falls short; one step to 3
		// passes endMs and 2 is returned, so partial days are dropped.
		int step = (estimateMs < endMs) ? 1 : -1;

		// step day by day until the end date is passed forwards, or reached backwards; forwards the
		// last step went past it and is not counted
		do {
			date.add(Calendar.DATE, step);
			daysBetween += step;
		} while (step > 0 ? date.getTimeInMillis() <= endMs : date.getTimeInMillis() > endMs);
		return step > 0 ? daysBetween - 1 : daysBetween;
	}

	public double getBestFuelConsumption(double userMpg, double bestFuel) {
		if (userMpg < bestFuel) {
			return userMpg;
		}
		return bestFuel;
	}

	public double getWorstFuelConsumption(double userMpg, double worstFuel) {
		if (userMpg > worstFuel) {
			return userMpg;
		}
		return worstFuel;
	}
}
