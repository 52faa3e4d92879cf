/*
 * Turns a map of CSS-like property strings into Android view settings. applyLayoutStyles resolves
 * width and height against a LayoutContext that describes the parent. It then sets margins,
 * padding, weight, background, image scaling and LinearLayout gravity, and returns a new
 * LayoutContext describing this view, which a caller can pass to the view's children.
 * applyTextStyles maps text properties onto a TextView without any context. parsePx and calcWidth
 * turn length strings into whole pixels for both paths.
 */
package com.zalnelia.mmp.views.html;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

public class SafeViewStyleApplier {

    /**
     * Passes a null parent context. Percentages other than calc therefore become layout weight,
     * sizes without px stay WRAP_CONTENT, and the returned child context is dropped.
     */
    public static void applyLayoutStyles(View view, Map<String, String> styles) {
        applyLayoutStyles(view, styles, null);
    }

    /**
     * Sizes start at WRAP_CONTENT and change only when a branch parses cleanly. The view's layout
     * params are always replaced with LinearLayout.LayoutParams, and styles must not be null.
     */
    public static LayoutContext applyLayoutStyles(View view, Map<String, String> styles, LayoutContext parentContext) {
        Log.e("SafeViewStyle", "Applying layout styles: " + styles);

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        int marginLeft = 0, marginTop = 0, marginRight = 0, marginBottom = 0;
        int paddingLeft = 0, paddingTop = 0, paddingRight = 0, paddingBottom = 0;
        float weight = 0;

        if (styles.containsKey("width")) {
            String rawWidth = styles.get("width").trim();
            Log.d("SafeViewStyle", "width = " + rawWidth);
            try {
                // Checked before the percent branches, since calc text also contains %. With no
                // parent context the percentage resolves against 0, so the result is 0. A calc
                // that throws while parsing leaves width at WRAP_CONTENT through the catch below.
                if (rawWidth.contains("calc")) {
                    width = calcWidth(rawWidth, parentContext != null ? parentContext.parentWidthPx : 0);
                } else if ("100%".equals(rawWidth) && parentContext != null && parentContext.parentWidthPx > 0) {
                    width = parentContext.parentWidthPx;
                    Log.d("SafeViewStyle", "Resolved 100% width to " + width + "px");
                } else if (rawWidth.endsWith("%") && parentContext != null && parentContext.parentWidthPx > 0) {
                    // Example: 25% of a 250px parent gives 0.25 × 250 = 62.5, which is truncated
                    // to 62.
                    width = (int) (Float.parseFloat(rawWidth.replace("%", "")) / 100f * parentContext.parentWidthPx);
                    Log.d("SafeViewStyle", "Resolved % width to " + width + "px");
                } else if (rawWidth.endsWith("%")) {
                    // Unknown parent width: turn the percentage into a layout weight
                    weight = Float.parseFloat(rawWidth.replace("%", "")) / 100f;
                    // For example, 40% becomes weight 0.4 here. This 0 width is later turned into
                    // WRAP_CONTENT, because the weight block keeps only positive widths.
                    width = 0;
                } else if (rawWidth.endsWith("px")) {
                    // Pixel values are truncated, so 12.7px gives 12. Other units such as em or
                    // auto fall through to the next branch.
                    width = (int) Float.parseFloat(rawWidth.replace("px", "").trim());
                } else if (parentContext != null && !(parentContext.isParentHorizontal && !parentContext.isRoot)) {
                    width = parentContext.parentWidthPx;
                }
            } catch (Exception e) {
                Log.w("SafeViewStyle", "Invalid width: " + rawWidth);
            }
        } else if (parentContext != null && parentContext.parentWidthPx > 0 && !(parentContext.isParentHorizontal && !parentContext.isRoot)) {
            width = parentContext.parentWidthPx;
        }

        if (styles.containsKey("height")) {
            String rawHeight = styles.get("height").trim();
            Log.d("SafeViewStyle", "height = " + rawHeight);
            try {
                // Only exactly 100% is resolved here; other percentages take the parent-context
                // branches below.
                if ("100%".equals(rawHeight) && parentContext != null && parentContext.parentHeightPx > 0) {
                    height = parentContext.parentHeightPx;
                } else if (rawHeight.endsWith("px")) {
                    height = (int) Float.parseFloat(rawHeight.replace("px", "").trim());
                } else if (parentContext == null || !(parentContext.isParentHorizontal || parentContext.isRoot)) {
                    // keep WRAP_CONTENT
                } else {
                    height = parentContext.parentHeightPx;
                }
            } catch (Exception e) {
                Log.w("SafeViewStyle", "Invalid height: " + rawHeight);
            }
        } else if (parentContext != null && parentContext.parentHeightPx > 0 && (parentContext.isParentHorizontal || parentContext.isRoot)) {
            height = parentContext.parentHeightPx;
        }

        // Only a single-value shorthand is read. A value such as 8px 16px fails parsePx and gives
        // 0 on every side.
        if (styles.containsKey("margin")) {
            int m = parsePx(styles.get("margin"));
            Log.d("SafeViewStyle", "margin = " + m);
            marginLeft = marginTop = marginRight = marginBottom = m;
        }

        if (styles.containsKey("padding")) {
            int p = parsePx(styles.get("padding"));
            Log.d("SafeViewStyle", "padding = " + p);
            paddingLeft = paddingTop = paddingRight = paddingBottom = p;
        }
        // Per-side keys are checked after the shorthand, whatever the map order. So padding: 8px
        // with padding-top: 0 gives a top of 0 and 8 on the other sides.
        if (styles.containsKey("padding-top")) {
            paddingTop = parsePx(styles.get("padding-top"));
            Log.d("SafeViewStyle", "paddingTop = " + paddingTop);
        }
        if (styles.containsKey("padding-bottom")) {
            paddingBottom = parsePx(styles.get("padding-bottom"));
            Log.d("SafeViewStyle", "paddingBottom = " + paddingBottom);
        }
        if (styles.containsKey("padding-left")) {
            paddingLeft = parsePx(styles.get("padding-left"));
            Log.d("SafeViewStyle", "paddingLeft = " + paddingLeft);
        }
        if (styles.containsKey("padding-right")) {
            paddingRight = parsePx(styles.get("padding-right"));
            Log.d("SafeViewStyle", "paddingRight = " + paddingRight);
        }

        ViewGroup.MarginLayoutParams baseParams = new ViewGroup.MarginLayoutParams(width, height);
        baseParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // Copying from MarginLayoutParams carries the size and margins into params that can also
        // hold a weight.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(baseParams);

        Log.e("SafeViewStyle", "Final params: width = " + width + ", height = " + height + ", weight = " + weight);

        // An explicit weight replaces one derived from a percent width, and an unparsable value
        // keeps the earlier weight. The log line above still shows the weight from before this
        // override.
        if (styles.containsKey("weight")) {
            String w = styles.get("weight").trim();
            try {
                weight = Float.parseFloat(w);
            } catch (Exception e) {
                Log.w("SafeViewStyle", "Invalid weight: " + w);
            }
            Log.e("SafeViewStyle", "weight = " + w);
        }

        // Under a horizontal parent the width ends as WRAP_CONTENT; otherwise the height becomes
        // WRAP_CONTENT and the width keeps its pixels, or wraps when it has none.
        if (weight > 0) {
            // Example: width 120 with weight 1 under a vertical parent gives width 120, height
            // WRAP_CONTENT and weight 1.
            linearParams.width = width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
            linearParams.weight = weight;
            Log.d("SafeViewStyle", "Using weight: " + weight);

            if (parentContext != null && parentContext.isParentHorizontal) {
                linearParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        // Replaces any params the view already had, so margins or weights set on it before this
        // call are lost.
        view.setLayoutParams(linearParams);
        Log.e("SafeViewStyle", "Final params: width = " + width + ", height = " + height + ", weight = " + weight);



        // --- Color & Border
        if (styles.containsKey("background-color") || styles.containsKey("border-radius")) {
            // One drawable carries both the fill and the corner radius. Setting it replaces the
            // view's existing background even when the color fails to parse.
            GradientDrawable bg = new GradientDrawable();
            if (styles.containsKey("background-color")) {
                try {
                    // Color.parseColor accepts #RRGGBB, #AARRGGBB and named colors; anything else
                    // throws and leaves the drawable without a fill color.
                    int color = Color.parseColor(styles.get("background-color"));
                    bg.setColor(color);
                    Log.d("SafeViewStyle", "Set background-color: " + color);
                } catch (Exception e) {
                    Log.w("SafeViewStyle", "Invalid background-color");
                }
            }
            if (styles.containsKey("border-radius")) {
                // The radius goes through parsePx, so a fractional value such as 4.5px gives 0.
                int radius = parsePx(styles.get("border-radius"));
                bg.setCornerRadius(radius);
                Log.d("SafeViewStyle", "Set border-radius: " + radius);
            }
            view.setBackground(bg);
        }

        // --- object-fit
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            // Set for every ImageView, with or without object-fit. Values other than contain and
            // cover keep the current scale type.
            imageView.setAdjustViewBounds(true);
            if (styles.containsKey("object-fit")) {
                String fit = styles.get("object-fit");
                if ("contain".equals(fit)) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else if ("cover".equals(fit)) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        }



        // Create return context
        LayoutContext currentLayoutContext = new LayoutContext();
        // These are this view's resolved sizes, which may be WRAP_CONTENT or 0, and they become
        // the parent sizes its children resolve against. isRoot is not assigned here.
        currentLayoutContext.parentWidthPx = width;
        currentLayoutContext.parentHeightPx = height;
        currentLayoutContext.parentWeight = weight;
        currentLayoutContext.isParentHorizontal = view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL;

        if (styles.containsKey("color")) {
            Log.e("SafeViewStyle", "Set color: " + styles.get("color"));
            // Color and font-weight are stored in the returned context but are not applied to this
            // view. applyTextStyles is the method that sets them on a TextView.
            currentLayoutContext.color = styles.get("color");
        }

        if (styles.containsKey("font-weight")) {
            Log.e("SafeViewStyle", "Set font-weight: " + styles.get("font-weight"));
            currentLayoutContext.fontWeight = styles.get("font-weight");
        }



        if (styles.containsKey("justify-content")) {
            String justify = styles.get("justify-content").trim();
            // Only a LinearLayout gets gravity, and only on its main axis. space-between and
            // unknown values leave its gravity unchanged.
            if (view instanceof LinearLayout) {
                LinearLayout linear = (LinearLayout) view;
                boolean horizontal = linear.getOrientation() == LinearLayout.HORIZONTAL;
                switch (justify) {
                    case "flex-start":
                        linear.setGravity(horizontal ? Gravity.LEFT : Gravity.TOP);
                        break;
                    case "flex-end":
                        linear.setGravity(horizontal ? Gravity.RIGHT : Gravity.BOTTOM);
                        break;
                    case "center":
                        linear.setGravity(horizontal ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
                        break;
                    case "space-between":
                        Log.e("SafeViewStyle", "space-between not supported");
                        break;
                    default:
                        break;
                }
            }
        }

        return currentLayoutContext;
    }

    /**
     * Each entry is applied on its own, in the map's iteration order, and unknown keys are
     * ignored.
     */
    public static void applyTextStyles(TextView text, Map<String, String> styles) {
        for (Map.Entry<String, String> entry : styles.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            Log.d("SafeViewStyle", "Text style: " + key + " = " + value);

            switch (key) {
                case "color":
                    try {
                        text.setTextColor(Color.parseColor(value));
                    } catch (Exception e) {
                        Log.w("SafeViewStyle", "Invalid color: " + value);
                    }
                    break;
                case "font-weight":
                    // Only bold or 600 turns text bold; other weights such as normal do not clear
                    // an earlier bold typeface.
                    if ("bold".equals(value) || "600".equals(value)) {
                        text.setTypeface(null, Typeface.BOLD);
                    }
                    break;
                case "text-align":
                    switch (value) {
                        // right maps to view end, and any value other than right or center maps to
                        // view start, so under a right-to-left layout direction these sides swap.
                        case "right":
                            text.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                            break;
                        case "center":
                            text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            break;
                        default:
                            text.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                            break;
                    }
                    break;
                case "text-decoration":
                    if ("line-through".equals(value)) {
                        text.setPaintFlags(text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    break;
                case "text-overflow":
                    if ("ellipsis".equals(value)) {
                        text.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    break;
                case "max-lines":
                    try {
                        int lines = Integer.parseInt(value);
                        if (lines > 0) {
                            text.setMaxLines(lines);
                            // A positive line limit also turns on end ellipsis, so max-lines works
                            // without text-overflow.
                            text.setEllipsize(TextUtils.TruncateAt.END);
                        }
                    } catch (Exception ignored) {}
                    break;
                case "font-size":
                    if (value.endsWith("px")) {
                        try {
                            float size = Float.parseFloat(value.replace("px", "").trim());
                            // setTextSize(float) takes scaled pixels, so 16px is applied as 16sp.
                            // Values without px are ignored.
                            text.setTextSize(size);
                        } catch (Exception e) {
                            Log.w("SafeViewStyle", "Invalid font-size: " + value);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Accepts a whole number with or without px, e.g. " 12px " gives 12. Anything else, including
     * 1.5px, returns 0.
     */
    public static int parsePx(String value) {
        try {
            value = value.trim();
            // A null value throws inside the try and yields 0. Negative numbers such as -4px are
            // accepted.
            if (value.endsWith("px")) value = value.replace("px", "").trim();
            return Integer.parseInt(value);
        } catch (Exception e) {
            Log.w("SafeViewStyle", "parsePx failed for: " + value);
            return 0;
        }
    }

    /**
     * Handles only the form calc(<percent>% - <n>px). Example: calc(50% - 20px) with a 400px
     * parent gives 200 - 20 = 180. A plus sign, an extra minus or a negative number does not split
     * into two parts and returns 0. A left side without % counts as 0, and results below 0 clamp
     * to 0.
     */
    public static int calcWidth(String calcValue, int parentWidthPx) {
        calcValue = calcValue.trim()
                .replace("calc(", "")
                .replace(")", "");
        String[] parts = calcValue.split("-");
        if (parts.length != 2) return 0;

        float result = 0;
        String left = parts[0].trim();
        String right = parts[1].trim();

        // Parse percentage
        float percentWidth = 0;
        if (left.endsWith("%")) {
            float percent = Float.parseFloat(left.replace("%", "").trim());
            percentWidth  = parentWidthPx  * (percent / 100f);
        }

        // Parse px offset
        int offset = 0;
        if (right.endsWith("px")) {
            // A fractional offset such as 1.5px makes parseInt throw out of this method to the
            // caller. A right side without px leaves the offset at 0.
            offset = Integer.parseInt(right.replace("px", "").trim());
        }

        result = percentWidth - offset;
        return (int) (result >= 0 ? result : 0);
    }
}
