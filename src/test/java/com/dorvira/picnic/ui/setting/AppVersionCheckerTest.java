package com.dorvira.picnic.ui.setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The version check: a saved version younger than an hour is used as it is; an older one is emitted and then the
 * store page is asked. The store is made unreachable here (a proxy on a closed local port), so the check falls back
 * to the saved version, or to the installed one when nothing valid is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AppVersionCheckerTest {

    /**
     * One hour in milliseconds (3,600,000), passed as the age limit for a saved version.
     */
    private static final long HOUR = 60L * 60 * 1000;

    @Before
    public void setUp() throws Exception {
        SettingTestSupport.resetSettings();
        // Set before each test and cleared after it, so only these checks go through the proxy.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", "9");
    }

    @After
    public void tearDown() {
        // Removing the properties keeps later tests in the same JVM from failing to connect as
        // well.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void aYoungSavedVersionIsComparedWithTheInstalledOne() throws Exception {
        SettingTestSupport.saveLatestVersion("2.6.1.0", System.currentTimeMillis());
        List<AppVersionChecker.VersionResult> results = check();

        assertEquals(1, results.size());
        assertEquals(Arrays.asList(2, 6, 0, 1), results.get(0).getInstalledVersion());
        assertEquals(Arrays.asList(2, 6, 1, 0), results.get(0).getRemoteVersion());
        // Compared part by part: 2 = 2, 6 = 6, then 1 > 0 in the third part, so an update is
        // needed.
        assertTrue(results.get(0).getUpdateNeed());
    }

    @Test
    public void anOlderOrEqualSavedVersionNeedsNoUpdate() throws Exception {
        SettingTestSupport.saveLatestVersion("2.6.0.1", System.currentTimeMillis());
        assertFalse(check().get(0).getUpdateNeed());
        SettingTestSupport.saveLatestVersion("2.5.9.9", System.currentTimeMillis());
        assertFalse(check().get(0).getUpdateNeed());
    }

    @Test
    public void anUnreachableStoreFallsBackToTheSavedVersion() throws Exception {
        SettingTestSupport.saveLatestVersion("2.7.0.0", System.currentTimeMillis() - 2 * HOUR);
        List<AppVersionChecker.VersionResult> results = check();

        assertEquals(1, results.size());
        assertEquals(Arrays.asList(2, 7, 0, 0), results.get(0).getRemoteVersion());
        assertTrue(results.get(0).getUpdateNeed());
    }

    @Test
    public void anUnreachableStoreWithNothingSavedFallsBackToTheInstalledVersion() throws Exception {
        List<AppVersionChecker.VersionResult> results = check();

        assertEquals(1, results.size());
        // With nothing saved, the remote version equals the installed one, so no update is needed.
        assertEquals(Arrays.asList(2, 6, 0, 1), results.get(0).getRemoteVersion());
        assertFalse(results.get(0).getUpdateNeed());
    }

    private static List<AppVersionChecker.VersionResult> check() {
        // toList gathers every emitted result and blockingGet waits for the stream to end, so the
        // size checks count all emissions.
        return AppVersionChecker.INSTANCE.fetchUpdateResult(HOUR).toList().blockingGet();
    }
}
