package com.talleria.bapsnityagaan.objects;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A Nitya Prerna audio. Keys: Name (String), Month (String, e.g. "January"), FileUrl (String URL).
 */
@ParseClassName("NityaPrerna")
public class NityaPrerna extends ParseObject {

    public String getName() {
        return getString("Name");
    }

    public String getMonth() {
        return getString("Month");
    }

    public String getNityaPrernaFileUrl() {
        return getString("FileUrl");
    }
}
