/*
 * Checks the HTML style helpers that turn a CSS-like style string into Android view settings.
 * StyleParser.parseStyle splits the string into a property map. SafeViewStyleApplier then applies
 * that map either to a view's layout params, padding, background and gravity, or to a TextView's
 * text settings. applyLayoutStyles reads a LayoutContext with the parent's size and orientation,
 * and returns one for the view's children, holding the resolved size and the text colour and
 * weight they inherit. The parent() and layOut() helpers build that context and read back the
 * resulting LinearLayout params.
 */
package com.zalnelia.mmp.views.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * [style]: the HTML style helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sizes are in pixels; the tests use 0 for a size that is not known.
     */
    private static LayoutContext parent(final int width, final int height, final boolean horizontal) {
        final LayoutContext parent = new LayoutContext();
        parent.parentWidthPx = width;
        parent.parentHeightPx = height;
        parent.isParentHorizontal = horizontal;
        return parent;
    }

    /**
     * The cast holds because the applier is expected to set LinearLayout params on the view.
     */
    private LinearLayout.LayoutParams layOut(final View view, final String style, final LayoutContext parent) {
        SafeViewStyleApplier.applyLayoutStyles(view, StyleParser.parseStyle(style), parent);
        return (LinearLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void parseStyleKeepsWellFormedDeclarations() {
        // Map equality ignores order, and values come out trimmed of the spaces around them.
        assertEquals(Map.of("width", "100%", "color", "#ff0000", "font-weight", "bold"),
                StyleParser.parseStyle("width: 100%; color:#ff0000; font-weight: bold"));
        // "broken" has no colon and is dropped, the url() background is expected to be dropped as
        // well, and the later margin replaces the earlier 1px one.
        assertEquals(Map.of("margin", "2px"),
                StyleParser.parseStyle("background: url(http://x); margin: 1px; broken; margin: 2px;"));
        // Null and blank input give an empty map rather than null.
        assertTrue(StyleParser.parseStyle(null).isEmpty());
        assertTrue(StyleParser.parseStyle("  ").isEmpty());
    }

    @Test
    public void applyLayoutStylesSizesSpacesAndColoursView() {
        final LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Worked numbers: in a 400 × 300 parent, 50% width gives 200 and 100% height gives 300;
        // padding 8 applies to every side, then padding-top replaces only the top with 2.
        final LayoutContext children = SafeViewStyleApplier.applyLayoutStyles(row, StyleParser.parseStyle(
                "width: 50%; height: 100%; margin: 4px; padding: 8px; padding-top: 2px; background-color: #00ff00;"
                        + " border-radius: 6px; justify-content: center; color: #ffffff; font-weight: bold"),
                parent(400, 300, false));
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row.getLayoutParams();
        assertEquals(200, params.width);
        assertEquals(300, params.height);
        assertEquals(4, params.leftMargin);
        assertEquals(4, params.bottomMargin);
        assertEquals(8, row.getPaddingLeft());
        assertEquals(2, row.getPaddingTop());
        final GradientDrawable background = (GradientDrawable) row.getBackground();
        // background-color and border-radius combine into one GradientDrawable.
        assertEquals(Color.GREEN, background.getColor().getDefaultColor());
        assertEquals(6f, background.getCornerRadius(), 0f);
        // On a horizontal row, justify-content: center maps to horizontal centre gravity.
        assertEquals(Gravity.CENTER_HORIZONTAL, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(200, children.parentWidthPx);
        assertEquals(300, children.parentHeightPx);
        // The given parent was vertical, but the children's context must reflect the row's own
        // horizontal orientation.
        assertTrue(children.isParentHorizontal);
        // color and font-weight do not style the row itself but are handed on to its children.
        assertEquals("#ffffff", children.color);
        assertEquals("bold", children.fontWeight);
    }

    @Test
    public void widthRules() {
        // 50% of 400 is 200, and 200 minus 16 gives 184.
        assertEquals(184, layOut(new View(context), "width: calc(50% - 16px)", parent(400, 0, false)).width);
        // 33% of 400 gives 132.
        assertEquals(132, layOut(new View(context), "width: 33%", parent(400, 0, false)).width);
        // With no width in a vertical parent, the view takes the parent's full 400 px width.
        final LinearLayout.LayoutParams fixedHeight = layOut(new View(context), "height: 20px", parent(400, 0, false));
        assertEquals(400, fixedHeight.width);
        assertEquals(20, fixedHeight.height);
        // Without a parent context, pixel sizes still apply.
        final LinearLayout.LayoutParams fixed = layOut(new View(context), "width: 200px; height: 20px", null);
        assertEquals(200, fixed.width);
        assertEquals(20, fixed.height);
        // In a horizontal parent, a view with no width wraps its content.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, layOut(new View(context), "padding: 1px", parent(400, 50, true)).width);

        // A parent width of 0 counts as unknown: 50% becomes a weight of 0.5 with a wrapped width,
        // and the missing height also wraps.
        final LinearLayout.LayoutParams unknownParent = layOut(new View(context), "width: 50%", parent(0, 0, false));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, unknownParent.width);
        assertEquals(0.5f, unknownParent.weight, 0f);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, unknownParent.height);

        final View alone = new View(context);
        // The two-argument form takes no parent context, so 25% becomes a weight of 0.25.
        SafeViewStyleApplier.applyLayoutStyles(alone, StyleParser.parseStyle("width: 25%; height: 10px"));
        assertEquals(0.25f, ((LinearLayout.LayoutParams) alone.getLayoutParams()).weight, 0f);

        final LinearLayout.LayoutParams weighted = layOut(new View(context), "weight: 2", parent(400, 50, true));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, weighted.width);
        assertEquals(2f, weighted.weight, 0f);
        // A non-numeric weight is skipped; with no height set, the view in a horizontal parent
        // takes the parent's 50 px height.
        assertEquals(50, layOut(new View(context), "weight: heavy", parent(400, 50, true)).height);
    }

    @Test
    public void objectFitScalesImage() {
        final ImageView image = new ImageView(context);
        // cover maps to CENTER_CROP and also turns on adjustViewBounds.
        layOut(image, "object-fit: cover", null);
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        assertTrue(image.getAdjustViewBounds());
        // The same image is restyled, and contain replaces the scale type with FIT_CENTER.
        layOut(image, "object-fit: contain", null);
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
    }

    @Test
    public void applyTextStylesStylesTextAndSkipsOnlyBadValues() {
        final TextView text = new TextView(context);
        // Weight 600 counts as bold, and max-lines also sets an ellipsis at the end.
        SafeViewStyleApplier.applyTextStyles(text, StyleParser.parseStyle("color: #ff0000; font-weight: 600;"
                + " text-align: center; text-decoration: line-through; max-lines: 2; font-size: 14px"));
        assertEquals(Color.RED, text.getCurrentTextColor());
        assertEquals(Typeface.BOLD, text.getTypeface().getStyle());
        assertEquals(View.TEXT_ALIGNMENT_CENTER, text.getTextAlignment());
        assertTrue((text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(2, text.getMaxLines());
        assertEquals(TextUtils.TruncateAt.END, text.getEllipsize());
        assertEquals(14f, text.getTextSize(), 0f);

        // Each bad value is skipped on its own, so colour, size and max lines keep their earlier
        // values while the valid text-align still maps right to VIEW_END.
        SafeViewStyleApplier.applyTextStyles(text, StyleParser.parseStyle(
                "color: reddish; font-size: bigpx; max-lines: many; text-align: right"));
        assertEquals(Color.RED, text.getCurrentTextColor());
        assertEquals(14f, text.getTextSize(), 0f);
        assertEquals(2, text.getMaxLines());
        assertEquals(View.TEXT_ALIGNMENT_VIEW_END, text.getTextAlignment());
    }
}
