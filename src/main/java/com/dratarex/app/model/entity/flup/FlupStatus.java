/*
 * Two int fields exposed through getters only; each reads 0 until filled from outside the class.
 */
package com.dratarex.app.model.entity.flup;

import java.io.Serializable;

/**
 * 复制问卷后服务器返回的新问卷：Id 与 Type 用来打开问卷编辑页
 */
public class FlupStatus implements Serializable {

    private int Id;   //问卷id
    private int Type; //问卷类型

    public int getId() {
        return Id;
    }

    public int getType() {
        return Type;
    }
}
