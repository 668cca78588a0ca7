/*
 * Reformats timestamp strings in the yyyy-MM-dd HH:mm:ss pattern, converting from UTC to the
 * device zone where asked. It also turns a Date into a relative phrase such as minutes or days
 * ago, using string resources. Every method builds its own SimpleDateFormat on each call, so no
 * formatter instance is shared between calls or threads. The methods are independent static calls
 * with no required order.
 */
package com.obtevan.reval.helper;

import android.content.Context;

import com.obtevan.reval.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Every parsing method in the class reads input in this pattern. Text in any other layout
     * fails to parse and takes that method's failure path.
     */
    private static String dateFormat_yyyyMMddHHmmss = "yyyy-MM-dd HH:mm:ss";
    private static String dateFormat_MMddyyyyWithdash = "MM-dd-yyyy";
    private static String dateFormat_ddMMMyyyy = "dd MMMM yyyy";
    /**
     * Combines the 24-hour HH field with the aa marker, so 13:05:00 prints as 13:05:00 followed by
     * PM rather than 01:05:00.
     */
    private static String dateFormat_MMddyyyyHHmm = "MM-dd-yyyy HH:mm:ss aa";


    /**
     * Parses the text as UTC, then switches the same formatter to the default zone before
     * formatting, so only the wall-clock fields move. For example, 12:00:00 UTC becomes 16:00:00
     * in a zone four hours ahead of UTC. Returns null on failure, unlike the reformatting methods,
     * which return the input.
     */
    public static String UTCTOLocal(String dt) {

        try {
            SimpleDateFormat sdFormat = new SimpleDateFormat(dateFormat_yyyyMMddHHmmss, Locale.getDefault());

            sdFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdFormat.parse(dt);
            sdFormat.setTimeZone(TimeZone.getDefault());
            return sdFormat.format(date);
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

    }

    /**
     * Parses as UTC, formats in the default zone, then parses that text back with the same
     * default-zone formatter. The returned Date therefore marks the same instant that was first
     * parsed. Returns null when parsing fails.
     */
    public static Date UTCTOLocalDate(String dt) {

        try {
            SimpleDateFormat sdFormat = new SimpleDateFormat(dateFormat_yyyyMMddHHmmss, Locale.getDefault());

            sdFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdFormat.parse(dt);
            sdFormat.setTimeZone(TimeZone.getDefault());
            return sdFormat.parse(sdFormat.format(date));
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

    }

    /**
     * There is no zone conversion: the input is parsed and printed in the default zone, so the
     * date fields carry over unchanged. Any parse failure returns the input string as it was.
     */
    public static String dateMMddYYYY(String dt) {
        try {
            SimpleDateFormat importFormat = new SimpleDateFormat(dateFormat_yyyyMMddHHmmss, Locale.getDefault());
            SimpleDateFormat exportFormat = new SimpleDateFormat(dateFormat_MMddyyyyWithdash, Locale.getDefault());
            Date date = importFormat.parse(dt);
            return exportFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return dt;
        }
    }

    public static String dateWithName(String dt) {
        try {
            SimpleDateFormat importFormat = new SimpleDateFormat(dateFormat_yyyyMMddHHmmss, Locale.getDefault());
            SimpleDateFormat exportFormat = new SimpleDateFormat(dateFormat_ddMMMyyyy, Locale.getDefault());
            Date date = importFormat.parse(dt);
            return exportFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return dt;
        }
    }

    /**
     * Parsing uses the default locale, but output forces English, so the full month name stays
     * English whatever the device language is.
     */
    public static String dateWithNameInEnglish(String dt) {
        try {
            SimpleDateFormat importFormat = new SimpleDateFormat(dateFormat_yyyyMMddHHmmss, Locale.getDefault());
            SimpleDateFormat exportFormat = new SimpleDateFormat(dateFormat_ddMMMyyyy, Locale.ENGLISH);
            Date date = importFormat.parse(dt);
            return exportFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return dt;
        }
    }

    /**
     * The hh field runs from 01 to 12 and aa adds the AM/PM marker, so 13:05:00 becomes 01:05:00
     * PM in an English locale.
     */
    public static String display12hrDate(String dt) {
        try {
            SimpleDateFormat importFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat exportFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss aa", Locale.getDefault());
            Date date = importFormat.parse(dt);
            return exportFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return dt;
        }
    }

    public static String display24hrDate(String dt) {
        try {
            SimpleDateFormat importFormat = new SimpleDateFormat(dateFormat_yyyyMMddHHmmss, Locale.getDefault());
            SimpleDateFormat exportFormat = new SimpleDateFormat(dateFormat_MMddyyyyHHmm, Locale.getDefault());
            Date date = importFormat.parse(dt);
            return exportFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return dt;
        }
    }

    /**
     * Picks a phrase from the elapsed whole seconds, checking bands in order. Below 5 seconds it
     * says just now; below 60 it gives a count of seconds; below 120 it says a minute. From there
     * it gives minutes below 60, an hour below 120 minutes, hours below one day, yesterday below
     * two days, days below 7, last week below 14, weeks below 31 days, last month below 61,
     * months, computed as days / 30, below 365.25 days, last year below 731, and whole years after
     * that. A null date throws inside the try block, and the method then returns null.
     */
    public static String getTimeDuration(Context context, Date messageDate) {
        try {
            Date currentDate = Calendar.getInstance().getTime();
            // Integer division drops the fraction of a second. A messageDate in the future gives a
            // negative count, which falls into the just-now band.
            int seconds = (int) ((currentDate.getTime() - messageDate.getTime()) / 1000);
            //segundos
            if (seconds < 5) {
                return context.getString(R.string.duration_just_now);
            }

            if (seconds < 60) {
                return String.format(context.getString(R.string.duration_seconds), seconds);
            }

            if (seconds < 60 * 2) {
                return context.getString(R.string.duration_a_min);
            }
            //minutos
            double minutes = seconds / 60.0f;

            if (minutes < 60) {
                return String.format(context.getString(R.string.duration_minutes_ago), (int) minutes);
            }

            //horas
            if (minutes < 60 * 2) {
                return context.getString(R.string.duration_a_hour);
            }

            double hours = minutes / 60;

            // The band test uses minutes, not hours. At 7200 seconds, minutes is 120, so the
            // under-120 check fails and this band prints hours = 2.
            if (minutes < 24 * 60) {
                return String.format(context.getString(R.string.duration_hours_ago), (int) hours);
            }

            if (minutes < 24 * 60 * 2) {
                return context.getString(R.string.duration_yesterday);
            }
            //dias
            double days = minutes / (24 * 60);

            if (minutes < 24 * 60 * 7) {
                return String.format(context.getString(R.string.duration_days_ago), (int) days);
            }

            if (minutes < 24 * 60 * 7 * 2) {
                return context.getString(R.string.duration_last_week);
            }

            //semanas
            double weeks = minutes / (24 * 60 * 7);

            if (minutes < 24 * 60 * 31) {
                return String.format(context.getString(R.string.duration_weeks_ago), (int) weeks);
            }
            if (minutes < 24 * 60 * 61) {
                return context.getString(R.string.duration_last_month);
            }
            // meses
            double months = minutes / (24 * 60 * 30);
            // The cast cuts months down as well. At 61 days, minutes / (24 * 60 * 30) is about
            // 2.03, so this prints 2.
            if (minutes < 24 * 60 * 365.25) {
                return String.format(context.getString(R.string.duration_months_ago), (int) months);
            }
            if (minutes < 24 * 60 * 731) {
                return context.getString(R.string.duration_last_year);
            }

            //years
            double years = minutes / (24 * 60 * 365);
            return String.format(context.getString(R.string.duration_years_ago), (int) years);

        } catch (Exception e) {
            return null;
        }

    }
}
