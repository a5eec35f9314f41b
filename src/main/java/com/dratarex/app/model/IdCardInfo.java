/*
 * Read-only holder for five recognized ID card fields; the class has getters and no setters, so
 * every field stays null until filled from outside.
 */
package com.dratarex.app.model;

import java.io.Serializable;

/**
 * 身份证识别结果：扫描的身份证图片上传后服务器返回的信息
 */
public class IdCardInfo implements Serializable {

    private String Name;     //姓名
    private String Sex;      //性别（"男"/"女"）
    private String Birthday; //出生日期
    private String IdCard;   //身份证号
    private String Nation;   //民族

    public String getName() {
        return Name;
    }

    public String getSex() {
        return Sex;
    }

    public String getBirthday() {
        return Birthday;
    }

    public String getIdCard() {
        return IdCard;
    }

    public String getNation() {
        return Nation;
    }
}
