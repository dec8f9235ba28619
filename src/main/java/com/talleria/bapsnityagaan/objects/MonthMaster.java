package com.talleria.bapsnityagaan.objects;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A month an online audio can belong to. Key: MonthName (String).
 */
@ParseClassName("MonthMaster")
public class MonthMaster extends ParseObject {

    public String getMonthName() {
        return getString("MonthName");
    }
}
