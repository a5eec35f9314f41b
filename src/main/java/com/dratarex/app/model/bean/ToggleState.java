/*
 * Holds one boolean flag, read through isEnabled; it defaults to false.
 */
package com.dratarex.app.model.bean;

public class ToggleState {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
