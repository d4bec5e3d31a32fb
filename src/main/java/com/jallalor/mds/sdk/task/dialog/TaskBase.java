/*
 * Mutable base holding a task's integer type and text label in protected fields that subclasses
 * read directly.
 */
package com.jallalor.mds.sdk.task.dialog;

/**
 * 诊断引擎交给应用的任务: 类型与标签由引擎给出
 */
public class TaskBase {
    protected int type;
    protected String label;

    public void setType(int type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
