// Stand-in for camera_common's GL buffer helper (absent library), written from its callers; GL calls go through GLES20.
package com.dorvira.camera_common.util;

import android.opengl.GLES20;

import com.dorvira.camera_common.gl.buffer.BufferType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferUtils {

    public static final float[] CUBE = BufferType.Kind.CUBE_OES.getValues();

    public static FloatBuffer createBuffer(BufferType.Kind kind) {
        float[] values = kind.getValues();
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public static int[] createTextures(int width, int height) {
        return createTextures(width, height, 1);
    }

    /** RGBA textures of width x height, linear filtering, clamped to the edge. */
    public static int[] createTextures(int width, int height, int count) {
        int[] ids = new int[count];
        GLES20.glGenTextures(count, ids, 0);
        for (int id : ids) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return ids;
    }

    public static int[] createFramebuffers(int count) {
        int[] ids = new int[count];
        GLES20.glGenFramebuffers(count, ids, 0);
        return ids;
    }
}
