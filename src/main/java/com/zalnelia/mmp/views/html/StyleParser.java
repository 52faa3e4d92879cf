/*
 * Splits an inline style string on semicolons and colons into trimmed property and value pairs,
 * returning an empty map for null or blank input.
 */
package com.zalnelia.mmp.views.html;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StyleParser {
    public static Map<String, String> parseStyle(String styleAttr) {
        Log.e("StyleParser", "Parsing style: " + styleAttr);
        Map<String, String> styleMap = new HashMap<>();
        if (styleAttr == null || styleAttr.trim().isEmpty()) return styleMap;

        String[] declarations = styleAttr.split(";");
        for (String declaration : declarations) {
            String[] parts = declaration.split(":");
            // A value holding a colon, such as a URL, splits into more than two parts and is
            // dropped. A repeated property keeps its last value.
            if (parts.length == 2) {
                styleMap.put(parts[0].trim(), parts[1].trim());
                Log.e("StyleParser", "Parsed style: " + parts[0].trim() + " = " + parts[1].trim());
            }
        }

        return styleMap;
    }
}
