/*
 * Drives the filter strip fragments under Robolectric and checks what the user sees and what the
 * shared filter state records. Each test hosts a fragment in a fresh activity. It lays the window
 * out at a fixed 1080x1920 so the RecyclerView binds its rows, then reads row views and clicks
 * them. Picks are observed through listeners on the app-wide photo controller or camera state,
 * which outlive the fragment. setUp resets FilterManager so each test starts from the same
 * catalogue and selection.
 */
package com.dorvira.picnic.ui.filter;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvira.picnic.App;
import com.dorvira.picnic.image.filter.FilterInfo;
import com.dorvira.picnic.image.filter.FilterManager;
import com.dorvira.picnic.model.filter.Filter;
import com.dorvira.picnic.ui.filter.fragment.CameraFilterFragment;
import com.dorvira.picnic.ui.filter.fragment.FilterFragment;
import com.dorvira.picnic.ui.filter.view.FilterSelectShadowView;
import com.dorvira.picnic.ui.filter.view.slider.FilterSliderMenuView;
import com.dorvira.picnic.ui.home.camera.CameraState;
import com.dorvira.picnic.ui.photo.common.PhotoFunction;
import com.tianmei.xj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 3-5 through the fragments: the strip with thumbnails, names, badges and highlight; picking a
 * filter by tap; the slider panel; the AI toggle; "set all" from the camera's sound toggle.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterStripTest {

    @Before
    public void setUp() {
        // The package info is fetched in its mutable form so a signature can be set on it before
        // any app code reads the package's signatures. Robolectric keeps shadow package state per
        // test, so this runs again before each one.
        android.content.pm.PackageInfo info = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new android.content.pm.Signature[] { new android.content.pm.Signature("308201a2a003020102020900c0ffee0123456789") };
        // FilterManager holds its catalogue and selections statically, so without this reset a
        // pick made in one test would carry into the next.
        FilterManager.reset();
    }

    /**
     * commitNow adds the fragment synchronously, so its view exists when this returns. Measuring
     * and laying out the whole decor view, then draining the main looper, makes sure posted work
     * such as adapter binding has run before the caller looks up children. The fragment's own view
     * is returned, not the decor.
     */
    private static View host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
        return fragment.getView();
    }

    /**
     * The list is laid out 4000 pixels wide so that the rows these tests read are all attached and
     * findViewHolderForAdapterPosition returns a holder rather than null. Calling this again after
     * a click picks up rows rebound with the new state.
     */
    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void photoStripShowsTheCatalogueAndATapPicksAFilter() {
        // The photo controller is app-wide, so registering before the fragment is hosted catches
        // the very first pick.
        List<Filter> picked = new ArrayList<>();
        App.getPhotoController().getFilterListeners().add((index, filter, direction) -> picked.add(filter));

        View view = host(FilterFragment.Companion.create());
        RecyclerView list = view.findViewById(R.id.recyclerView);

        // Six rows: Original at position 0, then the catalogue, with Daybreak at 1, Horizon at 2
        // and Mellow at 3.
        assertEquals(6, list.getAdapter().getItemCount());
        View original = item(list, 0);
        assertEquals("Original", ((TextView) original.findViewById(R.id.filterName)).getText().toString());
        // Only the Original row carries the origin mark, it shows no badge, and it starts
        // highlighted because the photo state starts on Original.
        assertEquals(View.VISIBLE, original.findViewById(R.id.originMark).getVisibility());
        assertEquals(View.INVISIBLE, original.findViewById(R.id.badge).getVisibility());
        assertTrue(((FilterSelectShadowView) original.findViewById(R.id.selectShadow)).isSelected());

        View daybreak = item(list, 1);
        assertEquals("Daybreak", ((TextView) daybreak.findViewById(R.id.filterName)).getText().toString());
        assertEquals(View.VISIBLE, daybreak.findViewById(R.id.cloud).getVisibility());
        assertFalse(((FilterSelectShadowView) daybreak.findViewById(R.id.selectShadow)).isSelected());

        // Map values are pairs whose second element is the Filter. Mellow starts unchecked in
        // FilterInfo, and the test expects a tap to clear that flag and leave its badge hidden.
        Filter mellow = FilterManager.getOriginal().getFilterMap().get("Mellow").second;
        assertTrue(FilterInfo.getInstance().isUnchecked(mellow));
        // Draining the looper after the click lets the listener call and the row rebinding finish
        // before anything is asserted.
        item(list, 3).performClick();
        ShadowLooper.idleMainLooper();

        // Exactly one recorded pick shows that one tap notifies the listeners only once.
        assertEquals(1, picked.size());
        assertEquals("Mellow", picked.get(0).getNickname());
        assertFalse(FilterInfo.getInstance().isUnchecked(mellow));
        // Reading position 3 again lays the list out anew, so the highlight and badge come from
        // the rebound row, not the stale one.
        View mellowItem = item(list, 3);
        assertEquals(View.INVISIBLE, mellowItem.findViewById(R.id.badge).getVisibility());
        assertTrue(((FilterSelectShadowView) mellowItem.findViewById(R.id.selectShadow)).isSelected());
    }

    @Test
    public void sliderPanelOpensAndCollapses() {
        // The sky slider's enabled state follows the panel, whether the panel changes through the
        // toggle click, collapse() or setExpandedState(true).
        View view = host(FilterFragment.Companion.create());
        FilterSliderMenuView panel = view.findViewById(R.id.sliderContainer);
        SeekBar sky = panel.findViewById(R.id.skySlider);

        panel.findViewById(R.id.filterSliderToggleTrigger).performClick();
        assertTrue(sky.isEnabled());
        panel.collapse();
        assertFalse(sky.isEnabled());
        panel.setExpandedState(true);
        assertTrue(sky.isEnabled());
    }

    @Test
    public void cameraStripPicksTogglesAiAndSetsAllIntensities() {
        // The home camera state is app-wide. The recorder is kept in a variable so it can be
        // removed before the test ends.
        CameraState camera = App.getHomeCamera();
        List<Filter> picked = new ArrayList<>();
        CameraState.FilterListener recorder = (index, filter, direction) -> picked.add(filter);
        camera.getFilterListeners().add(recorder);

        View view = host(CameraFilterFragment.Companion.create());
        RecyclerView list = view.findViewById(R.id.recyclerView);

        // The camera state starts on Daybreak.
        assertTrue(((FilterSelectShadowView) item(list, 1).findViewById(R.id.selectShadow)).isSelected());
        // Position 2 is Horizon. The last entry is read, so any earlier notifications do not
        // affect the check.
        item(list, 2).performClick();
        assertEquals("Horizon", picked.get(picked.size() - 1).getNickname());

        // The AI flag is compared with its starting value rather than a fixed one, so the check
        // holds whatever the default is. The second click must restore it.
        boolean ai = camera.getAiEnabled();
        view.findViewById(R.id.aiOnOffContainer).performClick();
        assertNotEquals(ai, camera.getAiEnabled());
        view.findViewById(R.id.aiOnOffContainer).performClick();
        assertEquals(ai, camera.getAiEnabled());

        SeekBar sky = view.findViewById(R.id.skySlider);
        // Mellow in the Daybreak map serves as a sample of the sky mix. Without sky it is 0 and
        // the slider sits at 0. With sky it is 1 and the slider shows 100, so a mix of 1.0 maps to
        // progress 100.
        camera.setSkyDetected(false);
        assertEquals(0f, FilterManager.getDaybreak().getFilterMap().get("Mellow").second.getSkyMix(), 0.0001f);
        assertEquals(0, sky.getProgress());
        camera.setSkyDetected(true);
        assertEquals(1f, FilterManager.getDaybreak().getFilterMap().get("Mellow").second.getSkyMix(), 0.0001f);
        assertEquals(100, sky.getProgress());

        // The recorder is removed first, then Daybreak is clicked. This puts the app-wide camera
        // back on the filter this test found it on, without recording the pick.
        camera.getFilterListeners().remove(recorder);
        item(list, 1).performClick();
    }
}
