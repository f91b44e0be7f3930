// Plain stand-in for TensorFlow Lite's Interpreter (no interpreter runs on every host here, and the
// model asset is a placeholder), written from its caller (arch/data/SkyClassifierImpl.kt). It does not
// run the model: it scores the input image by a plain rule, so different pictures give different results.
//
// Rule: the input is one square RGB image, 3 floats per pixel (normalised as (value - mean) / std). A
// pixel of the upper half counts as sky when it is bright (mean of its three values above 0) and blue
// dominant (blue exceeds both red and green by more than 0.5). The score is the share of such pixels in
// the upper half; output[0][0] = score, output[0][1] = 1 - score.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class Interpreter {

    /** The model is not read. */
    public Interpreter(ByteBuffer model) {
    }

    public void run(Object input, Object output) {
        // Only a ByteBuffer input works here; TensorFlow Lite also takes Java arrays, which fail
        // this cast.
        ByteBuffer in = ((ByteBuffer) input).duplicate().order(((ByteBuffer) input).order());
        in.rewind();
        FloatBuffer values = in.asFloatBuffer();
        int pixels = values.capacity() / 3;
        int side = (int) Math.sqrt(pixels);
        int upper = side * (side / 2);
        int sky = 0;
        for (int i = 0; i < upper; i++) {
            float r = values.get(i * 3), g = values.get(i * 3 + 1), b = values.get(i * 3 + 2);
            if ((r + g + b) / 3 > 0 && b - Math.max(r, g) > 0.5f) sky++;
        }
        float score = upper == 0 ? 0 : (float) sky / upper;
        float[][] out = (float[][]) output;
        out[0][0] = score;
        if (out[0].length > 1) out[0][1] = 1 - score;
    }
}
