/*
 * Keeps the set of local filter names the user has not opened yet. initialize builds the set once
 * from localFilters.json, minus the default names and the names saved as opened. markChecked moves
 * a name out of the set and into the saved preference, and the query methods read the set. All
 * state lives in the single instance built when the class loads.
 */
package com.dorvira.picnic.image.filter;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvira.camera_common.util.FileUtils;
import com.dorvira.camera_common.util.Logger;
import com.dorvira.camera_common.util.PreferenceUtils;
import com.dorvira.picnic.App;
import com.dorvira.picnic.model.filter.Filter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Singleton tracking local filters the user has not opened yet. Opened names persist across
 * launches under "checkedFilterNames" in the "FilterInfo" preferences.
 */
public class FilterInfo {
    /**
     * Names listed here are never reported as unchecked. They are compared by exact string against
     * filter nicknames.
     */
    private static final String[] FILTER_DEFAULT = { "Original", "Picnic",
            "Wash", "Sunday", "Ariel", "Forest", "Wherever", "Cream", "Brunch", "Candy", "Sheep",
            "Love", "Alice", "Winter", "Sunset", "Here", "Ending", "LALA", "Rainbow", "Walk", "Aloha", "Rain",
            "Milk", "Vanilla", "Rosewood", "Berry", "Diary", "Blossom","Macaron", "Wine", "Aurora",
            "Lavender", "Alps", "Chilling", "Night"
            , "Love Viet"};


    /**
     * Returns the instance made at class load, which exists before initialize runs.
     */
    public static FilterInfo getInstance() {
        return instance;
    }

    /**
     * Does nothing for defaults, already checked or unknown names. Otherwise the name leaves the
     * in-memory set and joins the persisted set.
     */
    public void markChecked(Filter filter) {
        // Once nothing is unchecked, neither the lookup nor the preference write happens.
        if (uncheckedFilterNameSet.size() == 0)
            return;

        String filterName = filter.getNickname();
        boolean status = uncheckedFilterNameSet.remove(filterName);
        if (status == false)
            return;

        logState();
        // getCheckedFilterNames returns a fresh copy, so adding here does not touch the set held
        // by SharedPreferences.
        Set<String> checkedFilterNameList = getCheckedFilterNames();
        checkedFilterNameList.add(filterName);
        // The whole updated set is written back under the same key, so names saved earlier stay.
        PreferenceUtils.putValue(preferences, "checkedFilterNames", checkedFilterNameList, Set.class);
    }

    public boolean isUnchecked(Filter filter) {
        // The match is by exact string, the same as a contains lookup on the set.
        if (uncheckedFilterNameSet.size() > 0) {
            for (String filterName : uncheckedFilterNameSet) {
                if (filter.getNickname().equals(filterName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasUnchecked() {
        // True from initialize until every unchecked name has been marked.
        return !uncheckedFilterNameSet.isEmpty();
    }
    /**
     * Returns a copy, so callers can change it without affecting the tracked state.
     */
    public List<String> getUncheckedFilterNames() {
        List<String> result = new ArrayList<>();
        result.addAll(uncheckedFilterNameSet);
        return result;
    }

    /**
     * Call once before other queries. Until then the unchecked set stays empty, so isUnchecked and
     * hasUnchecked return false. A second call throws.
     */
    public void initialize(Context context) {
        if (initialized) {
            throw new AssertionError("Already initialized");
        }

        // Local filters that are neither default nor already checked count as unchecked.
        final Set<String> filterNameList = loadLocalFilterNames(context);
        filterNameList.removeAll(getDefaultFilterNames());
        // Removing both sets leaves only local filters that are not defaults and were never
        // opened.
        filterNameList.removeAll(getCheckedFilterNames());
        uncheckedFilterNameSet.addAll(filterNameList);
        initialized = true;
        logState();
    }

    private Set<String> getDefaultFilterNames() {
        // Built fresh from FILTER_DEFAULT on every call, so initialize's removeAll leaves the
        // array untouched.
        Set set = new HashSet(Arrays.asList(FILTER_DEFAULT));
        return set;
    }

    private Set<String> getCheckedFilterNames() {
        final Set<String> checkedFilterNames = new HashSet<>();
        // The empty default covers the case where nothing was saved yet, so every non-default
        // local filter then starts unchecked.
        checkedFilterNames.addAll(preferences.getStringSet("checkedFilterNames", new HashSet<String>()));

        return checkedFilterNames;
    }

    private Set<String> loadLocalFilterNames(Context context) {
        // Gson reads the text as a JSON array of names into a HashSet, so duplicate names
        // collapse.
        final String json = FileUtils.readText(context, "localFilters.json", false);
        Gson gson = new Gson();
        // Gson yields null for empty input. That case becomes an empty set, so every filter then
        // counts as default or checked.
        Set<String> localFilterNames = gson.fromJson(json, new TypeToken<HashSet<String>>() { }.getType());
        return localFilterNames == null ? new HashSet<String>() : localFilterNames;
    }

    private void logState() {
        Logger.debug(TAG, "debug: " + uncheckedFilterNameSet);
    }
    private FilterInfo() {
    }

    private static final String TAG = FilterInfo.class.getSimpleName();

    /**
     * Built when the class loads, through the static instance, so App.getAppContext() must already
     * be usable by then.
     */
    private final SharedPreferences preferences = PreferenceUtils.getPreferences(App.getAppContext(), "FilterInfo");

    /**
     * Starts false; only initialize sets it, and nothing resets it.
     */
    private boolean initialized;

    /**
     * Public and not final, so code can read or replace it directly as well as through
     * getInstance.
     */
    public static FilterInfo instance = new FilterInfo();

    /**
     * Only initialize fills it, and only markChecked takes names out.
     */
    private final Set<String> uncheckedFilterNameSet = new HashSet<>();

}
