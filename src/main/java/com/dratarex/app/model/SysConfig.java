/*
 * Maps the local "sysconfig" table through xUtils and holds one column, isFirst, which is stored
 * as text rather than as a boolean.
 */
package com.dratarex.app.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "sysconfig")
public class SysConfig extends BaseEntity {
    @Column(name = "isFirst")
    private String isFirst;

    public String getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(String isFirst) {
        this.isFirst = isFirst;
    }
}
