/*
 * Front screen that plays a background video, shows a random title and sends the settings, camera
 * and gallery buttons to the navigator. A presenter built from the Koin front scope is attached in
 * onCreate and detached in onDestroy. Its onStart and onStop follow resume and pause, alongside
 * the video.
 */
package com.dorvira.picnic.ui.front

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.annotation.RawRes
import android.view.View
import com.dorvira.picnic.permission.GalleryActivityExtra
import com.dorvira.picnic.permission.NavigationTarget
import com.dorvira.picnic.permission.Navigator
import com.dorvira.picnic.ui.base.BaseFragment
import com.tianmei.xj.R
import kotlinx.android.synthetic.main.fragment_front.*
import org.koin.android.ext.android.getKoin
import org.koin.android.scope.bindScope
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.io.File
import java.util.Random

class FrontFragment : BaseFragment(), FrontView {

  override fun getLayoutResId() = R.layout.fragment_front

  private lateinit var randomList: Array<String>

  /**
   * The Koin "front" scope, where the presenter factory is defined.
   */
  private val scope by lazy { getKoin().getOrCreateScope("front", named("front")) }
  /**
   * Resolved on first access, which is in onCreate, with the hosting activity passed as the
   * factory's parameter.
   */
  private val presenterFactory: FrontPresenterFactory by scope.inject { parametersOf(requireActivity()) }
  private lateinit var presenter: FrontPresenter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Ties the scope to this fragment's lifecycle, so Koin closes it on destroy.
    bindScope(scope)

    // The array must not be empty, because Random.nextInt(0) throws when a title is picked.
    resources.getStringArray(R.array.front_titles).let {
      randomList = it
    }
    presenter = presenterFactory.createPresenter().apply {
      attachView(this@FrontFragment)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    video.setVideoUri(rawResourceUri(R.raw.picnic_front))

    title.run {
      text = randomList[Random().nextInt(randomList.size)]
    }
    setting.setOnClickListener { openSettings() }
    camera.setOnClickListener { openCamera() }
    gallery.setOnClickListener { openGallery() }
  }

  override fun onResume() {
    super.onResume()
    presenter.onStart()
    video.resumePlayback()
  }

  override fun onPause() {
    super.onPause()
    presenter.onStop()
    video.pausePlayback()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The player and surface are freed together with the view; a recreated view sets the URI again
    // in onViewCreated.
    video.release()
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.detachView()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The result code and data are ignored; any return from these three requests only redraws the
    // title.
    when (requestCode) {
      NavigationTarget.Camera.requestCode,
      NavigationTarget.Gallery.requestCode,
      NavigationTarget.Setting.requestCode -> {
        title.run {
          text = randomList[Random().nextInt(randomList.size)]
        }
      }
    }
  }

  override fun setSettingBadge(show: Boolean) {
    // The presenter outlives the view, so this call may arrive when no view exists.
    if (!isViewAvailable()) {
      return
    }
    setting.setImageResource(if (show) R.drawable.btn_setting_new else R.drawable.btn_setting)
  }

  private fun rawResourceUri(@RawRes resId: Int): Uri =
      Uri.parse("android.resource:${File.separator}${File.separator}${requireActivity().packageName}/$resId")

  private fun openGallery() {
    presenter.onGalleryClicked()
    GalleryActivityExtra(FrontActivity::class.java).also { Navigator.navigate(this, NavigationTarget.Gallery, it) }
  }

  private fun openCamera() {
    presenter.onCameraClicked()
    Navigator.navigate(this, NavigationTarget.Camera)
  }

  private fun openSettings() {
    presenter.onSettingsClicked()
    Navigator.navigate(this, NavigationTarget.Setting)
  }

}
