/*
 * Koin modules that wire the app's data sources, repositories and per-screen presenter factories.
 * dataModule and coreModule hold app-wide singletons, while the camera, front, gallery and photo
 * modules declare named scopes whose entries live as long as that scope. The camera, front and
 * photo entries take the Activity as a resolution parameter. Several entries read the
 * "sky_model_path" and "sky_positive_threshold" Koin properties and cast them, so those properties
 * must be present with the matching type before resolution. Sky classification runs on the
 * single-thread executor from newSkyExecutor.
 */
package com.dorvira.picnic.di

import android.app.Activity
import com.dorvira.camera_common.data.media.MediaRepository
import com.dorvira.picnic.arch.data.ContentSourceImpl
import com.dorvira.picnic.arch.data.MediaRepositoryAdapter
import com.dorvira.picnic.arch.data.SkyClassifierImpl
import com.dorvira.picnic.arch.data.SkyInferenceRepositoryImpl
import com.dorvira.picnic.arch.inference.BucketMediaSource
import com.dorvira.picnic.arch.inference.FolderMediaSource
import com.dorvira.picnic.arch.inference.SkyInferenceSource
import com.dorvira.picnic.arch.inference.SkyInferenceUseCase
import com.dorvira.picnic.arch.inference.SkyClassifier
import com.dorvira.picnic.arch.source.ContentSource
import com.dorvira.picnic.arch.source.MediaSource
import com.dorvira.picnic.arch.source.SkyFolderSource
import com.dorvira.picnic.review.ReviewDialogPresenter
import com.dorvira.picnic.review.PrefReviewRepository
import com.dorvira.picnic.review.ReviewInteractor
import com.dorvira.picnic.review.ReviewRepository
import com.dorvira.picnic.survey.PrefSurveyRepository
import com.dorvira.picnic.survey.SurveyInteractor
import com.dorvira.picnic.survey.SurveyRepository
import com.dorvira.picnic.ui.front.FrontPresenterFactory
import com.dorvira.picnic.ui.gallery.folder.FolderPresenterFactory
import com.dorvira.picnic.ui.gallery.thumbnail.ThumbnailPresenterFactory
import com.dorvira.picnic.ui.home.camera.CameraPresenterFactory
import com.dorvira.picnic.ui.photo.main.center.CenterMenuPresenterFactory
import com.dorvira.picnic.ui.photo.share.center.CenterMenuPresenterFactory as ShareCenterMenuPresenterFactory
import com.dorvira.picnic.util.IoToMainTransformer
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

val dataModule: Module = module {
    // Each interactor gets its own IoToMainTransformer, and its other argument is resolved by type
    // from any loaded module, so the module providing it must be loaded alongside this one.
    single { SurveyInteractor(IoToMainTransformer(), get()) }

    single { ReviewInteractor(IoToMainTransformer(), get()) }

    // The cast is checked only when the single is first resolved, so a create result that is not a
    // SkyFolderSource fails at that point rather than at compile time.
    single<SkyFolderSource> { SkyInferenceRepositoryImpl.create(get()) as SkyFolderSource }

    // Because this is a single, newSkyExecutor runs once, and all classifier work shares that
    // one-thread pool.
    single<SkyClassifier> { SkyClassifierImpl(get(), getProperty("sky_model_path") as String, newSkyExecutor()) }

    single<MediaSource> { MediaRepositoryAdapter(MediaRepository.getInstance()) }

    single<ContentSource> { ContentSourceImpl() }

}

val coreModule = module {
    single<SurveyRepository> { PrefSurveyRepository(get()) }

    single<ReviewRepository> { PrefReviewRepository(get()) }
}

val cameraModule = module {
    // The activity comes from the parameters passed when resolving in the "camera" scope. Being
    // scoped, the first instance built, with the first activity given, is reused for the rest of
    // that scope.
    scope(named("camera")) { scoped { (activity: Activity) ->
        CameraPresenterFactory(
            ReviewDialogPresenter(activity, get()),
            SkyInferenceSource(
                get(), getProperty("sky_positive_threshold") as Float,
                IoToMainTransformer()
            )
        )
    } }
}

val frontModule = module {
    scope(named("front")) { scoped { (activity: Activity) ->
        FrontPresenterFactory(ReviewDialogPresenter(activity, get()))
    } }
}

val galleryModule = module {
    scope(named("gallery")) { scoped {
        // The threshold property is cast to Float, so it must have been registered as a Float.
        BucketMediaSource(
            get(),
            get(),
            get(),
            getProperty("sky_positive_threshold") as Float,
            IoToMainTransformer()
        )
    }

    scoped<ThumbnailPresenterFactory> {
        ThumbnailPresenterFactory(get())
    }

    scoped<FolderMediaSource> {
        FolderMediaSource(
            get(),
            get(),
            getProperty("sky_positive_threshold") as Float,
            IoToMainTransformer()
        )
    }

    scoped<FolderPresenterFactory> {
        FolderPresenterFactory(
            get()
        )
    } }
}

val photoModule = module {
    // The BucketMediaSource and SkyInferenceUseCase are built inline here, so they are not shared
    // with the gallery scope or with the share factory below.
    scope(named("photo")) { scoped { (activity: Activity) ->
        CenterMenuPresenterFactory(
            ReviewDialogPresenter(activity, get()),
            BucketMediaSource(
                get(),
                get(),
                get(),
                getProperty("sky_positive_threshold") as Float,
                IoToMainTransformer()
            ),
            SkyInferenceUseCase(
                get(),
                get(),
                getProperty("sky_positive_threshold") as Float,
                IoToMainTransformer()
            )
        )
    }

    // A second, separate SkyInferenceUseCase is created for the share factory.
    scoped<ShareCenterMenuPresenterFactory> {
        ShareCenterMenuPresenterFactory(
            SkyInferenceUseCase(
                get(),
                get(),
                getProperty("sky_positive_threshold") as Float,
                IoToMainTransformer()
            )
        )
    } }
}

/**
 * Each call creates a new pool, and that pool runs its tasks one at a time on one thread.
 */
fun newSkyExecutor(): Executor =
    Executors.newFixedThreadPool(1, NetThreadFactory)

private object NetThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable): Thread {
        // A null group uses the default group, and a stack size of 0 leaves the size to the VM.
        // Every thread gets the same name.
        val t = Thread(null, r, "sky_net_thread", 0)

        // New threads inherit daemon status from the creating thread, so it is cleared explicitly,
        // along with the priority.
        if (t.isDaemon) t.isDaemon = false
        t.priority = Thread.NORM_PRIORITY

        return t
    }
}
