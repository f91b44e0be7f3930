/*
 * Builds the thanks screen through its full lifecycle, checks the line count of each of its three
 * name lists and a known first and last entry, and clicks the back view to check that the activity
 * finishes.
 */
package com.dorvira.picnic.ui.thanks;

import android.widget.TextView;

import com.tianmei.xj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The thanks screen lists its three groups of names, one per line, and back closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThanksActivityTest {

    @Test
    public void listsTheNamesAndBackCloses() {
        ThanksActivity activity = Robolectric.buildActivity(ThanksActivity.class).setup().get();

        String helpers = text(activity, R.id.helper);
        // split drops trailing empty strings, so 19 names each ending in "\n" count as 19.
        assertEquals(19, helpers.split("\n").length);
        assertTrue(helpers.startsWith("Alex Morgan\n"));
        assertEquals(4, text(activity, R.id.translator).split("\n").length);
        assertEquals(10, text(activity, R.id.interviewer).split("\n").length);
        // Because split ignores the final newline, this endsWith check is what proves that the
        // last entry is followed by a newline.
        assertTrue(text(activity, R.id.interviewer).endsWith("Vince Arden\n"));

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    private static String text(ThanksActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
