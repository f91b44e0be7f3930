package com.dorvira.picnic.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dorvira.picnic.ui.front.FrontActivity;
import com.dorvira.picnic.ui.thanks.ThanksActivity;
import com.tianmei.xj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job: every navigation target opens its screen or outside page, with its extras and request code.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void playStoreListing() {
        Navigator.INSTANCE.navigate(activity, NavigationTarget.StoreReview.INSTANCE);
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), intent.getData());
    }

    @Test
    public void browserPages() {
        Navigator.INSTANCE.navigate(activity, NavigationTarget.EstWebsite.INSTANCE, new BrowserExtra("https://www.example.com/"));
        assertEquals(Uri.parse("https://www.example.com/"), next().getData());

        Navigator.INSTANCE.navigate(activity, NavigationTarget.TermsOfService.INSTANCE);
        Intent terms = next();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.terms_of_service_address)), terms.getData());
    }

    @Test
    public void email() {
        Navigator.INSTANCE.navigate(activity, NavigationTarget.PicnicContact.INSTANCE,
                new ContractExtra("body", "support@example.com", "subject"));
        Intent intent = next();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(Uri.parse("mailto:support@example.com"), intent.getData());
        assertEquals("subject", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("body", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void systemSettingsComeBackWithTheirRequestCodes() {
        Navigator.INSTANCE.navigate(activity, NavigationTarget.HM_ENABLE_ESSENTIAL_PERMISSION.INSTANCE);
        ShadowActivity.IntentForResult appDetails = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appDetails.intent.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), appDetails.intent.getData());
        assertEquals(NavigationTarget.HM_ENABLE_ESSENTIAL_PERMISSION.INSTANCE.getId(), appDetails.requestCode);

        Navigator.INSTANCE.navigateToActivityForResult(activity, NavigationTarget.AppSettings.INSTANCE);
        assertEquals(NavigationTarget.AppSettings.INSTANCE.requestCode(),
                shadowOf(activity).getNextStartedActivityForResult().requestCode);

        Navigator.INSTANCE.navigate(activity, NavigationTarget.LocationService.INSTANCE);
        ShadowActivity.IntentForResult location = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, location.intent.getAction());
        assertEquals(NavigationTarget.LocationService.INSTANCE.getRequestCode(), location.requestCode);

        Navigator.INSTANCE.navigate(activity, NavigationTarget.PicnicNews.INSTANCE);
        ShadowActivity.IntentForResult news = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, news.intent.getAction());
        assertEquals("general", news.intent.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }

    @Test
    public void appScreens() {
        Navigator.INSTANCE.navigate(activity, NavigationTarget.SpecialThanks.INSTANCE);
        assertEquals(ThanksActivity.class.getName(), next().getComponent().getClassName());

        // Home is the front screen, brought back without a second copy.
        Navigator.instance.navigate(activity, NavigationTarget.ScreenId.HOME);
        Intent home = next();
        assertEquals(FrontActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
