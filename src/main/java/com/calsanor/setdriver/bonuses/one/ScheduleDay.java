package com.calsanor.setdriver.bonuses.one;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One weekday of a schedule. start and end are seconds since midnight; holiday set to 1 marks a
 * closed day.
 */
public class ScheduleDay implements Serializable {
    int day;
    int holiday;
    long start;
    long end;

    public boolean isHoliday() {
        return holiday==1;
    }

    public String getDay() {
        DateFormat format = new SimpleDateFormat("EEEE");
        Calendar calendar = Calendar.getInstance();
        // Maps day to Calendar.DAY_OF_WEEK, where Sunday is 1: day 0 gives 2 (Monday) and day 6
        // gives 1 (Sunday).
        calendar.set(Calendar.DAY_OF_WEEK, (day+1)%7+1);
        StringBuilder day = new StringBuilder(format.format(calendar.getTime()));
        // The weekday name can come out in lower case in some locales, so the first letter is
        // raised.
        day.setCharAt(0, Character.toUpperCase(day.charAt(0)));
        return day.toString();
    }

    public String getDayMin() {
        DateFormat format = new SimpleDateFormat("E");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, (day+1)%7+1);
        StringBuilder day = new StringBuilder(format.format(calendar.getTime()));
        day.setCharAt(0, Character.toUpperCase(day.charAt(0)));
        return day.toString();
    }

    public String getTime() {
        if (isHoliday()) {
            return App.APP.getResources().getString(R.string.ui_holiday);
        }
        DateFormat format = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        // Seconds are split into hours and minutes: 34200 becomes minute 30 and hour 9, shown as
        // 09:30.
        calendar.set(Calendar.MINUTE, (int) start / 60 % 60);
        calendar.set(Calendar.HOUR_OF_DAY, (int) start / 60 / 60);
        String from = format.format(calendar.getTime());
        calendar.set(Calendar.MINUTE, (int) end / 60 % 60);
        calendar.set(Calendar.HOUR_OF_DAY, (int) end / 60 / 60);
        return from + " - " + format.format(calendar.getTime());
    }

    public String getTimePurchase() {
        if (isHoliday()) {
            return App.APP.getResources().getString(R.string.ui_holiday);
        }
        DateFormat format = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, (int) start / 60 % 60);
        calendar.set(Calendar.HOUR_OF_DAY, (int) start / 60 / 60);
        String from = format.format(calendar.getTime());
        calendar.set(Calendar.MINUTE, (int) end / 60 % 60);
        calendar.set(Calendar.HOUR_OF_DAY, (int) end / 60 / 60);
        // Same range as getTime, wrapped in the Russian words for "from" and "to".
        return "c " + from + " до " + format.format(calendar.getTime());
    }

    public int getDayWeek() {
        return (day+1)%7+1;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public boolean isToday() {
        return isToday(Calendar.getInstance());
    }

    public boolean isToday(Calendar calendar) {
        // Uses the same day-to-weekday mapping as getDayWeek, so both must change together.
        return calendar.get(Calendar.DAY_OF_WEEK) == (day+1)%7+1;
    }

}
