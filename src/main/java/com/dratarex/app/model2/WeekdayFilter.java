/*
 * Holds two flags, Saturday and Sunday, both explicitly false to start; each setter changes only
 * its own flag.
 */
package com.dratarex.app.model2;

import com.dratarex.app.model.BaseEntity;

public class WeekdayFilter extends BaseEntity {
    private boolean Saturday = false;
    private boolean Sunday = false;

    public boolean isSaturday() {
        return Saturday;
    }

    public boolean isSunday() {
        return Sunday;
    }

    public void setSaturday(boolean saturday) {
        Saturday = saturday;
    }

    public void setSunday(boolean sunday) {
        Sunday = sunday;
    }
}
