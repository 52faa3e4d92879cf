package com.zalnelia.mmp.views.html;

/**
 * What a styled view hands to its children: its resolved size (pixels, WRAP_CONTENT, or 0 when
 * weighted), weight, whether it lays out horizontally, whether it is the root, and the raw color
 * and font-weight for descendant text.
 */
public class LayoutContext {

    public int parentWidthPx;
    public int parentHeightPx;
    public float parentWeight;
    public boolean isParentHorizontal;
    public boolean isRoot;
    public String color;
    public String fontWeight;
}
