/*
 * Wraps a reply of a success flag and a single DiagnosisInfo. Both are Serializable, so the whole
 * object can be passed on as one value.
 */
package com.dratarex.app.model.bean;

import java.io.Serializable;

public class ObjectResponse implements Serializable {
    /**
     * Stays null when the reply carries no data.
     */
    private DiagnosisInfo data;
    private boolean succeed;

    public DiagnosisInfo getData() {
        return data;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setData(DiagnosisInfo value) {
        this.data = value;
    }

    public void setSucceed(boolean value) {
        this.succeed = value;
    }

    /**
     * Declared static so it can be created on its own, without an enclosing ObjectResponse. Its
     * six fields mirror the diagnosis columns of BloodPressureRecord.
     */
    public static class DiagnosisInfo implements Serializable {
        private String ConfirmDate;
        private String Desc;
        private String DiseaseName;
        private String Medicine;
        /**
         * A primitive int, so it reads 0 when absent.
         */
        private int MemId;
        private String MemName;

        public String getConfirmDate() {
            return ConfirmDate;
        }

        public String getDesc() {
            return Desc;
        }

        public String getDiseaseName() {
            return DiseaseName;
        }

        public String getMedicine() {
            return Medicine;
        }

        public int getMemId() {
            return MemId;
        }

        public String getMemName() {
            return MemName;
        }

        public void setConfirmDate(String value) {
            this.ConfirmDate = value;
        }

        public void setDesc(String value) {
            this.Desc = value;
        }

        public void setDiseaseName(String value) {
            this.DiseaseName = value;
        }

        public void setMedicine(String value) {
            this.Medicine = value;
        }

        public void setMemId(int value) {
            this.MemId = value;
        }

        public void setMemName(String value) {
            this.MemName = value;
        }
    }
}
