package com.talleria.bapsnityagaan.objects;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A guide message shown on the splash screen. Keys: Message (String), IsActive (Boolean).
 */
@ParseClassName("GuideMessage")
public class GuideMessage extends ParseObject {

    public String getMessage() {
        return getString("Message");
    }
}
