/*
 * Serializable row of cell strings. The list is kept and returned as the same object, so a change
 * made by any holder shows in the row.
 */
package com.jallalor.mds.sdk.task.datastream;

import java.io.Serializable;
import java.util.List;

/**
 * 列表的一行, 如故障码与其说明
 */
public class DataStreamRow implements Serializable {
    private final List<String> values;

    public DataStreamRow(List<String> values) {
        this.values = values;
    }

    public List<String> getValues() {
        return values;
    }
}
