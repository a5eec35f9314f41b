/*
 * Holds the crash report fields that buildCrashReport fills in and Gson turns into JSON. Every
 * field is a String, so values such as the version code arrive already as text. Gson uses field
 * names as keys by default, so the keys keep these exact spellings and capitals.
 */
package com.dratarex.app.crash;

import java.io.Serializable;

public class CrashInfo implements Serializable {
    private String Application;
    /**
     * Holds the decimal text of PackageInfo.versionCode, or stays null when the package lookup
     * failed.
     */
    private String VersionCode;
    private String VersionName;
    private String NetworkType;
    private String Board;
    private String BootLoader;
    private String Brand;
    /**
     * CpuABI and CpuABI2 are copied straight from Build.CPU_ABI and Build.CPU_ABI2.
     */
    private String CpuABI;
    private String CpuABI2;
    private String Device;
    private String Display;
    private String FingerPrint;
    private String Hardware;
    private String Host;
    private String Id;
    private String Manufacturer;
    /**
     * Filled from Context.getPackageName; the JSON key has the same spelling as the field.
     */
    private String PackgeName;
    private String Product;
    private String Tags;
    private String Type;
    private String User;
    private String ThreadName;
    /**
     * Holds the throwable's message, which may be null. The field name does not clash with the
     * java.lang.Exception type, since Java keeps field and type names apart.
     */
    private String Exception;
    /**
     * Holds the full printStackTrace text, which spans many lines; Gson escapes the line breaks
     * inside the JSON string.
     */
    private String ExceptionDetails;

    /**
     * Getters return the stored value as is, null for any field whose setter was never called.
     */
    public String getApplication() {
        return Application;
    }

    public String getVersionCode() {
        return VersionCode;
    }

    public String getVersionName() {
        return VersionName;
    }

    public String getNetworkType() {
        return NetworkType;
    }

    public String getBoard() {
        return Board;
    }

    public String getBootLoader() {
        return BootLoader;
    }

    public String getBrand() {
        return Brand;
    }

    public String getCpuABI() {
        return CpuABI;
    }

    public String getCpuABI2() {
        return CpuABI2;
    }

    public String getDevice() {
        return Device;
    }

    public String getDisplay() {
        return Display;
    }

    public String getFingerPrint() {
        return FingerPrint;
    }

    public String getHardware() {
        return Hardware;
    }

    public String getHost() {
        return Host;
    }

    public String getId() {
        return Id;
    }

    public String getManufacturer() {
        return Manufacturer;
    }

    public String getPackgeName() {
        return PackgeName;
    }

    public String getProduct() {
        return Product;
    }

    public String getTags() {
        return Tags;
    }

    public String getType() {
        return Type;
    }

    public String getUser() {
        return User;
    }

    public String getThreadName() {
        return ThreadName;
    }

    public String getException() {
        return Exception;
    }

    public String getExceptionDetails() {
        return ExceptionDetails;
    }

    /**
     * Setters store the value without trimming or null checks; a later call replaces the earlier
     * value.
     */
    public void setApplication(String value) {
        this.Application = value;
    }

    public void setVersionCode(String value) {
        this.VersionCode = value;
    }

    public void setVersionName(String value) {
        this.VersionName = value;
    }

    public void setNetworkType(String value) {
        this.NetworkType = value;
    }

    public void setBoard(String value) {
        this.Board = value;
    }

    public void setBootLoader(String value) {
        this.BootLoader = value;
    }

    public void setBrand(String value) {
        this.Brand = value;
    }

    public void setCpuABI(String value) {
        this.CpuABI = value;
    }

    public void setCpuABI2(String value) {
        this.CpuABI2 = value;
    }

    public void setDevice(String value) {
        this.Device = value;
    }

    public void setDisplay(String value) {
        this.Display = value;
    }

    public void setFingerPrint(String value) {
        this.FingerPrint = value;
    }

    public void setHardware(String value) {
        this.Hardware = value;
    }

    public void setHost(String value) {
        this.Host = value;
    }

    public void setId(String value) {
        this.Id = value;
    }

    public void setManufacturer(String value) {
        this.Manufacturer = value;
    }

    public void setPackgeName(String value) {
        this.PackgeName = value;
    }

    public void setProduct(String value) {
        this.Product = value;
    }

    public void setTags(String value) {
        this.Tags = value;
    }

    public void setType(String value) {
        this.Type = value;
    }

    public void setUser(String value) {
        this.User = value;
    }

    public void setThreadName(String value) {
        this.ThreadName = value;
    }

    public void setException(String value) {
        this.Exception = value;
    }

    /**
     * Receives the output of stackTraceToString, cause chain included.
     */
    public void setExceptionDetails(String value) {
        this.ExceptionDetails = value;
    }
}
