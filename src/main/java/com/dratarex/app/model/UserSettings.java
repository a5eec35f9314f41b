/*
 * Maps an owner int and four int options to the xUtils table ucfgex2, with initial values set when
 * an instance is constructed.
 */
package com.dratarex.app.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "ucfgex2")
public class UserSettings extends BaseEntity {
    /**
     * owner has no initializer, so it is 0 until setOwner runs.
     */
    @Column(name = "owner")
    private int owner;
    /**
     * New instances start with loadImageInWifi at 0 and openSound, openVibration and
     * voicePlayModel at 1, and the setters accept any int.
     */
    @Column(name = "loadimageinwifi")
    private int loadImageInWifi = 0;
    /**
     * Column names are literal strings that mix lower and camel case, so changing one stops values
     * already stored under the old name from being read.
     */
    @Column(name = "openSound")
    private int openSound = 1;
    @Column(name = "openVibration")
    private int openVibration = 1;
    @Column(name = "voicePlayModel")
    private int voicePlayModel = 1;

    public int getLoadImageInWifi() {
        return loadImageInWifi;
    }

    public int getOpenSound() {
        return openSound;
    }

    public int getOpenVibration() {
        return openVibration;
    }

    public int getOwner() {
        return owner;
    }

    public int getVoicePlayModel() {
        return voicePlayModel;
    }

    public void setLoadImageInWifi(int loadImageInWifi) {
        this.loadImageInWifi = loadImageInWifi;
    }

    public void setOpenSound(int openSound) {
        this.openSound = openSound;
    }

    public void setOpenVibration(int openVibration) {
        this.openVibration = openVibration;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public void setVoicePlayModel(int voicePlayModel) {
        this.voicePlayModel = voicePlayModel;
    }
}
