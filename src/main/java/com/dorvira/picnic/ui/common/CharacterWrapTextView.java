package com.dorvira.picnic.ui.common;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * {@link TextView} which can break up text in every character.
 */
public final class CharacterWrapTextView extends AppCompatTextView {
    public CharacterWrapTextView(final Context context) {
        super(context);
    }

    public CharacterWrapTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CharacterWrapTextView(final Context context, final AttributeSet attrs,
                                 final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        // Regular spaces become no-break spaces, so lines cannot wrap at word gaps and instead
        // break at whatever character reaches the edge. Null stays null, and styled text keeps its
        // spans (the text keeps its length).
        CharSequence wrapped = text == null ? null : text.toString().replace(" ", "\u00A0");
        if (text instanceof Spanned) {
            wrapped = new SpannableString(wrapped);
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), null, (Spannable) wrapped, 0);
        }
        super.setText(wrapped, type);
    }
}
