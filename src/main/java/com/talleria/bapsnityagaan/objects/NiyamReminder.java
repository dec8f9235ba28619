package com.talleria.bapsnityagaan.objects;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;

/**
 * A daily Niyam reminder, kept in the local datastore only. Keys: AlarmId (int), StartDate (Date,
 * holding both the date and the time of the alarm), IsRepeating (boolean), Note (String), Hour
 * (int), Minute (int).
 */
@ParseClassName("NiyamReminder")
public class NiyamReminder extends ParseObject {

    public int getAlarmId() {
        return getInt("AlarmId");
    }

    public void setAlarmId(int alarmId) {
        put("AlarmId", alarmId);
    }

    public Date getStartDate() {
        return getDate("StartDate");
    }

    public void setStartDate(Date startDate) {
        put("StartDate", startDate);
    }

    /**
     * @return the IsRepeating value, false when the key is missing
     */
    public boolean isRepeating() {
        return getBoolean("IsRepeating");
    }

    public void setIsRepeating(boolean isRepeating) {
        put("IsRepeating", isRepeating);
    }

    public String getNote() {
        return getString("Note");
    }

    public void setNote(String note) {
        put("Note", note);
    }

    public int getHour() {
        return getInt("Hour");
    }

    public void setHour(int hour) {
        put("Hour", hour);
    }

    public int getMinute() {
        return getInt("Minute");
    }

    public void setMinute(int minute) {
        put("Minute", minute);
    }
}
