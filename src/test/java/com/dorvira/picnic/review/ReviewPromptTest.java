/*
 * Drives ReviewDialogPresenter with ReviewEvent values and watches the stored counts, the dialogs
 * and the logs. Each PHOTO_SAVE raises the "viral_photo_save" count in the "viral_service"
 * preferences; the third save shows the review dialog. Either answer stores "DONE" under
 * "viral_review_state", after which no count brings the dialog back. Work runs on an io thread and
 * then on the main thread, so send and idleUntil wait for each step before the next assertion.
 */
package com.dorvira.picnic.review;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.dorvira.picnic.permission.AppDialog;
import com.dorvira.picnic.ui.thanks.ThanksActivity;
import com.tianmei.xj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import kotlin.jvm.JvmClassMappingKt;

import static com.dorvira.picnic.ui.setting.SettingTestSupport.idle;
import static com.dorvira.picnic.ui.setting.SettingTestSupport.idleUntil;
import static com.dorvira.picnic.ui.setting.SettingTestSupport.logged;
import static com.dorvira.picnic.ui.setting.SettingTestSupport.messageOf;
import static com.dorvira.picnic.ui.setting.SettingTestSupport.press;
import static com.dorvira.picnic.ui.setting.SettingTestSupport.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The review request: shown once, after the third saved photo; accepting opens the store, and after an answer
 * (accept or cancel) it never shows again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewPromptTest {

    private Activity host;
    private ReviewDialogPresenter presenter;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        // The interactor as the app's dependency graph builds it (prefs "viral_service" through PrefReviewRepository).
        ReviewInteractor interactor = GlobalContext.get().getKoin()
                .get(JvmClassMappingKt.getKotlinClass(ReviewInteractor.class), null, null);
        presenter = new ReviewDialogPresenter(host, interactor);
        // commit writes at once, so every test starts from a count of zero and no stored answer.
        reviewPreferences().edit().clear().commit();
        // Clears dialogs from earlier tests so shownDialog only finds ones shown here.
        ShadowDialog.reset();
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // Runs the presenter's execute and then dismisses and resets every AppDialog, so no dialog
        // state carries into the next test.
        presenter.execute();
        AppDialog.manager.dismissAll();
        AppDialog.manager.resetAll();
    }

    @Test
    public void theThirdSavedPhotoAsksOnceAndAcceptOpensTheStore() throws Exception {
        // FRONT_VISIT and PHOTO_TAKE do not count; two saves leave the count at 2, one short of
        // the prompt.
        send(ReviewEvent.FRONT_VISIT, ReviewEvent.PHOTO_TAKE, ReviewEvent.PHOTO_SAVE, ReviewEvent.PHOTO_SAVE);
        assertNull(shownDialog());

        // The third save brings the count to 3 and the dialog follows after the io work.
        send(ReviewEvent.PHOTO_SAVE);
        idleUntil(() -> shownDialog() != null);
        AlertDialog dialog = shownDialog();
        assertNotNull(dialog);
        assertTrue(messageOf(dialog).contains(host.getString(R.string.viral_review)));
        assertTrue(logged("PO01_Review_View"));

        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(host).getNextStartedActivity();
        // Accepting starts an intent whose data is the store's details address for the app.
        assertTrue(store.getData().toString().startsWith("market://details?id="));
        assertTrue(logged("PO02_Review_Agree {value=1}"));
        // The answer is stored off the main thread, so the test waits until it shows up in the
        // preferences.
        idleUntil(() -> "DONE".equals(reviewPreferences().getString("viral_review_state", null)));
        assertEquals("DONE", reviewPreferences().getString("viral_review_state", null));

        assertNeverAsksAgain();
    }

    @Test
    public void cancelMeansNeverAgain() throws Exception {
        send(ReviewEvent.PHOTO_SAVE, ReviewEvent.PHOTO_SAVE, ReviewEvent.PHOTO_SAVE);
        idleUntil(() -> shownDialog() != null);
        // The negative button opens nothing but still stores the final answer.
        press(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(logged("PO02_Review_Agree {value=0}"));
        idleUntil(() -> "DONE".equals(reviewPreferences().getString("viral_review_state", null)));

        assertNeverAsksAgain();
    }

    private void assertNeverAsksAgain() throws Exception {
        ShadowDialog.reset();
        // Even a count brought back to two would not ask again: the answer ends the requests.
        reviewPreferences().edit().putInt("viral_photo_save", 2).commit();
        send(ReviewEvent.PHOTO_SAVE, ReviewEvent.PHOTO_SAVE, ReviewEvent.FRONT_VISIT);
        assertNull(shownDialog());
    }

    /** Sends the events one after another, each answered before the next (io thread, then main thread). */
    private void send(ReviewEvent... events) throws Exception {
        for (ReviewEvent event : events) {
            // The count before this event, so a save is only treated as handled once the stored
            // count has risen above it.
            int before = reviewPreferences().getInt("viral_photo_save", 0);
            presenter.onEvent(event);
            if (event == ReviewEvent.PHOTO_SAVE) {
                idleUntil(() -> reviewPreferences().getInt("viral_photo_save", 0) > before);
            }
            // The pause and the idle give the main-thread part of the work, handed over from the
            // io thread, a chance to run before the next event.
            Thread.sleep(50);
            idle();
        }
    }

    private SharedPreferences reviewPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("viral_service", 0);
    }
}
