/*
 * Hosts the gallery screen: the folder, top menu and thumbnail fragments, plus a GalleryState they
 * can reach through the activity. Setup is ordered: the Koin scope is bound and state is created
 * before super.onCreate, and the fragments are added after. Storage permission is checked again
 * each time the window gains focus, and again when the app settings screen returns a result. The
 * back key leaves edit mode before it leaves the screen.
 */
package com.dorvira.picnic.ui.gallery

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dorvira.picnic.permission.AppDialog
import com.dorvira.picnic.permission.NavigationTarget
import com.dorvira.picnic.permission.Navigator
import com.dorvira.picnic.permission.Permission
import com.dorvira.picnic.ui.base.BaseActivity
import com.dorvira.picnic.ui.base.BaseFragment
import com.dorvira.picnic.ui.front.FrontActivity
import com.dorvira.picnic.ui.gallery.folder.FolderFragment
import com.dorvira.picnic.ui.gallery.thumbnail.ThumbnailFragment
import com.dorvira.picnic.ui.gallery.topmenu.TopMenuFragment
import com.dorvira.picnic.util.isKorean
import com.tianmei.xj.R
import kotlinx.android.synthetic.main.activity_gallery.*
import org.koin.android.ext.android.getKoin
import org.koin.android.scope.bindScope
import org.koin.core.qualifier.named

class GalleryActivity : BaseActivity() {

  override fun getLayoutResId() = R.layout.activity_gallery

  lateinit var state: GalleryState
  var callerClass: Class<out BaseActivity>? = null
    private set
  
  private var folderFragment: BaseFragment? = null
  private var topMenuFragment: BaseFragment? = null
  private var thumbnailFragment: BaseFragment? = null

  override fun onCreate(savedInstanceState: Bundle?) {

    // Ties a "gallery" Koin scope to this activity's lifecycle before the base class's onCreate
    // runs.
    bindScope(getKoin().getOrCreateScope("gallery", named("gallery")))

    this.state = GalleryState()
    super.onCreate(savedInstanceState)

    readCallerClass()
    setupFragments()
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    // Runs on every focus gain, such as after a dialog or the settings screen closes, so the
    // permission check repeats.
    if (hasFocus && !isFinishing) {
      updatePermissionRationale()
    }
  }

  override fun onBackPressed() {
    // Clearing edit mode goes through the setter, which notifies listeners; a second press is
    // needed to leave.
    if (state.editMode) state.editMode = false
    else super.onBackPressed()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    when (requestCode) {
      // On return from app settings, the denial dialog is dismissed and storage is requested
      // again. The first callback refreshes folders; the other two finish the activity.
      NavigationTarget.AppSettings.requestCode()  -> {
        AppDialog.DENIAL_PERMISSION.dismiss()
        Permission.STORAGE.request(
            this,
            (folderFragment as FolderFragment)::refreshFolders,
            this::finish,
            { _ -> finish() })
      }
    }
  }

  private fun readCallerClass() {
    // Falls back to FrontActivity when the extra is not a Class
    this.callerClass = try {
      // A missing extra casts to null and leaves callerClass null. FrontActivity is used only when
      // the extra has the wrong type.
      this.intent.getSerializableExtra(ExtraKey.CALLER_CLASS.name) as Class<out BaseActivity>?
    } catch (e: ClassCastException) {
      FrontActivity::class.java
    }
  }

  private fun setupFragments() {
    // Fresh fragments are created on every onCreate, and replace swaps them in over anything
    // already in those containers.
    folderFragment = FolderFragment.newInstance()
    topMenuFragment = TopMenuFragment.newInstance()
    thumbnailFragment = ThumbnailFragment.create()

    with(supportFragmentManager.beginTransaction()) {
      replace(R.id.folderContainer, folderFragment!!)
      replace(R.id.topMenuContainer, topMenuFragment!!)
      replace(R.id.thumbnailContainer, thumbnailFragment!!)
      commit()
    }
  }

  enum class ExtraKey {
    CALLER_CLASS
  }

  private fun updatePermissionRationale() {
    // Skips the check while the denial dialog is visible.
    if (AppDialog.DENIAL_PERMISSION.isShowing) return

    val permission = Permission.STORAGE
    // The rationale banner appears only when storage is denied and isKorean holds. Its title reads
    // "[<app_name> <permission_essential>]".
    if (permission.isDenied(this@GalleryActivity) && isKorean) {
      permissionRationalTitle.text =
          String.format("[%s %s]", getString(R.string.app_name), getString(R.string.permission_essential))
      permissionRationalDesc.text = getString(R.string.permission_rational_storage)
      permissionRationalContainer.visibility = View.VISIBLE
    }
    // The request is made whether or not the banner is shown. A grant hides the banner and
    // refreshes folders. The third callback shows the denial dialog, whose settings action opens
    // app settings for a result handled in onActivityResult.
    Permission.STORAGE.request(
        this@GalleryActivity,
        {
          permissionRationalContainer.visibility = View.INVISIBLE
          (folderFragment as FolderFragment).refreshFolders()
        },
        this@GalleryActivity::finish,
        {
          AppDialog.DENIAL_PERMISSION.show(
              this@GalleryActivity,
              { Navigator.navigateToActivityForResult(this@GalleryActivity, NavigationTarget.AppSettings) },
              this@GalleryActivity::finish,
              it
          )
        }
    )
  }
}
