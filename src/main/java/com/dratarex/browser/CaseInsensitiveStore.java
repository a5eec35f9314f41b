/*
 * Looks up string values by a lowercased key, returning a default when the key is absent.
 */
package com.dratarex.browser;

import java.util.HashMap;
import java.util.Locale;

public class CaseInsensitiveStore {

    private HashMap<String, String> values;


    public CaseInsensitiveStore() {
        values = new HashMap<String, String>(20);
    }


    public String getIgnoreCase(String name, String defaultValue) {
        // Lowercasing with Locale.ENGLISH keeps the key mapping independent of the device locale;
        // stored keys must already be lowercase to match, and a null name throws.
        name = name.toLowerCase(Locale.ENGLISH);

        String value = values.get(name);
        if (value != null) {
            return value;
        } else {
            return defaultValue;
        }
    }


}
