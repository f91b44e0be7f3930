/*
 * Checks rules that capture, decoding, shader and filter code depend on. These are aspect-ratio
 * cropping and rotation of sizes, sampled JPEG decoding and its failure on bad data, an empty
 * result when an encrypted resource string cannot be decrypted, and the operation filter factory
 * throwing on unknown names or mismatched arguments. NATIVE graphics mode makes Robolectric use
 * real native bitmap code, so the JPEG compress and decode below work on actual pixel data.
 */
package com.dorvira.picnic.util;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.util.Size;

import com.dorvira.picnic.util.StringCipher;
import com.dorvira.picnic.filter.factory.OperationFilterFactory;
import com.dorvira.picnic.model.filter.Operation;
import com.dorvira.picnic.util.bitmap.BitmapDecoder;
import com.tianmei.xj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

/** The rules the capture, decode, shader and filter jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportRulesTest {

    @Test
    public void photoSizesFitTheRatioAndTurn() {
        // fitSize crops to the requested ratio, keeping as much of the input as fits: 4000x3000 at
        // 1:1 keeps the short side, giving 3000x3000, and 1080x1920 at 3:4 keeps the width of
        // 1080, with height 1080*4/3 = 1440.
        assertEquals(new Size(3000, 3000), SizeUtils.fitSize(new Size(4000, 3000), new Size(1, 1)));
        assertEquals(new Size(1080, 1080), SizeUtils.fitSize(new Size(1920, 1080), new Size(1, 1)));
        assertEquals(new Size(1080, 1440), SizeUtils.fitSize(new Size(1080, 1920), new Size(3, 4)));
        // -270 degrees turns like 90 and swaps width and height, while 180 leaves them unchanged.
        assertEquals(new Size(1080, 1920), SizeUtils.rotateSize(new Size(1920, 1080), -270));
        assertEquals(new Size(1920, 1080), SizeUtils.rotateSize(new Size(1920, 1080), 180));
    }

    @Test
    public void picturesDecodeSampledToFitAndBrokenOnesFail() throws IOException {
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // The bitmap is blank; only its 800x600 size matters here.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An 800x600 picture bounded by 100x100 comes back as 100x75. It keeps its 4:3 ratio and
        // fits the bound by its longer side rather than filling the square.
        Bitmap decoded = BitmapDecoder.decode(jpeg.getPath(), 100, 100);
        assertEquals(100, decoded.getWidth());
        assertEquals(75, decoded.getHeight());

        File broken = new File(jpeg.getParent(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Three arbitrary bytes are no decodable image. decode must throw an IOException for
            // them rather than return null.
            out.write(new byte[]{1, 2, 3});
        }
        assertThrows(IOException.class, () -> BitmapDecoder.decode(broken.getPath(), 100, 100));
    }

    @Test
    public void aStringThatDoesNotDecryptComesBackEmpty() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Replaces the signatures the package manager reports for this package, then expects an
        // empty string instead of an exception for the encrypted resource.
        info.signatures = new Signature[]{new Signature("3082019aa003020102")};
        assertEquals("", StringCipher.INSTANCE.getString(R.string.alpha_glsl_encrypted));
    }

    @Test
    public void filterFactoriesRejectUnknownOperations() {
        // Four rejected cases follow: an IntensityMix with an unknown name, a known name with a
        // null float argument, a Single with an unknown name, and a Bitmap kind given a float
        // argument. assertThrows with RuntimeException accepts any subclass, so the exact
        // exception type is not pinned down.
        assertThrows(RuntimeException.class, () -> OperationFilterFactory.INSTANCE.create(
                new Operation(1, Operation.OperationKind.IntensityMix, "nosuch", 0.5f, null, null, null)));
        assertThrows(RuntimeException.class, () -> OperationFilterFactory.INSTANCE.create(
                new Operation(2, Operation.OperationKind.IntensityMix, "screen", null, null, null, null)));
        assertThrows(RuntimeException.class, () -> OperationFilterFactory.INSTANCE.create(
                new Operation(3, Operation.OperationKind.Single, "nosuch", null, null, null, null)));
        assertThrows(RuntimeException.class, () -> OperationFilterFactory.INSTANCE.create(
                new Operation(4, Operation.OperationKind.Bitmap, "screen", 0.5f, null, null, null)));
    }
}
