/*
 * Area holds a place's short name, code and full name, mapped by xUtils annotations onto the
 * "area" table under lowercase column names. Besides the bean accessors, defaultArea builds a
 * fallback instance from string resources.
 */
package com.dratarex.app.model;

import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "area")
public class Area extends BaseEntity {
    @Column(name = "areaname")
    private String AreaName;
    @Column(name = "areacode")
    private String AreaCode;
    @Column(name = "fullname")
    private String FullName;

    /**
     * Leaves all three fields null; callers must fill them through the setters.
     */
    public Area() {
    }

    public Area(String areaName, String areaCode, String fullName) {
        AreaName = areaName;
        AreaCode = areaCode;
        FullName = fullName;
    }

    /**
     * Builds a new, unsaved Area on every call. Each value comes from a string resource through
     * AppUtil.getStringOrDefault, with a built-in literal passed as the fallback. The inherited id
     * stays 0.
     */
    public static Area defaultArea() {
        return new Area(AppUtil.getStringOrDefault(R.string.default_areaname, "昆明"),
                AppUtil.getStringOrDefault(R.string.default_areacode, "5301"),
                AppUtil.getStringOrDefault(R.string.default_areafullname, "昆明市"));
    }


    public String getAreaCode() {
        return AreaCode;
    }

    public String getAreaName() {
        return AreaName;
    }

    public String getFullName() {
        return FullName;
    }

    public void setAreaCode(String areaCode) {
        AreaCode = areaCode;
    }

    public void setAreaName(String areaName) {
        AreaName = areaName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

}
