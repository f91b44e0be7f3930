package com.dorvira.picnic.ui.common;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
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
        // break at whatever character reaches the edge.
        super.setText(text.toString().replace(" ", "\u00A0"), type);
    }
}
