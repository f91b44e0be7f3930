package com.dorvira.picnic.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;

import com.dorvira.picnic.arch.inference.model.ImageContent;
import com.dorvira.picnic.ui.photo.common.pager.PagerCallback;
import com.dorvira.picnic.ui.photo.common.pager.PhotoPagerAdapter;
import com.dorvira.picnic.ui.photo.common.pager.PhotoViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

/**
 * The photo pager: one page per content, each page's load result reported to the presenter, a
 * loaded callback answered at once for a page that already has its result, and paging that can be
 * switched off while the filter view is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPagerAdapterTest {

    @Test
    public void pagesReportTheirLoadResults() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoViewPager pager = new PhotoViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(activity.getSupportFragmentManager());
        pager.setAdapter(adapter);
        List<SparseBooleanArray> reports = new ArrayList<>();
        adapter.setSupportInfoCallback(info -> {
            reports.add(info);
            return Unit.INSTANCE;
        });

        // Neither file exists, so both pages end in the error state.
        adapter.setContents(Arrays.asList(content("a", "/nowhere/a.jpg"), content("b", "/nowhere/b.jpg")));
        ShadowLooper.idleMainLooper();

        assertEquals(2, adapter.getCount());
        SparseBooleanArray last = reports.get(reports.size() - 1);
        assertEquals(2, last.size());
        assertFalse(last.get(0, true));
        assertFalse(last.get(1, true));

        List<String> calls = new ArrayList<>();
        adapter.registerLoadedCallback(0, new PagerCallback.LoadedCallback() {
            @Override
            public void onLoaded() {
                calls.add("loaded");
            }

            @Override
            public void onReset() {
                calls.add("reset");
            }
        });
        assertEquals(Arrays.asList("reset"), calls);
    }

    @Test
    public void pagingCanBeSwitchedOff() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoViewPager pager = new PhotoViewPager(activity);
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0);

        pager.setBlockTouchDownFlow(true);
        assertFalse(pager.dispatchTouchEvent(down));
        pager.setPaging(false);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        pager.setPaging(true);
        pager.setBlockTouchDownFlow(false);
        assertTrue(pager.isEnabled());
    }

    private static ImageContent content(String id, String path) {
        return new ImageContent("IMAGE", id, "bucket", path, "/nowhere", 0L, 1);
    }
}
