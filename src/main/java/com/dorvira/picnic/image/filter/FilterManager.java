/*
 * Loads the filter catalogue from assets and builds image pipelines for whichever filter is
 * selected. init fills one primary instance: it reads localFilters.json for the ordered names,
 * reads each filter's own filter.json into a map of list index and filter, and preloads the
 * thumbnails. getDaybreak and getOriginal make deep copies of the primary, each with its own
 * selection and pipeline flags, so they need init to have run. Intensity setters change the
 * selected filter's data and, once applyFilter has built a pipeline, that live pipeline too.
 */
package com.dorvira.picnic.image.filter;

import android.content.Context;
import android.util.Pair;

import io.reactivex.Observable;

import com.dorvira.camera_common.util.AssetUtils;
import com.dorvira.camera_common.util.Logger;
import com.dorvira.picnic.glide.FilterThumbnailCache;
import com.dorvira.picnic.filter.pipeline.FilterPipeline;
import com.dorvira.picnic.model.filter.Filter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterManager implements Cloneable {
    private static final String TAG = "FilterManager";

    private static FilterManager instance;
    /**
     * Lazily built deep copies of the primary; Daybreak has preview enabled, and both are prepared
     * with the second flag set.
     */
    private static FilterManager daybreakFilter;
    private static FilterManager originalFilter;

    /**
     * Pairs the filter's index in filterNames with the filter; null when the selected name is not
     * in the map.
     */
    private Pair<Integer, Filter> currentFilter;
    private Float intensity = 1.0f;

    private List<String> filterNames = new ArrayList<>();
    private Map<String, Pair<Integer, Filter>> filterMap = new HashMap<>();

    /**
     * The live pipeline, set only by applyFilter; getImageFilter pipelines are not stored here.
     */
    private FilterPipeline imageFilter;
    private boolean previewEnabled;
    private boolean secondFlag;

    private FilterManager() {

    }

    private FilterManager(Context context) {
    }

    /**
     * Runs only once; later calls, with any intensity, are ignored.
     */
    public static void init(Context context, Float intensity) {
        if (instance == null) {
            instance = new FilterManager(context);
            instance.intensity = intensity;
            instance.loadFilters(context, "Daybreak");
            instance.preloadFilterImages(context);
            // The "new" badges need the unchecked-filter tracker filled from the same list.
            FilterInfo.getInstance().initialize(context);
        }
    }

    public static FilterManager getDaybreak() {
        if (daybreakFilter == null) {
            daybreakFilter = instance.copy();
            daybreakFilter.selectFilter("Daybreak");
            daybreakFilter.setPreviewEnabled(true);
            daybreakFilter.setSecondFlag(true);
        }
        return daybreakFilter;
    }

    public static FilterManager getOriginal() {
        if (originalFilter == null) {
            originalFilter = instance.copy();
            originalFilter.selectFilter("Original");
            originalFilter.setPreviewEnabled(false);
            originalFilter.setSecondFlag(true);
        }
        return originalFilter;
    }

    /**
     * Drops the Original copy and deep-copies the primary again, so changes made to the old copy
     * are lost.
     */
    public static void reset() {
        originalFilter = null;
        FilterManager.getOriginal();
    }

    public List<String> getFilterNames() {
        return filterNames;
    }

    public Map<String, Pair<Integer, Filter>> getFilterMap() {
        return filterMap;
    }

    public Pair<Integer, Filter> getCurrentFilter() { return currentFilter; }

    /**
     * Filters are copied deep, so slider changes on a copy do not reach the primary; list order
     * and indexes are kept. previewEnabled and secondFlag start false and intensity starts at 1.0,
     * so callers set the flags afterwards, as getDaybreak and getOriginal do.
     */
    protected FilterManager copy() {
        FilterManager newManager = new FilterManager();

        for(int i = 0; i < filterNames.size(); ++i) {
            String filter = filterNames.get(i);
            Filter src = filterMap.get(filter).second;
            Filter dst = src.copyDeep();

            newManager.filterNames.add(filter);
            newManager.filterMap.put(filter, new Pair(i, dst));
        }

        newManager.currentFilter = newManager.filterMap.get("Daybreak");

        return newManager;
    }

    private void loadFilters(Context context, String filterName) {
        Gson gson = new Gson();

        String localFilters = AssetUtils.readAsset(context,"localFilters.json", false);
        Type filtersType = new TypeToken<ArrayList<String>>() {}.getType();
        filterNames = gson.fromJson(localFilters, filtersType);

        for(int i = 0; i < filterNames.size(); ++i) {
            String name = filterNames.get(i);
            // The asset folder comes from the name in lower case with spaces removed: "Soft Glow"
            // reads "softglow/filter.json".
            String filterDirName = name.toLowerCase().replace(" ", "");
            String filterJson = AssetUtils.readAsset(context, filterDirName + "/filter.json", false);
            Filter filter = gson.fromJson(filterJson, Filter.class);
            // Each underscore in the thumbnail path becomes a slash: "a_b.png" becomes "a/b.png".
            filter.setThumbnail(filter.getThumbnail().replace("_", "/"));

            // Only adjustable filters take the startup intensity; the rest keep the sky mix from
            // their JSON.
            if (filter.getType().isAdjustable()) {
                filter.setSkyMix(intensity);
            }

            filterMap.put(name, new Pair(i, filter));
        }

        selectFilter(filterName);

        checkFilters(filterMap);
    }

    private void preloadFilterImages(Context appContext) {
        List<Filter> filters = new ArrayList<>();
        for(Pair<Integer, Filter> filterPair : filterMap.values()) {
            filters.add(filterPair.second);
        }

        FilterThumbnailCache.INSTANCE.cacheThumbnails(appContext, filters);
    }

    private void selectFilter(String filterName) {
        Pair<Integer, Filter> filter = filterMap.get(filterName);
        currentFilter = filter;
    }

    /**
     * Builds a new pipeline on every call, without caching, and does not keep it, so later
     * intensity setters do not reach it.
     */
    public FilterPipeline getImageFilter() {
        Filter currFilter = currentFilter.second;

        return createImageFilter(currFilter, false);
    }

    public FilterPipeline applyFilter(Filter filter) {
        clearImageFilter();

        // Selection is looked up by nickname, so the nickname must match a name in
        // localFilters.json; otherwise currentFilter becomes null.
        currentFilter = filterMap.get(filter.getNickname());

        imageFilter = createImageFilter(filter, true);

        return imageFilter;
    }

    private FilterPipeline createImageFilter(Filter filter, boolean cached) {

        if (filter == null) return null;
        // "Original" has no pipeline: callers get null and show the image unfiltered.
        if (filter.getNickname().equals("Original")) return null;

        FilterPipeline filterPipeline = new FilterPipeline(filter);

        if (filterPipeline == null) {
            return null;
        }

        // The preview flag is set before prepare, and prepare receives secondFlag.
        filterPipeline.setPreviewEnabled(previewEnabled);
        filterPipeline.prepare(secondFlag);
        filterPipeline.setCacheEnabled(cached);

        Logger.d(TAG, "getImageFilter: " + filterPipeline.toString());

        return filterPipeline;
    }

    public void setIntensityLevel(int level) {
        setIntensity(toFraction(level));
    }

    public void setTintLevel(int level) {
        setTintIntensity(toFraction(level));
    }

    /**
     * The live pipeline is updated only once applyFilter has built one ("Original" has none).
     */
    public void setIntensity(float value) {
        Filter filter = currentFilter.second;

        filter.setSkyMix(value);
        if (imageFilter != null) {
            imageFilter.setIntensity(value);
        }
    }

    public void setTintIntensity(float value) {
        Filter filter = currentFilter.second;

        filter.setImageMix(value);
        if (imageFilter != null) {
            imageFilter.setSecondaryIntensity(value);
        }
    }

    /**
     * Sets sky mix on every adjustable or blendable filter, then pushes the current filter's value
     * to the live pipeline; if the current filter is neither kind, the pipeline gets its old value
     * back.
     */
    public void setAllIntensity(float value) {
        for(Pair<Integer, Filter> filter : filterMap.values()){
            if (filter.second.getType().isAdjustable() || filter.second.getType().isBlendable()){
                filter.second.setSkyMix(value);
            }
        }

        if (imageFilter != null) {
            imageFilter.setIntensity(currentFilter.second.getSkyMix());
        }
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
        if (imageFilter == null) return;
        imageFilter.setPreviewEnabled(this.previewEnabled);
    }

    /**
     * Re-runs prepare on an existing live pipeline, so the change takes effect without rebuilding
     * it.
     */
    public void setSecondFlag(boolean secondFlag) {
        this.secondFlag = secondFlag;
        if (imageFilter == null) return;
        imageFilter.prepare(this.secondFlag);
    }

    private void clearImageFilter(){
        imageFilter = null;
    }

    // Maps a 0..100 level to 0..1, clamping values outside the range
    private float toFraction(int level){
        // Examples: 45 gives 0.45, 150 gives 1.0, and -5 gives 0.
        return level > 100 ? 1.0f : (level < 0) ? 0 : (float) level / 100.0f;
    }

    /**
     * Only logs each entry in filterNames order; it leaves the map unchanged.
     */
    private void checkFilters(Map<String, Pair<Integer, Filter>> filters) {
        Observable.fromIterable(filterNames)
                .flatMap(name -> Observable.just(filters.get(name)))
                .subscribe(filter -> Logger.d(TAG, "checkFilters: " +String.valueOf(filter)));
    }
}
