package com.jallalor.mds.hjg.databinding;

/**
 * In place of the view binding of layout toolbar (a generated class of the original build); the
 * files only declare it, they read none of its views.
 */
public class ToolbarBinding {
}
