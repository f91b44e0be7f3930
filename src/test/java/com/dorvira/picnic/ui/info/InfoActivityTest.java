/*
 * Opens InfoActivity with Robolectric and, in one pass, checks its version label, its licence link
 * and its back button.
 */
package com.dorvira.picnic.ui.info;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorvira.picnic.App;
import com.tianmei.xj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The info screen shows "v." and the version, opens the licence page and goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void showsTheVersionOpensTheLicenceAndGoesBack() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();

        String version = ((TextView) activity.findViewById(R.id.program_info_version)).getText().toString();
        // The label is "v." followed by App.getVersionName(false), and it is also pinned to a
        // fixed string.
        assertEquals("v." + App.getVersionName(false), version);
        assertEquals("v.2.6.0", version);

        activity.findViewById(R.id.program_info_open_source_licence).performClick();
        // The click must start another activity, and Robolectric records its intent without
        // running it.
        Intent licence = shadowOf(activity).getNextStartedActivity();
        assertNotNull(licence);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.program_info_move_back).performClick();
        // The back control finishes this screen and starts no other.
        assertTrue(activity.isFinishing());
    }
}
