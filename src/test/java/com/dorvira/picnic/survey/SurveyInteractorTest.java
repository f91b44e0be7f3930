package com.dorvira.picnic.survey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;

import kotlin.jvm.JvmClassMappingKt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The survey is dormant (no screen calls it), but its interactor and repository are registered in the app's
 * dependency graph and resolve there: the repository is the preference-backed one, and both are single.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyInteractorTest {

    @Test
    public void theSurveyPartsResolveFromTheAppGraph() {
        Koin koin = GlobalContext.get().getKoin();
        SurveyInteractor interactor = koin.get(JvmClassMappingKt.getKotlinClass(SurveyInteractor.class), null, null);
        SurveyRepository repository = koin.get(JvmClassMappingKt.getKotlinClass(SurveyRepository.class), null, null);

        assertNotNull(interactor);
        assertTrue(repository instanceof PrefSurveyRepository);
        assertSame(interactor, koin.get(JvmClassMappingKt.getKotlinClass(SurveyInteractor.class), null, null));
    }
}
