package com.jallalor.mds.hjg.databinding;

/**
 * The view binding of layout toolbar, written by hand as this build generates no view bindings;
 * the files only declare it, they read none of its views.
 */
public class ToolbarBinding {
}
