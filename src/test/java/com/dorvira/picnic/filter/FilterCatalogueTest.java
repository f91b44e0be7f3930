/*
 * Checks the filter catalogue that FilterManager holds: its names in list order, each name mapped
 * to a pair of list index and Filter, and the thumbnails cached at start. getDaybreak gives the
 * camera state and getOriginal the photo state; each has its own Filter objects, so a slider moved
 * on one never reaches the other. The catalogue tests gather the operation names of every filter,
 * leaving out Bitmap operations. FilterManager.reset is shown to rebuild only the photo state from
 * the loaded catalogue, leaving the camera state as it was.
 */
package com.dorvira.picnic.filter;

import com.dorvira.picnic.glide.FilterThumbnailCache;
import com.dorvira.picnic.image.filter.FilterManager;
import com.dorvira.picnic.model.filter.Filter;
import com.dorvira.picnic.model.filter.Operation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Job 1 and 2: the catalogue loaded at start, and the separate camera / photo filter states. */
@RunWith(RobolectricTestRunner.class)
public class FilterCatalogueTest {

    @Before
    public void setUp() {
        // The certificate must be in place before FilterManager is touched, since
        // FilterTestSupport notes that the pipeline reads it.
        FilterTestSupport.installSignature();
    }

    @Test
    public void catalogueLoadsAtStartInListOrder() {
        FilterManager camera = FilterManager.getDaybreak();

        assertEquals(Arrays.asList("Original", "Daybreak", "Horizon", "Mellow", "Velvet", "Prism"), camera.getFilterNames());
        for (int i = 0; i < camera.getFilterNames().size(); i++) {
            String name = camera.getFilterNames().get(i);
            // The first half of each pair is the filter's position in the names list, for example
            // "Horizon" maps to 2.
            assertEquals(i, (int) camera.getFilterMap().get(name).first);
            assertEquals(name, camera.getFilterMap().get(name).second.getNickname());
        }
        Filter daybreak = camera.getFilterMap().get("Daybreak").second;
        assertEquals(Filter.FilterType.Sky, daybreak.getType());
        assertEquals("thumb/daybreak", daybreak.getThumbnail());
        // The camera state starts on Daybreak, while the photo state starts on Original.
        assertEquals("Daybreak", camera.getCurrentFilter().second.getNickname());
        // Thumbnails are decoded into the memory cache at start.
        assertNotNull(FilterThumbnailCache.INSTANCE.getThumbnail("Daybreak"));
    }

    @Test
    public void catalogueUsesEveryOperationTheFactoriesKnow() {
        Set<String> used = new HashSet<>();
        FilterManager camera = FilterManager.getDaybreak();
        for (String name : camera.getFilterNames()) {
            for (Operation operation : camera.getFilterMap().get(name).second.getOperation()) {
                // Bitmap-kind operations are skipped; the set collapses names used by several
                // filters, and containsAll lets the catalogue use more names but never fewer.
                if (operation.getType() != Operation.OperationKind.Bitmap) used.add(operation.getName());
            }
        }
        assertTrue(used.containsAll(Arrays.asList("lookup", "replace", "merge", "softlight", "lineardodge", "linearlight",
                "vividlight", "opacity", "overlay", "screen", "hardlight", "pinlight", "hue", "color", "multiply",
                "colorburn", "detect", "rotate", "vignette")));
    }

    @Test
    public void cameraAndPhotoHoldSeparateStates() {
        // The photo state is shared static state, so resetting first keeps changes from earlier
        // tests out of this one.
        FilterManager.reset();
        FilterManager camera = FilterManager.getDaybreak();
        FilterManager photo = FilterManager.getOriginal();

        assertNotSame(camera, photo);
        assertEquals("Original", photo.getCurrentFilter().second.getNickname());
        // Separate Filter instances are what keep a photo tint change out of the camera's copy.
        assertNotSame(camera.getFilterMap().get("Mellow").second, photo.getFilterMap().get("Mellow").second);

        float cameraMix = camera.getFilterMap().get("Mellow").second.getImageMix();
        photo.applyFilter(photo.getFilterMap().get("Mellow").second);
        // A tint level of 30 becomes an image mix of 30 / 100 = 0.3 on the current filter.
        photo.setTintLevel(30);

        assertEquals("Mellow", photo.getCurrentFilter().second.getNickname());
        assertEquals(0.3f, photo.getFilterMap().get("Mellow").second.getImageMix(), 0.0001f);
        assertEquals(cameraMix, camera.getFilterMap().get("Mellow").second.getImageMix(), 0.0001f);

        // reset() rebuilds only the photo state from the loaded catalogue.
        FilterManager.reset();
        // After reset the photo copy of Mellow is back to its catalogue mix of 1.0 and the current
        // filter is back to Original.
        assertEquals(1.0f, FilterManager.getOriginal().getFilterMap().get("Mellow").second.getImageMix(), 0.0001f);
        assertEquals("Original", FilterManager.getOriginal().getCurrentFilter().second.getNickname());
    }
}
