package com.dorvira.picnic.util;

import android.os.Build;
import android.text.Html;

public class UIStringUtil {

    /**
     * The styled text of an HTML snippet, such as "<b>title</b><br/>text".
     */
    public static CharSequence fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * The text shown for a name; a missing name shows as empty.
     */
    public static String toDisplayText(String text) {
        return text == null ? "" : text;
    }
}
