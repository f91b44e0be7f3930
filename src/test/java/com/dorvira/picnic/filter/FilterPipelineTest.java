/*
 * Checks that applyFilter turns a filter's definition into a FilterPipeline whose steps match its
 * operations, and that the sliders reach those steps. The helpers read private state by
 * reflection: the pipeline's operationPairs list and a MixtureFilter's intensity. Levels from the
 * sliders are divided by 100 (40 gives 0.4), while setAllIntensity takes the fraction itself. The
 * rotation test shows that only the camera state's rotate step follows the angle it is given.
 */
package com.dorvira.picnic.filter;

import com.dorvira.picnic.filter.alpha.AlphaFilter;
import com.dorvira.picnic.filter.alpha.LookupFilter;
import com.dorvira.picnic.filter.alpha.ReplaceFilter;
import com.dorvira.picnic.filter.base.MixtureFilter;
import com.dorvira.picnic.filter.base.ScaledMixtureFilter;
import com.dorvira.picnic.filter.effect.DetectFilter;
import com.dorvira.picnic.filter.effect.RotateFilter;
import com.dorvira.picnic.filter.effect.VignetteFilter;
import com.dorvira.picnic.filter.pipeline.FilterPipeline;
import com.dorvira.picnic.image.filter.FilterManager;
import com.dorvira.picnic.model.filter.Filter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 4-6: picking a filter builds its pipeline from the definition; the sliders and "set all"
 * reach the pipeline's adjustable steps.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterPipelineTest {

    @Before
    public void setUp() {
        FilterTestSupport.installSignature();
        FilterManager.reset();
    }

    /**
     * The reflective read returns Object, so the cast to the pair list cannot be checked.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> steps(FilterPipeline pipeline) throws Exception {
        List<Object> steps = new ArrayList<>();
        // Depends on the private field name operationPairs; renaming it in FilterPipeline breaks
        // every test here. Each pair's second half is the step, and the order of the list is kept.
        for (Pair<Integer, Object> pair : (List<Pair<Integer, Object>>) FilterTestSupport.field(pipeline, FilterPipeline.class, "operationPairs")) {
            steps.add(pair.getSecond());
        }
        return steps;
    }

    private static float intensity(Object mixture) throws Exception {
        // getDeclaredField looks only at the named class, so the lookup goes through MixtureFilter
        // even when the object is a ScaledMixtureFilter.
        return (Float) FilterTestSupport.field(mixture, MixtureFilter.class, "intensity");
    }

    private static FloatBuffer quad() {
        // Four vertices of two floats each, at four bytes a float, gives 32 bytes; the buffer is
        // direct and in native order, and position(0) rewinds it after the put so a reader starts
        // at the first vertex.
        FloatBuffer buffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(new float[] { -1, -1, 1, -1, -1, 1, 1, 1 }).position(0);
        return buffer;
    }

    @Test
    public void pickingAFilterBuildsItsPipelineInOperationOrder() throws Exception {
        FilterManager photo = FilterManager.getOriginal();
        Filter daybreak = photo.getFilterMap().get("Daybreak").second;

        FilterPipeline pipeline = photo.applyFilter(daybreak);

        assertNotNull(pipeline);
        List<Object> steps = steps(pipeline);
        // Daybreak's four operations become detect, replace, alpha and lookup steps, in that
        // order.
        assertEquals(4, steps.size());
        assertTrue(steps.get(0) instanceof DetectFilter);
        assertTrue(steps.get(1) instanceof ReplaceFilter);
        assertTrue(steps.get(2) instanceof AlphaFilter);
        assertTrue(steps.get(3) instanceof LookupFilter);
        assertEquals("Daybreak", photo.getCurrentFilter().second.getNickname());

        // Drawing walks the steps in id order, each reading its inputs.
        ShadowLog.clear();
        // The size is given before drawing, so each step has its dimensions when drawFrame walks
        // it.
        pipeline.onSizeChanged(64, 48);
        pipeline.drawFrame(7, quad(), quad());
        List<String> drawn = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FilterApplied")) {
            // Keeps only the simple class name after the last dot, so the log lines compare with
            // bare names.
            if (item.msg.startsWith("Operation Class")) drawn.add(item.msg.substring(item.msg.lastIndexOf('.') + 1));
        }
        assertEquals(Arrays.asList("DetectFilter", "ReplaceFilter", "AlphaFilter", "LookupFilter"), drawn);
    }

    @Test
    public void everyCatalogueFilterBuildsAndOriginalHasNoPipeline() throws Exception {
        FilterManager photo = FilterManager.getOriginal();
        // Original has no operations to run, so applyFilter returns null rather than a pipeline.
        assertNull(photo.applyFilter(photo.getFilterMap().get("Original").second));

        List<Object> horizon = steps(photo.applyFilter(photo.getFilterMap().get("Horizon").second));
        assertTrue(horizon.get(1) instanceof RotateFilter);
        assertTrue(horizon.get(4) instanceof VignetteFilter);
        // Horizon's fifth step is a vignette that keeps the 0.4 intensity from the definition.
        assertEquals(0.4f, ((VignetteFilter) horizon.get(4)).getIntensity(), 0.0001f);

        for (String name : Arrays.asList("Mellow", "Velvet", "Prism")) {
            List<Object> blends = steps(photo.applyFilter(photo.getFilterMap().get(name).second));
            // The filter name serves as the failure message; Mellow builds five blend steps and
            // Velvet and Prism four each.
            assertEquals(name, 4 + ("Mellow".equals(name) ? 1 : 0), blends.size());
            for (Object blend : blends) assertTrue(blend instanceof ScaledMixtureFilter);
        }
    }

    @Test
    public void rotationFollowsTheDeviceOnlyOnTheCamera() throws Exception {
        FilterManager camera = FilterManager.getDaybreak();
        FilterManager photo = FilterManager.getOriginal();
        RotateFilter cameraRotate = (RotateFilter) steps(camera.applyFilter(camera.getFilterMap().get("Horizon").second)).get(1);
        RotateFilter photoRotate = (RotateFilter) steps(photo.applyFilter(photo.getFilterMap().get("Horizon").second)).get(1);

        // The same 90 goes to both rotate steps; only the camera one takes it as its angle, and
        // the photo one stays at 0.
        cameraRotate.setIntensity(90f);
        photoRotate.setIntensity(90f);

        assertEquals(90f, cameraRotate.getAngle(), 0.0001f);
        assertEquals(0f, photoRotate.getAngle(), 0.0001f);
        // Puts the camera back on Daybreak, its start filter, because reset in setUp leaves the
        // camera state alone and later tests share it.
        camera.applyFilter(camera.getFilterMap().get("Daybreak").second);
    }

    @Test
    public void skyAndTintLevelsReachTheAdjustableSteps() throws Exception {
        FilterManager photo = FilterManager.getOriginal();
        Filter daybreak = photo.getFilterMap().get("Daybreak").second;
        List<Object> steps = steps(photo.applyFilter(daybreak));

        // Levels 40 and 25 become mixes 0.4 and 0.25 on both the Filter model and the matching
        // steps.
        photo.setIntensityLevel(40);
        photo.setTintLevel(25);

        assertEquals(0.4f, daybreak.getSkyMix(), 0.0001f);
        assertEquals(0.25f, daybreak.getImageMix(), 0.0001f);
        assertEquals(0.4f, intensity(steps.get(2)), 0.0001f);   // merge follows the sky slider
        assertEquals(0.25f, intensity(steps.get(3)), 0.0001f);  // lookup (owner image) follows the tint slider
        assertEquals(1.0f, intensity(steps.get(1)), 0.0001f);   // replace takes no intensity

        // Tint blends scale their own intensity by the tint level.
        Filter mellow = photo.getFilterMap().get("Mellow").second;
        List<Object> blends = steps(photo.applyFilter(mellow));
        // A tint of 50 is a factor of 0.5, applied to each blend's own base intensity.
        photo.setTintLevel(50);
        assertEquals(0.3f, intensity(blends.get(0)), 0.0001f);  // softlight 0.6 x 0.5
    }

    @Test
    public void settingAllIntensitiesTouchesSkyAndTintFilters() throws Exception {
        FilterManager photo = FilterManager.getOriginal();
        List<Object> steps = steps(photo.applyFilter(photo.getFilterMap().get("Daybreak").second));

        // Takes a fraction, not a level: 0 and 1 are the ends of the range.
        photo.setAllIntensity(0f);

        for (String name : photo.getFilterNames()) {
            Filter filter = photo.getFilterMap().get(name).second;
            // Every filter in the catalogue is checked, not only the current one, including
            // filters with no pipeline.
            assertEquals(name, 0f, filter.getSkyMix(), 0.0001f);
        }
        assertEquals(0f, intensity(steps.get(2)), 0.0001f);

        photo.setAllIntensity(1f);
        assertEquals(1f, photo.getFilterMap().get("Mellow").second.getSkyMix(), 0.0001f);
        assertEquals(1f, intensity(steps.get(2)), 0.0001f);
    }

    @Test
    public void slidersOnOriginalChangeOnlyTheModel() {
        FilterManager photo = FilterManager.getOriginal();
        // Under the level / 100 rule, 150 would mean 1.5, yet the Original filter's sky mix reads
        // 1.0 afterwards.
        photo.setIntensityLevel(150);
        assertEquals(1.0f, photo.getCurrentFilter().second.getSkyMix(), 0.0001f);
    }
}
