/*
 * Carries two independent boolean flags, Up and Down, both false until set; nothing here stops
 * both from being true at once.
 */
package com.dratarex.app.model2;

import com.dratarex.app.model.BaseEntity;

public class ConsultInfo extends BaseEntity {
    private boolean Up;
    private boolean Down;

    public boolean isDown() {
        return Down;
    }

    public boolean isUp() {
        return Up;
    }

    public void setDown(boolean down) {
        Down = down;
    }

    public void setUp(boolean up) {
        Up = up;
    }
}
