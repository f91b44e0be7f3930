// Stand-in for camera_common's vertex table names (absent library), written from its callers.
package com.dorvira.camera_common.gl.buffer;

public class BufferType {

    public enum Kind {
        /** Full-screen quad. */
        CUBE_OES(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f}),
        /** Full-screen quad flipped vertically, for drawing a framebuffer texture to the screen. */
        CUBE_2D(new float[]{-1f, 1f, 1f, 1f, -1f, -1f, 1f, -1f}),
        /** Texture coordinates without rotation. */
        TEXTURE_0(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});

        private final float[] values;

        Kind(float[] values) {
            this.values = values;
        }

        public float[] getValues() {
            return values.clone();
        }
    }
}
