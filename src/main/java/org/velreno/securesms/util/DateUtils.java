package org.velreno.securesms.util;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import org.msb.vatan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Dates and times as the app shows them (lists, call logs, exports, file names), and the time the
 * server counts in. The message server runs with this device's clock, so server time is the
 * device's time.
 */
public final class DateUtils {

  private DateUtils() {}

  public static long getServerTimestamp(@NonNull Context context) {
    return System.currentTimeMillis();
  }

  /**
   * A timestamp from the server moved onto this device's clock: the two clocks differ by
   * getServerTimestamp minus the device's time.
   */
  public static long getCalculatedServerTimestampWithServerDiff(@NonNull Context context, long serverTimestamp) {
    return serverTimestamp - (getServerTimestamp(context) - System.currentTimeMillis());
  }

  public static boolean isSameDay(long first, long second) {
    Calendar a = Calendar.getInstance();
    Calendar b = Calendar.getInstance();
    a.setTimeInMillis(first);
    b.setTimeInMillis(second);
    return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
  }

  public static String formatDateYearOnly(@NonNull Locale locale, long timestamp) {
    return format("yyyy", locale, timestamp);
  }

  public static String formatDateAsNumberMonthOnly(@NonNull Locale locale, long timestamp) {
    return format("MM", locale, timestamp);
  }

  public static String formatDateDayOnly(@NonNull Locale locale, long timestamp) {
    return format("dd", locale, timestamp);
  }

  public static String getTimestampHour(@NonNull Locale locale, long timestamp) {
    return format("HH", locale, timestamp);
  }

  public static String getTimestampMinute(@NonNull Locale locale, long timestamp) {
    return format("mm", locale, timestamp);
  }

  public static String getTimestampSecond(@NonNull Locale locale, long timestamp) {
    return format("ss", locale, timestamp);
  }

  public static String formatHourAndMinuteOnly(@NonNull Locale locale, long timestamp) {
    return format("HH:mm", locale, timestamp);
  }

  public static String formatDayMonthYearOnly(@NonNull Locale locale, long timestamp) {
    return format(DateFormat.getBestDateTimePattern(locale, "ddMMyyyy"), locale, timestamp);
  }

  public static String formatDayMonthYearWithHour(@NonNull Locale locale, long timestamp) {
    return format(DateFormat.getBestDateTimePattern(locale, "ddMMyyyyHHmm"), locale, timestamp);
  }

  /**
   * The time of day, in the user's 12- or 24-hour setting.
   */
  public static String getTimeString(@NonNull Context context, @NonNull Locale locale, long timestamp) {
    return format(timePattern(context, locale), locale, timestamp);
  }

  /**
   * For lists: "Now" under a minute, minutes under an hour, the time today, the weekday within a
   * week, day and month within the year, else the full date.
   */
  public static String getBriefRelativeTimeSpanString(@NonNull Context context, @NonNull Locale locale, long timestamp) {
    long age = System.currentTimeMillis() - timestamp;

    if (age < TimeUnit.MINUTES.toMillis(1)) {
      return context.getString(R.string.DateUtils_just_now);
    } else if (age < TimeUnit.HOURS.toMillis(1)) {
      return context.getString(R.string.DateUtils_minutes_ago, (int) TimeUnit.MILLISECONDS.toMinutes(age));
    } else if (isToday(timestamp)) {
      return getTimeString(context, locale, timestamp);
    } else if (age < TimeUnit.DAYS.toMillis(6)) {
      return format("EEE", locale, timestamp);
    } else if (isThisYear(timestamp)) {
      return format(DateFormat.getBestDateTimePattern(locale, "dMMM"), locale, timestamp);
    } else {
      return formatDayMonthYearOnly(locale, timestamp);
    }
  }

  /**
   * For call logs: the time today, "Yesterday", else the date.
   */
  public static String getBriefCallTimeSpanString(@NonNull Context context, @NonNull Locale locale, long timestamp) {
    if (isToday(timestamp))     return getTimeString(context, locale, timestamp);
    if (isYesterday(timestamp)) return context.getString(R.string.DateUtils_yesterday);
    return formatDayMonthYearOnly(locale, timestamp);
  }

  /**
   * "Today", "Yesterday", or the date.
   */
  public static String getDayPrecisionTimeSpanString(@NonNull Context context, @NonNull Locale locale, long timestamp) {
    if (isToday(timestamp))     return context.getString(R.string.DateUtils_today);
    if (isYesterday(timestamp)) return context.getString(R.string.DateUtils_yesterday);
    return formatDayMonthYearOnly(locale, timestamp);
  }

  /**
   * Like the brief form, but past today it keeps the time of day beside the weekday or date.
   */
  public static String getExtendedRelativeTimeSpanString(@NonNull Context context, @NonNull Locale locale, long timestamp) {
    long   age  = System.currentTimeMillis() - timestamp;
    String time = timePattern(context, locale);

    if (age < TimeUnit.MINUTES.toMillis(1)) {
      return context.getString(R.string.DateUtils_just_now);
    } else if (age < TimeUnit.HOURS.toMillis(1)) {
      return context.getString(R.string.DateUtils_minutes_ago, (int) TimeUnit.MILLISECONDS.toMinutes(age));
    } else if (isToday(timestamp)) {
      return format(time, locale, timestamp);
    } else if (age < TimeUnit.DAYS.toMillis(6)) {
      return format("EEE " + time, locale, timestamp);
    } else if (isThisYear(timestamp)) {
      return format(DateFormat.getBestDateTimePattern(locale, "dMMM") + " " + time, locale, timestamp);
    } else {
      return format(DateFormat.getBestDateTimePattern(locale, "dMMMyyyy") + " " + time, locale, timestamp);
    }
  }

  /**
   * For date headers: "Today", "Yesterday", the weekday within a week, else the full date.
   */
  public static String getRelativeDate(@NonNull Context context, @NonNull Locale locale, long timestamp) {
    if (isToday(timestamp))     return context.getString(R.string.DateUtils_today);
    if (isYesterday(timestamp)) return context.getString(R.string.DateUtils_yesterday);
    if (System.currentTimeMillis() - timestamp < TimeUnit.DAYS.toMillis(6)) return format("EEEE", locale, timestamp);
    return format(DateFormat.getBestDateTimePattern(locale, "dMMMMyyyy"), locale, timestamp);
  }

  private static String timePattern(@NonNull Context context, @NonNull Locale locale) {
    return DateFormat.is24HourFormat(context) ? "HH:mm" : DateFormat.getBestDateTimePattern(locale, "hmma");
  }

  private static boolean isToday(long timestamp) {
    return isSameDay(timestamp, System.currentTimeMillis());
  }

  private static boolean isYesterday(long timestamp) {
    return isSameDay(timestamp, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
  }

  private static boolean isThisYear(long timestamp) {
    Calendar then = Calendar.getInstance();
    then.setTimeInMillis(timestamp);
    return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
  }

  private static String format(@NonNull String pattern, @NonNull Locale locale, long timestamp) {
    return new SimpleDateFormat(pattern, locale).format(new Date(timestamp));
  }
}
