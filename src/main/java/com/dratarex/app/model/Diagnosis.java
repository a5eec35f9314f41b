/*
 * Holds one ICD entry, made up of an id, code, sort id, IcdIsComm value, name and first-spell
 * string, with plain accessors and a toString for logging.
 */
package com.dratarex.app.model;

/**
 * 国际医疗标准
 */
public class Diagnosis extends BaseEntity{
    private int IcdId;
    private String IcdCode;
    /**
     * Nothing in this class orders entries by this value; it is only stored and returned.
     */
    private int IcdSortid;
    private int IcdIsComm;
    private String IcdName;
    private String IcdFirstspell;

    public String getIcdCode() {
        return IcdCode;
    }

    public String getIcdFirstspell() {
        return IcdFirstspell;
    }

    public int getIcdId() {
        return IcdId;
    }

    public int getIcdIsComm() {
        return IcdIsComm;
    }

    public String getIcdName() {
        return IcdName;
    }

    public int getIcdSortid() {
        return IcdSortid;
    }

    public void setIcdCode(String icdCode) {
        IcdCode = icdCode;
    }

    public void setIcdFirstspell(String icdFirstspell) {
        IcdFirstspell = icdFirstspell;
    }

    public void setIcdId(int icdId) {
        IcdId = icdId;
    }

    public void setIcdIsComm(int icdIsComm) {
        IcdIsComm = icdIsComm;
    }

    public void setIcdName(String icdName) {
        IcdName = icdName;
    }

    public void setIcdSortid(int icdSortid) {
        IcdSortid = icdSortid;
    }

    @Override
    public String toString() {
        // Prints all six fields, but puts IcdCode first rather than keeping declaration order.
        return "Diagnosis{" +
                "IcdCode='" + IcdCode + '\'' +
                ", IcdId=" + IcdId +
                ", IcdSortid=" + IcdSortid +
                ", IcdIsComm=" + IcdIsComm +
                ", IcdName='" + IcdName + '\'' +
                ", IcdFirstspell='" + IcdFirstspell + '\'' +
                '}';
    }
}
