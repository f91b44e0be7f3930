/*
 * Tests sky classification from image to verdict and into the SKY folder store, using the
 * classifier and folder source from the app's Koin context. Solid-colour images keep the outcome
 * predictable: light sky blue should score at or above the 0.2 threshold, and grey below it. The
 * use case and the frame source take a transformer for threading. OnIo keeps all work on the io
 * pool, so blockingGet on the test thread never waits on a main looper that no one is running.
 * Room reads go through onIo so they stay off the main thread.
 */
package com.dorvira.picnic.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.dorvira.picnic.arch.inference.SkyInferenceSource;
import com.dorvira.picnic.arch.inference.SkyInferenceUseCase;
import com.dorvira.picnic.arch.inference.model.ImageContent;
import com.dorvira.picnic.arch.inference.model.ImageFolder;
import com.dorvira.picnic.arch.inference.SkyClassifier;
import com.dorvira.picnic.arch.source.SkyFolderSource;
import com.dorvira.picnic.util.BaseTransformer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.JvmClassMappingKt;

/**
 * Jobs: sky inference of a stored photo and of a camera frame through SkyClassifierImpl (the
 * Interpreter stand-in) against the 0.2 threshold, and the SKY folder filled by the use case
 * through Room.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyInferenceTest {

    /** Light sky blue: bright and blue-dominant after the classifier's normalisation. */
    private static final int SKY = 0xFF87CEFA;

    private SkyClassifier classifier;
    private SkyFolderSource skyFolder;
    private File folder;

    @Before
    public void setUp() {
        Koin koin = GlobalContext.get().getKoin();
        classifier = koin.get(JvmClassMappingKt.getKotlinClass(SkyClassifier.class), null, null);
        skyFolder = koin.get(JvmClassMappingKt.getKotlinClass(SkyFolderSource.class), null, null);
        // Both stored photos and the missing one live in a Pictures/Sky folder.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sky");
        folder.mkdirs();
    }

    @Test
    public void storedPhotoPositiveIsKeptInSkyFolder() throws IOException {
        // Only sky.jpg should be stored, so its newer time is the one expected back from the
        // folder.
        File sky = picture("sky.jpg", SKY, 3_000_000L);
        File grey = picture("grey.jpg", Color.GRAY, 2_000_000L);
        // The same 0.2 threshold is passed to getSkyFolder and getSkyContents below, so the query
        // matches what the use case stored.
        SkyInferenceUseCase useCase = new SkyInferenceUseCase(classifier, skyFolder, 0.2f, new OnIo<>());

        SkyInferenceUseCase.Result skyResult = useCase.inferSky(
                new SkyInferenceUseCase.Request(sky.getPath(), 1, sky.lastModified(), "1")).blockingGet();
        SkyInferenceUseCase.Result greyResult = useCase.inferSky(
                new SkyInferenceUseCase.Request(grey.getPath(), 1, grey.lastModified(), "2")).blockingGet();
        // The same picture again replaces its row (unique path).
        useCase.inferSky(new SkyInferenceUseCase.Request(sky.getPath(), 1, sky.lastModified(), "1")).blockingGet();

        // Passing the result's text as the message shows a Failure's contents if the sky photo was
        // not classified.
        assertTrue(skyResult.toString(), skyResult instanceof SkyInferenceUseCase.Result.Success);
        assertEquals(SkyInferenceUseCase.Classification.Positive,
                ((SkyInferenceUseCase.Result.Success) skyResult).getResult());
        assertEquals(SkyInferenceUseCase.Classification.Negative,
                ((SkyInferenceUseCase.Result.Success) greyResult).getResult());

        // After three inferences, including the repeat, exactly one row remains: the repeat
        // replaced its row, and the grey photo was never stored.
        ImageFolder skyImageFolder = onIo(() -> skyFolder.getSkyFolder(0.2f));
        List<ImageContent> contents = onIo(() -> skyFolder.getSkyContents(0.2f));
        assertEquals("SKY", skyImageFolder.getFolderName());
        assertEquals("picnic_sky_folder_bucket", skyImageFolder.getBucketId());
        assertEquals(1, skyImageFolder.getContentCount());
        assertEquals(sky.getPath(), skyImageFolder.getFirstContentImagePath());
        assertEquals(1, contents.size());
        assertEquals(sky.getPath(), contents.get(0).getPath());
        // The stored modified date is the one passed in the request, here the file's own
        // lastModified.
        assertEquals(sky.lastModified(), contents.get(0).getModifiedDate());
        assertEquals("picnic_sky_folder_bucket", contents.get(0).getBucketId());
    }

    @Test
    public void missingPhotoIsAFailureNotAnError() {
        SkyInferenceUseCase useCase = new SkyInferenceUseCase(classifier, skyFolder, 0.2f, new OnIo<>());

        // none.jpg is never written. The result must arrive as a Failure value, because an error
        // signal would make blockingGet throw instead.
        SkyInferenceUseCase.Result result = useCase.inferSky(
                new SkyInferenceUseCase.Request(new File(folder, "none.jpg").getPath(), 1, 0L, "3")).blockingGet();

        assertTrue(result instanceof SkyInferenceUseCase.Result.Failure);
        // A failed inference stores nothing, so the folder count stays at 0.
        assertEquals(0, (int) onIo(() -> skyFolder.getSkyFolder(0.2f).getContentCount()));
    }

    @Test
    public void cameraFrameVerdict() {
        // The frame source classifies a bitmap directly, with no file or folder store involved.
        SkyInferenceSource source = new SkyInferenceSource(classifier, 0.2f, new OnIo<>());

        SkyInferenceSource.InferenceResult sky = source.infer(
                new SkyInferenceSource.InferenceRequest(frame(SKY), 1)).blockingGet();
        SkyInferenceSource.InferenceResult grey = source.infer(
                new SkyInferenceSource.InferenceRequest(frame(Color.GRAY), 6)).blockingGet();

        SkyInferenceSource.InferenceResult.InferenceSuccess skySuccess =
                (SkyInferenceSource.InferenceResult.InferenceSuccess) sky;
        assertEquals(SkyInferenceSource.InferenceVerdict.Positive, skySuccess.getResult());
        // A Positive verdict should carry a probability at or above the same 0.2 threshold.
        assertTrue(skySuccess.getSkyInference().getProbability() >= 0.2f);
        assertEquals(SkyInferenceSource.InferenceVerdict.Negative,
                ((SkyInferenceSource.InferenceResult.InferenceSuccess) grey).getResult());
    }

    /** Runs the chain on the io pool without a hop to the main looper, so the test can block. */
    private static class OnIo<T> extends BaseTransformer<T> {
        @Override
        public SingleSource<T> apply(Single<T> upstream) {
            // Only subscribeOn is applied, with no observeOn, so results stay on an io thread that
            // blockingGet can wait on.
            return upstream.subscribeOn(Schedulers.io());
        }
    }

    /** Room refuses queries on the main thread. */
    private static <T> T onIo(Callable<T> call) {
        return Single.fromCallable(call).subscribeOn(Schedulers.io()).blockingGet();
    }

    private static Bitmap frame(int color) {
        // A 320x240 solid bitmap serves both as a camera frame and, compressed, as a stored photo.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private File picture(String name, int color, long modified) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the JPEG colour close to the source, so the stored photo classifies
            // like the frame of the same colour.
            frame(color).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        assertTrue(file.setLastModified(modified));
        return file;
    }
}
