/*
 * Converts between dd/MM/yyyy strings, Calendar values and pill numbers. A pill number counts days
 * from a pack's start date, and a pack has PILLS_NUM days. Most helpers parse a string to a
 * Calendar, shift it with Calendar.add and format it with a SimpleDateFormat in the default
 * locale. Helpers that take a Calendar change and return that same object, so callers that need
 * the original must clone it first.
 */
package com.qualatra.pill.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Utils class to operate on dates in pill
 */
public class DateUtils {

	/**
	 * Indexes into the array from stringToIntArray.
	 */
	public static int DAY = 0;

	public static int MONTH = 1;

    public static int YEAR = 2;

    // static function to translate string to day month year offset array
	public static int[] stringToIntArray(String date) {
		// Splits on the slash: 05/03/2020 gives {5, 2, 2020}, with the month made zero-based for
		// Calendar. Fewer than three parts throw ArrayIndexOutOfBoundsException, and non-digits
		// throw NumberFormatException.
		int[] arr = new int[3];

		if (date == null || date.equals(""))
			throw new RuntimeException("Invalid Date Format");

		String[] arrDate = date.split("/");
		arr[DAY] = Integer.valueOf(arrDate[0]);
		// monthof the year start at zero
		arr[MONTH] = Integer.valueOf(arrDate[1]) - 1;
		arr[YEAR] = Integer.valueOf(arrDate[2]);

		return arr;
	}

	public static Calendar getCalendarFromStringDate(String date) {
		int[] dayArr = stringToIntArray(date);

		return new GregorianCalendar(dayArr[YEAR], dayArr[MONTH], dayArr[DAY]);
	}

	// bad but easy way to get the day month and year
	public static int getDay(String date) {
		int[] dayArr = stringToIntArray(date);

		return dayArr[DAY];
	}

	public static int getMonth(String date) {
		int[] dayArr = stringToIntArray(date);

		return dayArr[MONTH];
	}

	public static int getYear(String date) {
		int[] dayArr = stringToIntArray(date);

		return dayArr[YEAR];
	}

	// format today with localization support
	public static String getFormatToday() {
		SimpleDateFormat sdf = new SimpleDateFormat(DD_MM_YYYY, Locale.getDefault());
		Calendar c = Calendar.getInstance();

		return sdf.format(c.getTime());
	}

	// manual us format from dd/mm/yyyy -> mm/dd/yyyy
	public static String formatDateToUs(String text) {
		String[] txtDate = text.split("/");

		// Only a US default country swaps day and month. Both branches zero-pad, so 5/3/2020
		// becomes 03/05/2020 in the US and 05/03/2020 elsewhere.
		return (Locale.getDefault().getCountry().equals("US")) ? String
				.format("%02d/%02d/%04d", Integer.valueOf(txtDate[1]),
						Integer.valueOf(txtDate[0]),
						Integer.valueOf(txtDate[2]))
				: String.format("%02d/%02d/%04d", Integer.valueOf(txtDate[0]),
						Integer.valueOf(txtDate[1]),
						Integer.valueOf(txtDate[2]));
	}

	// find the current pill number, howmany days differance since now and
	// start date
	public static int getPillNumFromDate(String date) {
		Calendar now = new GregorianCalendar();

		// The absolute difference is truncated to whole days: start 01/03 and now 05/03 14:00 give
		// 4. A start date in the future also gives a positive count.
		Calendar startDate = getCalendarFromStringDate(date);

		// milisecond to days, since we want to get the day difference
		return (int) (Math.abs(now.getTimeInMillis() - startDate.getTimeInMillis()) / (24 * 3600 * 1000));
	}

	public static String getFormatStartDateFromPillNum(String format,
			int pillNum) {
		// The day offset is negated, so the result is today minus pillNum days.
		return getFormatDateAddValuesToNow(format, 0, 0, pillNum * -1);
	}

	public static Calendar getCalendarFromPillNum(Calendar startDate,
			int pillNum) {
		// Moves startDate itself by pillNum days and returns it.
		return getCalendarAddValuesToCalendar(startDate, 0, 0, pillNum);
	}

	public static String getFormatDateFromPillNum(String format,
			Calendar startDate, int pillNum) {
		return getFormatDateAddValuesToCalendar(format, startDate, 0, 0,
				pillNum);
	}

	// return date with the given values set, as a format
	@SuppressWarnings("unused")
	public static String getFormatDateFromValues(String format, int year,
			int month, int day) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

		Calendar cal = getCalendar(year, month, day);

		return sdf.format(cal.getTime());
	}

	public static Calendar getCalendar(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();

		// A value of -1 or below leaves that field at its current-time value.
		if (day > -1)
			cal.set(Calendar.DAY_OF_MONTH, day);

		if (month > -1)
			cal.set(Calendar.MONTH, month);

		if (year > -1)
			cal.set(Calendar.YEAR, year);

		return cal;
	}

	// return date as calendar after addition and substructions
	public static Calendar getCalendarAddValuesToNow(int year, int month,
			int day, int hours, int minutes) {
		Calendar cal = Calendar.getInstance();

		cal.add(Calendar.YEAR, year);
		cal.add(Calendar.MONTH, month);
		cal.add(Calendar.DAY_OF_MONTH, day);
		cal.add(Calendar.HOUR_OF_DAY, hours);
		cal.add(Calendar.MINUTE, minutes);

		return cal;
	}

	// return date as format after addition and substructions
	public static String getFormatDateAddValuesToNow(String format, int year,
			int month, int day) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

		Calendar cal = getCalendarAddValuesToNow(year, month, day, 0, 0);

		return sdf.format(cal.getTime());
	}

	public static Calendar getCalendarAddValuesToDate(String date, int year,
			int month, int day) {
		Calendar cal = getCalendarFromStringDate(date);

		cal.add(Calendar.DAY_OF_MONTH, day);
		cal.add(Calendar.MONTH, month);
		cal.add(Calendar.YEAR, year);

		return cal;
	}

	public static String getFormatDateAddValuesToDate(String format,
			String date, int year, int month, int day) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

		Calendar cal = getCalendarAddValuesToDate(date, year, month, day);

		return sdf.format(cal.getTime());
	}

    // return date as calendar after addition and substructions
	public static Calendar getCalendarAddValuesToCalendar(Calendar cal,
                                                          int year, int month, int day) {
		// Day, month and year are added in that order to the given calendar, which is modified in
		// place.
		cal.add(Calendar.DAY_OF_MONTH, day);
		cal.add(Calendar.MONTH, month);
		cal.add(Calendar.YEAR, year);

		return cal;
	}

	// return date as format after addition and substructions
	public static String getFormatDateAddValuesToCalendar(String format,
			Calendar dateCalendar, int year, int month, int day) {
		String date = "";
		// A null calendar gives an empty string rather than an exception.
		if (dateCalendar != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(format,
					Locale.getDefault());

			Calendar cal = getCalendarAddValuesToCalendar(dateCalendar, year,
					month, day);

			date = sdf.format(cal.getTime());
		}

		return date;
	}

	public static Calendar setTimeForCalendar(Calendar cal, String format) {
		// Expects HH:mm and zeroes the seconds, so 9:05 sets 09:05:00.
		int HH = Integer.valueOf(format.split(":")[0]);
		int mm = Integer.valueOf(format.split(":")[1]);

		cal.set(Calendar.HOUR_OF_DAY, HH);
		cal.set(Calendar.MINUTE, mm);
		cal.set(Calendar.SECOND, 0);

		return cal;
	}

	public static Calendar getMinimumDate() {
		Calendar pickerMin = new GregorianCalendar();

		pickerMin.set(Calendar.HOUR_OF_DAY, 0);
		pickerMin.set(Calendar.SECOND, 0);
		pickerMin.set(Calendar.MINUTE, 0);
		// Today at midnight minus 27 days, so counting today the range spans PILLS_NUM days.
		pickerMin.add(Calendar.DAY_OF_YEAR, -27);

		return pickerMin;
	}

	public static boolean checkDate(int selectedYear, int selectedMonth,
			int selectedDay) {
		Calendar cal = new GregorianCalendar(selectedYear, selectedMonth,
				selectedDay, 0, 0, 0);

		Calendar max = new GregorianCalendar();

		Calendar min = getMinimumDate();

		Log.i("cal equals",
				(cal.getTimeInMillis() / 1000 == min.getTimeInMillis() / 1000)
						+ " " + (cal.getTimeInMillis() / 1000) + ", "
						+ (min.getTimeInMillis() / 1000));

		// Accepts dates from the minimum up to now. Endpoints are compared in whole seconds, so
		// milliseconds left in either bound do not reject them. Today's midnight passes because it
		// lies before now.
		return ((cal.after(min) && cal.before(max))
				|| cal.getTimeInMillis() / 1000 == min.getTimeInMillis() / 1000 || cal
				.getTimeInMillis() / 1000 == max.getTimeInMillis() / 1000);
	}

	// Returns time only
	public static String getFormatTime(String format, int hour, int minute) {
		// Only hour and minute come from the arguments, so format should hold time fields only.
		Calendar cal = new GregorianCalendar(0, 0, 0, hour, minute);

		return getFormatDateAddValuesToCalendar(format, cal, 0, 0, 0);
	}

	public static boolean isDemoPill(Calendar startDate, Calendar date, int demoPills) {
		// Both arguments are moved to midnight in place, so the day count is in whole days.
		resetCal(date);
		resetCal(startDate);

		int pill_num = Days.daysBetween(new DateTime(startDate.getTimeInMillis()), new DateTime(date.getTimeInMillis())).getDays();

		if (pill_num < 0) {
			pill_num = Math.abs(pill_num);
			// A negative count is folded into 1..28: -3 becomes 25 and -28 becomes 28, so dates
			// before the start line up with the cycle.
			pill_num = Constants.PILLS_NUM - (pill_num - (Constants.PILLS_NUM * (pill_num / Constants.PILLS_NUM)));
		}

		// demo counts the pills left in the 28-day cycle, including this one: day 25 gives 3, day
		// 27 gives 1 and day 0 gives 28. A demoPills of 7 thus marks days 21 to 27.
		int demo = Constants.PILLS_NUM - (pill_num % Constants.PILLS_NUM);

		return demo <= demoPills;
	}

	/**
	 * Sets each time field to its minimum, which is midnight, on the caller's calendar.
	 */
	private static void resetCal(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
		cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
	}

	/**
	 * Pattern used by getFormatToday, in the same day/month/year order that stringToIntArray
	 * parses.
	 */
	public static final String DD_MM_YYYY = "dd/MM/yyyy";
}
