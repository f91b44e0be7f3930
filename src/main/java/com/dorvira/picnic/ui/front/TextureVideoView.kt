/*
 * Plays a muted video on a TextureView and starts it again on completion, so it loops. setVideoUri
 * builds a new player and prepares it asynchronously, and onPrepared starts it. The surface
 * texture callbacks attach or detach a Surface, which starts or pauses playback. The host drives
 * pausePlayback, resumePlayback and release, and resume only starts a player that currently has a
 * surface.
 */
package com.dorvira.picnic.ui.front

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import com.dorvira.camera_common.util.Logger

class TextureVideoView : TextureView,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnPreparedListener,
    TextureView.SurfaceTextureListener {

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  private val TAG = TextureVideoView::class.java.simpleName

  init {
    // Registered in init so that texture availability and destruction reach this view from the
    // start.
    surfaceTextureListener = this
  }

  private var videoUri: Uri? = null
  private var mediaPlayer: ResumableMediaPlayer? = null

  /**
   * The actual [Surface] that can respect [SurfaceTexture] on [resumePlayback],
   * that means [setVideoUri] and [prepareAsync] on [MediaPlayer] are not necessary
   */
  private var surface: Surface? = null

  /**
   * A null URI still creates a player, but that player has no data source and is never prepared.
   */
  fun setVideoUri(uri: Uri?) {
    videoUri = uri

    // we can safely initialize [MediaPlayer] video here as long as it actually starts
    // playing at either [onPrepared] or [onSurfaceTextureAvailable] callbacks
    preparePlayer()
  }

  fun pausePlayback() {
    mediaPlayer?.pauseIfPlaying()
  }

  fun resumePlayback() {
    mediaPlayer?.resume()
  }

  fun release() {
    releaseSurface()
    releasePlayer()
  }

  /**
   * The player is paused and unhooked before the Surface it draws into is released.
   */
  override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
    mediaPlayer?.detachSurface()
    releaseSurface()
    // True: the view releases the surface texture itself.
    return true
  }

  override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
  }

  override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
  }

  /**
   * Wraps the texture in a Surface and hands it to the player, which marks itself attached and
   * starts if it is not already playing. With no player yet, the Surface is only stored.
   */
  override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
    surfaceTexture?.let {
      surface = Surface(it)
    }

    mediaPlayer?.attachSurface(surface)
  }

  override fun onPrepared(mediaPlayer: MediaPlayer?) {
    mediaPlayer?.start()
  }

  override fun onCompletion(mediaPlayer: MediaPlayer?) {
    // Calling start after the end replays the clip from its beginning, which loops it.
    mediaPlayer?.start()
  }

  override fun onError(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
    when (what) {
      MediaPlayer.MEDIA_ERROR_UNKNOWN               -> Logger.log(TAG, "Media error occurred and is unknown")

      MediaPlayer.MEDIA_ERROR_UNSUPPORTED           -> Logger.log(TAG, "Data source is not supported")

      MediaPlayer.MEDIA_ERROR_IO                    -> Logger.log(TAG, "Data source error")

      MediaPlayer.MEDIA_ERROR_MALFORMED             -> Logger.log(TAG, "Data source malformed")

      MediaPlayer.MEDIA_ERROR_TIMED_OUT             -> Logger.log(TAG, "Data loading time out!")

      else                                          -> Logger.log(TAG, "Unknown error ($what:$extra)")
    }

    // Returning false makes MediaPlayer call onCompletion next, which calls start again.
    return false
  }

  override fun onInfo(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
    when (what) {

      MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START  -> Logger.log(TAG, "Unknown playback info ($what:$extra).")

      MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING    -> Logger.log(TAG, "Media is too complex to decode it fast enough.")

      MediaPlayer.MEDIA_INFO_BUFFERING_START        -> Logger.log(TAG, "Start of media buffering.")

      MediaPlayer.MEDIA_INFO_BUFFERING_END          -> Logger.log(TAG, "End of media buffering.")

      MediaPlayer.MEDIA_INFO_NOT_SEEKABLE           -> Logger.log(TAG, "Stream is not seekable.")

      MediaPlayer.MEDIA_INFO_METADATA_UPDATE        -> Logger.log(TAG, "New set of metadata is available.")

      MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING       -> Logger.log(TAG, "Media is not properly interleaved.")

      else                                          -> Logger.log(TAG, "Unknown playback info ($what:$extra).")
    }

    return false
  }

  private fun preparePlayer() {
    mediaPlayer = ResumableMediaPlayer().apply {
      // Zero on both channels mutes the video.
      setVolume(0f, 0f)

      setOnPreparedListener              (this@TextureVideoView)
      setOnCompletionListener            (this@TextureVideoView)
      setOnErrorListener                 (this@TextureVideoView)
      setOnInfoListener                  (this@TextureVideoView)

      videoUri?.let {
        setDataSource(context, it)
        prepareAsync()
      }
    }
  }

  private fun releaseSurface() {
    surface?.release()
    surface = null
  }

  private fun releasePlayer() {
    // The surface is cleared from the player before the player is released.
    mediaPlayer?.setSurface(null)
    mediaPlayer?.release()
    mediaPlayer = null
  }

  /**
   * Tracks whether a surface is set, and synchronizes each state change on the player instance so
   * that lifecycle calls and texture callbacks do not interleave.
   */
  class ResumableMediaPlayer() : MediaPlayer() {

    private var attached = false

    @Synchronized
    fun resume() {
      // Without a surface nothing starts; playback resumes at the next attachSurface instead.
      if (attached && !isPlaying) {
        start()
      }
    }

    @Synchronized
    fun pauseIfPlaying() {
      if (isPlaying) {
        pause()
      }
    }

    @Synchronized
    fun attachSurface(surface: Surface?) {
      setSurface(surface)
      attached = true
      if (!isPlaying) {
        start()
      }
    }

    @Synchronized
    fun detachSurface() {
      // Pauses first, then clears the surface and the flag, so resume does nothing until the next
      // attach.
      if (isPlaying) {
        pause()
      }

      setSurface(null)
      attached = false
    }

  }

}
