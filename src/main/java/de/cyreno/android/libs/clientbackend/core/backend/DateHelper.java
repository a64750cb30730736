package de.cyreno.android.libs.clientbackend.core.backend;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.core.data.CFTvShowContainer;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time conversion helpers.
 */
@SuppressWarnings("deprecation")
public class DateHelper {
	
	/**
	 * Cyreno date format
	 */
	private final static String CYRENO_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Shared formatter for the cyreno date format; only used under the class lock
	 */
	private final static SimpleDateFormat CYRENO_DATE_FORMATTER = new SimpleDateFormat(CYRENO_DATE_FORMAT, Locale.ENGLISH);
	
	/**
	 * Twitter date format
	 */
	private final static String TWITTER_DATE_FORMAT = "EEE, d MMM yyyy HH:mm:ss Z";
	
	/**
	 * Indexed by Calendar.MONTH, which is zero-based, so index 0 is January. The array has a
	 * thirteenth, empty entry that Calendar never selects.
	 */
	private final static String[] germanyMonths = new DateFormatSymbols(Locale.GERMANY).getMonths();

	/**
	 * A new instance on every call because SimpleDateFormat keeps mutable state. The caller owns
	 * the result and may use it on one thread.
	 */
	public static SimpleDateFormat getCyrenoDateFormat() {
		return new SimpleDateFormat(CYRENO_DATE_FORMAT, Locale.ENGLISH);
	}
	
	public static SimpleDateFormat getTwitterDateFormat() {
		return new SimpleDateFormat(TWITTER_DATE_FORMAT, Locale.ENGLISH);
	}

	/**
	 * Parses a date formatted as
	 * <pre>2013-03-19 05:07:00</pre>
	 * Returns the epoch date if the string can't be parsed.
	 */
	public static synchronized Date parseCyrenoDate(String timestring) {
		Date date;
		
		try {
			date = CYRENO_DATE_FORMATTER.parse(timestring);
		} catch (ParseException e) {
			// Epoch 0 is the "no date" value. getFormattedStartDate, getShowBroadcastStatus and
			// dateHelperFormatTime check for it and treat it as empty.
			date = new Date(0);
		}
		
		return date;
	}
	
	/**
	 * Method to calculate start at nice date formatttion and return and set time as string
	 * @param startTime
	 * @param context
	 * @return Nice human readable time as string
	 */
	public static String getFormattedStartDate(Date startTime, Context context) {
		
		// Day -> Tomorrow -> Today -> Yesterday -> Day before Yesterday -> Date
		String outputString = "";
		
		if (startTime.getTime() == 0) {
			return "";
		}

		try{
			Calendar showStart = Calendar.getInstance();
			showStart.setTime(startTime);

			String day;

			// Today is tested first. The other checks only run for dates that are not today.
			if (isToday(showStart.getTime())) {
				day = context.getString(R.string.date_today);
			}
			else if (isDayXFromNow(showStart.getTime(), 1, true)) {
				day = context.getString(R.string.date_tomorrow);
			}
			else if (isDayXFromNow(showStart.getTime(), 2, true)) {
				day = context.getString(R.string.date_day_after_tomorrow);
			}
			else if (isDayXFromNow(showStart.getTime(), 1, false)) {
				day = context.getString(R.string.date_yesterday);
			}
			else if (isDayXFromNow(showStart.getTime(), 2, false)) {
				day = context.getString(R.string.date_day_before_yesterday);
			}
			else {
				// For example "19. März". German month names are used whatever the device locale
				// is.
				day = Integer.toString(showStart.get(Calendar.DAY_OF_MONTH))  + ". " + germanyMonths[showStart.get(Calendar.MONTH)];
			}

			// Uses the default locale and time zone, so the hour is local device time.
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			String hour = timeFormat.format(showStart.getTime());

			// Any exception in this block leaves the result as "".
			outputString = String.format(context.getString(R.string.broadcast_time_info), day, hour);
		}
		catch(Exception e ){

		}

		return outputString;
		
	}

	public static enum BroadcastStatus {IN_PAST, RUNNING, IN_FUTURE, status, NO_BROADCAST}
	
	/**
	 * 
	 * @deprecated use getShowBroadcastStatus(CFBroadcastModel) instead
	 * 
	 * Checks the broadcast of a CFTVShowContainer and returns whether it
	 * is in the past, running or in the future, or NO_BROADCAST if there is none.
	 * 
	 * @return returns enum for current show
	 * @see BroadcastStatus
	 */
	@Deprecated
	public static BroadcastStatus getShowBroadcastStatus(CFTvShowContainer showContainer) {
		
		if(showContainer == null){
			return BroadcastStatus.NO_BROADCAST;
		}
		
		CFBroadcastModel broadcastModel = new CFBroadcastModel(showContainer.getBroadcast());
		
		return getShowBroadcastStatus(broadcastModel);
		
	}
	
	/**
	 * Checks a broadcast and returns whether it is in the past, running
	 * or in the future, or NO_BROADCAST if there is none.
	 * 
	 * @param broadcast
	 * @return returns enum for current show
	 * @see BroadcastStatus
	 */
	public static BroadcastStatus getShowBroadcastStatus(CFBroadcastModel broadcast) {
		
		if (broadcast == null) {
			return BroadcastStatus.NO_BROADCAST;
		}
		
		if (broadcast.getData().getStarttime().getTime() == 0) {
			return BroadcastStatus.NO_BROADCAST;
		}
		
		try {
			Calendar showStart = Calendar.getInstance();
			showStart.setTime(broadcast.getData().getStarttime());
			
			Calendar showEnd = Calendar.getInstance();
			showEnd.setTime(broadcast.getData().getEndtime());
			
			Calendar now = Calendar.getInstance();
			now.setTimeInMillis(getRealCurrentTime());
			
			
			// A start after now means future, and an end before now means past. Otherwise the show
			// is running, including exactly at its start or end instant.
			if (showStart.compareTo(now) > 0) {
				return BroadcastStatus.IN_FUTURE;
			}
			else if (showEnd.compareTo(now) < 0){
				// In the past
				return BroadcastStatus.IN_PAST;
			}
			return BroadcastStatus.RUNNING;
		} catch (Exception e) {
			// A null end time makes Calendar.setTime throw, and that case also ends up here.
			return BroadcastStatus.NO_BROADCAST;
		}


	}
	
	/**
	 * Formats the time passed since the date in words.
	 * @param context
	 * @param date
	 * @param formatStringPriorToDate prefix "vor" if true, "seit" otherwise
	 */
	public static String dateHelperFormatTime (Context context, Date date, Boolean formatStringPriorToDate) {
		String outputString;
		
		if (date.getTime() == 0) {
			outputString = "";
		}
		else {
			outputString = "";
			
			try{
				String datePrefixString;
				
				// A null Boolean throws when unboxed inside the try, so the result is "".
				if(formatStringPriorToDate){
					datePrefixString = "vor";
				}
				else{
					datePrefixString = "seit";
				}
				Calendar entryTime = Calendar.getInstance();
				entryTime.setTime(date);
	
				Calendar now = Calendar.getInstance();
				now.setTimeInMillis(getRealCurrentTime());

				// Positive for dates in the past. A future date gives a negative dt, which falls
				// through to the "just now" branch.
				long dt = now.getTimeInMillis() - entryTime.getTimeInMillis();
	
				long deltaDay = dt / (24 * 60 * 60 * 1000);
				long deltaH = dt / (60 * 60 * 1000);
				long deltaMin = (dt / (60 * 1000));
				long deltaSec = (dt / 1000);
	
				// Each unit is truncated. 90 minutes gives deltaH 1, so "one hour". 47 hours gives
				// deltaDay 1, so "one day".
				if (deltaH >= 24) {
					if (deltaDay == 1) {
						outputString = outputString + String.format(context.getString(R.string.date_made_one_day), datePrefixString);
					}
					else {
						outputString = outputString + String.format(context.getString(R.string.date_made_x_days), datePrefixString, deltaDay);
					}
				}
				else if (deltaMin >= 60) {
					if (deltaH == 1) {
						outputString = outputString + String.format(context.getString(R.string.date_made_one_hour), datePrefixString);
					}
					else {
						outputString = outputString + String.format(context.getString(R.string.date_made_x_hours), datePrefixString, deltaH);
					}
				}
				else if (deltaSec >= 60) {
					if (deltaMin == 1) {
						outputString = outputString + String.format(context.getString(R.string.date_made_one_minute), datePrefixString);
					}
					else {
						outputString = outputString + String.format(context.getString(R.string.date_made_x_minutes), datePrefixString, deltaMin);
					}
				}
				else if (deltaSec < 60) {
					outputString = outputString + context.getString(R.string.date_just_now, datePrefixString);
				}
		
			}catch(Exception e){
	
			}
		}	
		
		return outputString;
		
	}
	
	/**
	 * Extracting time for user profile entries
	 */
	public static String dateHelperUserProfileShowTimestamp (Context context, Date date)  {
		return dateHelperFormatTime(context, date, true);
	}
	

	/**
	 * Returns the passed time in min, h, d or w
	 */
	public static String calculateCommentTypeDates(Date date)   {
		
		String outputString = "";
		
		try{
			Calendar commentTime = Calendar.getInstance();
			commentTime.setTime(date);
	
			Calendar now = Calendar.getInstance();
			now.setTimeInMillis(getRealCurrentTime());
	
			long dt = now.getTimeInMillis() - commentTime.getTimeInMillis();
	
			// 7 * 24 * 60 * 60 * 1000 = 604,800,000 still fits in an int, so the product does not
			// overflow before widening.
			long deltaWeeks = dt / (7 * 24 * 60 * 60 * 1000);
			long deltaDay = dt / (24 * 60 * 60 * 1000);
			long deltaH = dt / (60 * 60 * 1000);
			long deltaMin = (dt / (60 * 1000));
			long deltaSec = (dt / 1000);
	
			// Weeks are truncated, so 13 days shows as "1w".
			if(deltaDay >= 7){
				outputString = outputString + Long.toString(deltaWeeks) + "w";
			}
			else if (deltaH >= 24) {
				outputString = outputString + Long.toString(deltaDay) + "d";
			}
			else if (deltaMin >= 60) {
				outputString = outputString + Long.toString(deltaH) + "h";
			}
			else if (deltaSec >= 60) {
				outputString = outputString + Long.toString(deltaMin) + "min";
			}
			else if (deltaSec < 60) {
				// Also reached for future dates, because their dt is negative.
				outputString = outputString + "< 1min";
			}
		}
		catch(Exception e){
	
		}
		return outputString;
	}
	
	/**
	 * Checks if two dates are on the same day.
	 *
	 * @param date1  the first date, not altered, not null
	 * @param date2  the second date, not altered, not null
	 * @return true if they represent the same day
	 * @throws IllegalArgumentException if either date is <code>null</code>
	 */
	public static boolean isSameDay(Date date1, Date date2) {
	    if (date1 == null || date2 == null) {
	        throw new IllegalArgumentException("The dates must not be null");
	    }
	    Calendar cal1 = Calendar.getInstance();
	    Calendar cal2 = Calendar.getInstance();
	    cal1.setTime(date1);
	    cal2.setTime(date2);
	    // Fields are read in the default time zone, so "same day" means the same local calendar
	    // day.
	    return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
	                      cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
	                      cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}
	
	public static String getFormattedBroadcastDate(Context context, Date startDate, Date endDate){
		
		String result = "";
		
		if (startDate == null || endDate == null){
			return result;
		}
		
		Calendar nowDate = Calendar.getInstance();
		nowDate.setTimeInMillis(getRealCurrentTime());
		
		// All following arithmetic is in whole seconds.
		long now = nowDate.getTimeInMillis() / 1000;
		
		long startDateSeconds = startDate.getTime() / 1000;
		long endDateSeconds = endDate.getTime() / 1000;
		
		long timeUntilStart = startDateSeconds - now;
		// Both "Corrected" values equal their uncorrected counterparts.
		long timeUntilStartCorrected = 0 + timeUntilStart;
		long timeUntilEnd = endDateSeconds - now;
		long timeUntilEndCorrected = 0 + timeUntilEnd;
		
		long DISPLAY_RELATIVE_TIMES_THRESHOLD = 2 * 60 * 60; // 2 hours
		
		// Ended less than 2 hours ago gives "seit ..." relative to the end. Ended earlier gives
		// the time since start via dateHelperFormatTime.
		if (timeUntilEnd < 0){
			if (timeUntilEnd > -(DISPLAY_RELATIVE_TIMES_THRESHOLD)) {
				result = timeInWords(timeUntilEnd, DATE_FORMATTER_OPTION.ENDED);
			}
			else {
				if (startDate != null){
					result = dateHelperFormatTime(context, startDate, true);
				}
			}
		}
		else if (startDate != null && timeUntilStartCorrected < 0) {
			// This shows whichever is shorter, the elapsed or the remaining time. Started 10 min
			// ago and ending in 50 gives "seit 10 Minuten". Started 50 min ago and ending in 10
			// gives "noch 10 Minuten".
			if (Math.abs(timeUntilStartCorrected) < timeUntilEndCorrected) {
				result = timeInWords(timeUntilStart, DATE_FORMATTER_OPTION.ENDED);
			}
			else {
				result = remainingTimeInWords(timeUntilEnd);
			}
		}
		else if (startDate != null && timeUntilStartCorrected < DISPLAY_RELATIVE_TIMES_THRESHOLD) {
			// Starts within the next 2 hours, so the text is relative, such as "in 45 Minuten" or
			// "Gleich".
			result = timeInWords(timeUntilStart, DATE_FORMATTER_OPTION.NONE);
		}
		else if (startDate != null){
			result = getFormattedStartDate(startDate, context);
		}
		
		return result;
	}

	
	/**
	 * Option how to format a date
	 */
	public static enum DATE_FORMATTER_OPTION {
		NONE,
		ENDED,
		ABSOLUTEONLY,
		ABSOLUTEINPAST,
		WITHOUTCORRECTION
	}


	/**
	 * Returns remaining time of running broadcast
	 * @param seconds
	 */
	public static String remainingTimeInWords ( long seconds ) {

		// The sign is dropped, so the text always reads as time remaining.
		seconds = Math.abs(seconds);

		String result = "";

		// seconds / 60 is long division before widening, so 119 s gives 1 minute.
		double timeInMinutes = seconds / 60;

		timeInMinutes = (timeInMinutes <= 0) ? Math.ceil(timeInMinutes) : Math.round(timeInMinutes);	

		result += "noch ";
		// Hours are rounded, so 90 minutes gives 2 hours. Days are divided as whole hours first,
		// so 47 hours gives 1 day.
		long timeInHours = Math.round(timeInMinutes / 60);
		long timeInDays = Math.round(timeInHours / 24);

		// 60 to 89 minutes falls through to "1 Stunde".
		if(timeInMinutes >= 0 && timeInMinutes <= 1){
			result += "1 Minute";
		} else if (timeInMinutes > 1 && timeInMinutes <= 59){
			result += (int) timeInMinutes + " Minuten";
		} else if (timeInHours > 0 && timeInHours <= 1){
			result += "1 Stunde";
		} else if (timeInHours > 1 && timeInHours < 24){
			result += (int) timeInHours + " Stunden";
		} else if (timeInDays > 0 && timeInDays <= 1){
			result += "1 Tag";
		} else {
			result += (int) timeInDays + " Tage";
		}

		return result;
	}

	/**
	 * Result is something like in 53 Minuten or vor 93 Minuten. Or Gleich (when the time is less than a minute ahead)
	 * @param seconds
	 * @param option
	 */
	public static String timeInWords(double seconds, DATE_FORMATTER_OPTION option) {

		String result = "";

		double timeInMinutes = seconds / 60;

		// Values at or below zero are rounded toward zero and positive values to the nearest
		// minute. -90 s gives -1 and 90 s gives 2.
		timeInMinutes = (timeInMinutes <= 0) ? Math.ceil(timeInMinutes) : Math.round(timeInMinutes);	

		double timeInHours = 0;
		double timeInDays = 0;


		if (timeInMinutes <= 0){
			// Only ENDED changes the prefix to "seit". All other options behave like NONE.
			result += (option != DATE_FORMATTER_OPTION.ENDED) ? "vor " :  "seit ";
			timeInMinutes = Math.abs(timeInMinutes);
			// Past hours and days are floored, so 119 minutes gives 1 hour. Future hours and days
			// are rounded.
			timeInHours = Math.abs(Math.floor(timeInMinutes / 60));
			timeInDays = Math.abs(Math.floor(timeInHours / 24));
		} else if (timeInMinutes > 0) {
			result += "in ";
			timeInHours = Math.round(timeInMinutes / 60);
			timeInDays = Math.round(timeInHours / 24);
		}

		// Less than 30 s ahead rounds to 0 minutes. That already set the "vor " prefix, which this
		// assignment replaces completely.
		if(seconds >= 0 && timeInMinutes < 1){
			result = "Gleich";
		} else if (seconds <= 0 && timeInMinutes < 1) {
			// Up to 59 s in the past, such as -30 s, which rounds to 0 minutes.
			result += "wenigen Sekunden";
		} else if (timeInMinutes >= 0 && timeInMinutes <= 1){
			result += "1 Minute";
		} else if (timeInMinutes > 1 && timeInMinutes <= 59){
			result += (int) timeInMinutes + " Minuten";
		} else if (timeInHours > 0 && timeInHours <= 1){
			result += "1 Stunde";
		} else if (timeInHours > 1 && timeInHours < 24){
			result += (int) timeInHours + " Stunden";
		} else if (timeInDays > 0 && timeInDays <= 1){
			result += "1 Tag";
		} else {
			result += (int) timeInDays + " Tagen";
		}

		return result;
	}


	/**
	 * Checks if a date is today.
	 *
	 * @param day the date, not altered, not null.
	 * @return true if the date is today
	 * @throws IllegalArgumentException if the date is <code>null</code>
	 */
	public static boolean isToday(Date day) {
		return isSameDay(day, new Date(getRealCurrentTime()));
	}
	
	/**
	 * The offset is taken from the device clock without getRealCurrentTime's delay. Adding to
	 * DAY_OF_YEAR rolls over into the neighbouring year.
	 */
	private static boolean isDayXFromNow(Date day, int offset, boolean toFuture) {
		
		Calendar compare = Calendar.getInstance();
		if (toFuture) {
			compare.add(Calendar.DAY_OF_YEAR, offset);
		}
		else {
			compare.add(Calendar.DAY_OF_YEAR, -offset);
		}
		
		return isSameDay(day, compare.getTime());

	}
	
	/**
	 * Returns 0 for strings that parseCyrenoDate cannot parse.
	 */
	public static Long getDateInMilliseconds(String time) {
		
        Date d = DateHelper.parseCyrenoDate(time);
        return d.getTime();
		
	}

	/**
	 * Returns System.currentTimeMillis() corrected by the device delay.
	 * @return real current time
	 */
	public static long getRealCurrentTime() {
		
		long nowDevice = System.currentTimeMillis();
		long delay = 0;
		
		try {
			// If the delay cannot be read, the plain device time is returned.
			delay = CFApplication.getDeviceDelay();
		}
		catch (java.lang.Exception e) {
		}
		
		return nowDevice + delay;

	}

	public static String getFormatedDateString(Date date, SimpleDateFormat dateFormat) {
		// A null format falls back to the cyreno format, in the default time zone.
		SimpleDateFormat usedDateFormat = (dateFormat == null) ? getCyrenoDateFormat() : dateFormat;
		
		return usedDateFormat.format(date);
	
	}

}
