/*
 * Converts a camera Image held as Y, U and V planes to RGB on the GPU. uploadFrame queues the
 * planes into textures on units 3, 1 and 2, and onDrawArraysPre binds those units before each
 * draw. The fragment shader subtracts the Y offset from Y and 0.5 from U and V, then multiplies by
 * the color matrix that the constructor queued. onDestroy deletes the textures and resets their
 * ids, so the next upload creates them again.
 */
package com.dorvira.picnic.filter.yuv;

import android.media.Image;
import android.opengl.GLES20;

import com.dorvira.picnic.filter.base.ShaderProgram;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class YuvFilter extends ShaderProgram {

	private static final String TAG = "YuvFilter";
	
	/**
	 * Pairs a 3x3 matrix, which the shader reads column by column, with the amount subtracted from
	 * Y. The first column scales Y, the second U and the third V.
	 */
	private static class ColorMatrix
	{
		private final float[] values;
		private final float offset;

		ColorMatrix(float[] values_, float offset_)
		{
			this.values = values_;
			this.offset = offset_;
		}
	}

	/**
	 * Here R = 1.164Y' + 1.596V, G = 1.164Y' - 0.392U - 0.814V and B = 1.164Y' + 2.017U, with Y' =
	 * Y - 0.0625. A Y sample of about 0.922 therefore maps to about 1.0.
	 */
	private static ColorMatrix BT601_LIMITED = new ColorMatrix(new float[] {
			1.164f,	 1.164f, 1.164f,
			0.0f,	-0.392f, 2.017f,
			1.596f, -0.814f, 0.0f, }, 16.0f / 256.0f);

	private static ColorMatrix BT709_LIMITED = new ColorMatrix(new float[] {
			1.164f,  1.164f, 1.164f,
			0.0f,	-0.213f, 2.112f,
			1.793f, -0.533f, 0.0f, }, 16.0f / 256.0f);

	/**
	 * Full-range matrices subtract nothing from Y and do not scale it.
	 */
	private static ColorMatrix BT601_FULL = new ColorMatrix(new float[] {
			1.0f,  1.0f, 1.0f,
			0.0f, -0.343f, 1.765f,
			1.400f, -0.711f, 0.0f, }, 0.0f);

	private static ColorMatrix BT709_FULL = new ColorMatrix(new float[] {
			1.0f,  1.0f, 1.0f,
			0.0f, -0.215f, 2.128f,
			1.280f, -0.381f, 0.0f, }, 0.0f);

	/**
	 * Fraction of each row that holds image pixels. It is applied to the x coordinate so the
	 * padding bytes at a row's end are not sampled.
	 */
	private int yPaddingLocation;
	
	private int yScaleLocation;
	private int uTextureLocation;
	private int vTextureLocation;
	private int yTextureLocation;

	private int yuvMatrixLocation;

	/**
	 * A value of -1 means no texture exists yet, and createTexture generates one in that case.
	 */
	private int yTextureId = -1;
	private int uTextureId = -1;
	private int vTextureId = -1;

	private ColorMatrix currentMatrix = BT709_FULL;

	public YuvFilter() {
		super(
				"attribute vec4 position;\n" +
				"attribute vec4 inputTextureCoordinate;\n" +
				" \n" +
				"varying vec2 textureCoordinate;\n" +
				" \n" +
				"void main()\n" +
				"{\n" +
				"    gl_Position = position;\n" +
				"    textureCoordinate = inputTextureCoordinate.xy;\n" +
				"}",
				"varying highp vec2 textureCoordinate;\n" +
				"\n" +
				"uniform sampler2D inputImageTexture;\n" +
				"uniform sampler2D yTexture;\n" +
				"uniform sampler2D uTexture;\n" +
				"uniform sampler2D vTexture;\n" +
				"\n" +
				"uniform highp float yPadding;\n" +
				"uniform mediump float yScale;\n" +
				"uniform mediump mat3  yuvMatrix;\n" +
				"\n" +
				"void main()\n" +
				"{\n" +
				"  highp vec3 yuv; \n" +
				"  highp vec3 rgb;\n" +
				"  highp vec2 padding_coordinate = vec2(textureCoordinate.x * yPadding, textureCoordinate.y); \n" +
				"  yuv.x = texture2D(yTexture, padding_coordinate).r - yScale;\n" +
				"  yuv.y = texture2D(uTexture, padding_coordinate).r - 0.5;\n" +
				"  yuv.z = texture2D(vTexture, padding_coordinate).r - 0.5;\n" +
				"  \n" +
				"  rgb = yuvMatrix * yuv;\n" +
				"  \n" +
				"  gl_FragColor = vec4(rgb, 1.0);\n" +
				"}");

		// The values are queued rather than set at once. The lambda reads the location fields when
		// it runs on the first draw, after onInit has looked them up.
		runOnDraw(() -> {
			setUniformMatrix3f(yuvMatrixLocation, currentMatrix.values);
			setFloat(yScaleLocation, currentMatrix.offset);
		});
	}

	@Override
	public void onInit()
	{
		super.onInit();
		// The locations are looked up after super.onInit has linked the program. The queued matrix
		// task, uploadFrame and onDrawArraysPre all use them.
		uTextureLocation = GLES20.glGetUniformLocation(getProgram(), "uTexture");
		vTextureLocation = GLES20.glGetUniformLocation(getProgram(), "vTexture");
		yTextureLocation = GLES20.glGetUniformLocation(getProgram(), "yTexture");
		yPaddingLocation = GLES20.glGetUniformLocation(getProgram(), "yPadding");
		yScaleLocation = GLES20.glGetUniformLocation(getProgram(), "yScale");
		yuvMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "yuvMatrix");
	}

	/**
	 * Upload frame from Image
	 * @param image
	 */
	public void uploadFrame(final Image image)
	{
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				int lineStride = image.getPlanes()[0].getRowStride();
				int height = image.getHeight() - 2 ;
				// The U and V textures hold two bytes per texel, so lineStride / 2 texels span a
				// full row of bytes, and the shader's .r reads the first byte of each pair. A
				// 1344-byte stride gives 672 texels.
				int uvStride = lineStride / 2;
				int uvHeight = height / 2;
				// A width of 1280 with a row stride of 1344 gives about 0.952, and the shader
				// applies this same ratio to all three textures.
				float yPadding = (float) image.getWidth() / lineStride;
				setFloat(yPaddingLocation, yPadding);

				// Each texture is made while its id is -1 (onDestroy resets the ids to -1) and filled
				// with every later frame.
				// Units 1 to 3 are used because unit 0 holds GPUImage's inputImageTexture.
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				uTextureId = createTexture(uvStride, uvHeight, image.getPlanes()[1].getBuffer(), uTextureId, GLES20.GL_LUMINANCE_ALPHA);

				GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
				vTextureId = createTexture(uvStride, uvHeight, image.getPlanes()[2].getBuffer(), vTextureId, GLES20.GL_LUMINANCE_ALPHA);

				GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
				yTextureId = createTexture(lineStride, height, image.getPlanes()[0].getBuffer(), yTextureId, GLES20.GL_LUMINANCE);
			}
		});
		
	}

	@Override
	public void onDraw(int inputTexture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer)
	{
		super.onDraw(inputTexture, vertexBuffer, textureBuffer);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The ids are set back to -1 so a later uploadFrame makes fresh textures instead of
		// binding deleted ones.
		GLES20.glDeleteTextures(3, new int[] {yTextureId, uTextureId, vTextureId}, 0);
		yTextureId = -1;
		uTextureId = -1;
		vTextureId = -1;
	}

	@Override
	protected void onDrawArraysPre()
	{
		// Bind the YUV textures to shader uniforms.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uTextureId);
		// The sampler value must equal the unit the texture is bound on here and was filled on in
		// uploadFrame.
		GLES20.glUniform1i(uTextureLocation, 1);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vTextureId);
		GLES20.glUniform1i(vTextureLocation, 2);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yTextureId);
		GLES20.glUniform1i(yTextureLocation, 3);
	}

	/**
	 * Create or update a texture.
	 * @param width width of texture
	 * @param height height of texture
	 * @param buffer buffer of texture
	 * @param existingTextureId set it -1 to create new texture id
	 * @param format GLES20.GL_LUMINANCE, GLES20.GL_LUMINANCE_ALPHA etc.
	 * @return the texture id
     */
	public int createTexture(int width, int height, ByteBuffer buffer, int existingTextureId, int format) {
		final int texture[] = new int[1];
		
		if (existingTextureId == -1) {
			GLES20.glGenTextures (1, texture, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
			// Nearest filtering and clamp-to-edge keep texels unblended. Together they make these
			// non-power-of-two textures complete under OpenGL ES 2.0 without mipmaps.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, buffer);
		}
		else {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, existingTextureId);
	        // glTexImage2D re-specifies the whole image each time, so a change of size between
	        // frames is accepted.
	        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, buffer);
	        texture[0] = existingTextureId;
		}
		
        return texture[0];
	}
}
