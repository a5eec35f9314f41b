/*
 * Persists one run flag in the tb_sr_config table via xUtils; SIGNALR_RUN (1) and SIGNALR_STOP (0)
 * are the values offered for col_run, though setRun accepts any int.
 */
package com.dratarex.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="tb_sr_config")
public class SignalRConfig implements Serializable {

    public static final int SIGNALR_RUN = 1;
    public static final int SIGNALR_STOP = 0;

    @Column(name="id",isId=true)
    private int id;
    @Column(name="col_run")
    private int run;


    public int getId() {
        return id;
    }

    public int getRun() {
        return run;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRun(int run) {
        this.run = run;
    }
}
