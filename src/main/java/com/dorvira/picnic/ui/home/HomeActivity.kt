/*
 * Shows the camera fragment full screen, with the navigation bar hidden in sticky immersive mode,
 * and holds it back until the essential permissions are granted. onCreate builds the UI flags once
 * and attaches the fragment; the flags are applied again on each qualifying focus gain and after
 * every grant. Each such focus gain checks the permissions again, showing a rationale in the
 * Korean locale, and a denial dialog can open a settings screen whose result requests them once
 * more. Pause stops the tilt provider, saves camera settings and releases the camera, while
 * touches are swallowed until the fragment reports its camera shown.
 */
package com.dorvira.picnic.ui.home

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.dorvira.camera_common.sensor.TiltDegreeProvider
import com.dorvira.picnic.App
import com.tianmei.xj.R.id as ViewIds
import com.dorvira.picnic.config.ConfigChangeType
import com.dorvira.picnic.config.getConfigChangeType
import com.dorvira.picnic.permission.AppDialog
import com.dorvira.picnic.permission.NavigationTarget
import com.dorvira.picnic.permission.Navigator
import com.dorvira.picnic.permission.Permission
import com.dorvira.picnic.ui.base.BaseActivity
import com.dorvira.picnic.ui.common.OrientationAngleTracker
import com.dorvira.picnic.ui.home.camera.CameraFragment
import com.dorvira.picnic.util.isKorean
import com.tianmei.xj.R

class HomeActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_home

    private lateinit var tiltDegreeProvider: TiltDegreeProvider

    private lateinit var decorView: View
    /**
     * Built once in onCreate and only ever written back as is, so any visibility bits changed
     * elsewhere are overwritten on the next apply.
     */
    private var systemUiFlags = 0

    // 카메라 화면 프래그먼트
    private var cameraFragment: CameraFragment? = null

    // 설정 변경 유형 판단에 쓰는 이전 설정
    private lateinit var previousConfig: Configuration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tiltDegreeProvider = TiltDegreeProvider.getInstance(this)

        decorView = window.decorView
        // Starting from the current visibility keeps the bits already set; the next two lines only
        // add to them.
        systemUiFlags = decorView.systemUiVisibility
        systemUiFlags = systemUiFlags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 내비게이션 바 숨김
        systemUiFlags = systemUiFlags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // 몰입 모드 유지
        // A copy, so the baseline stays fixed even if the resources' configuration object changes
        // later.
        previousConfig = Configuration(resources.configuration)

        initSingletons()

        applySystemUiFlags()
    }

    override fun onResume() {
        super.onResume()
        // Started here and stopped in onPause, so it runs only between resume and pause.
        tiltDegreeProvider.start(OrientationAngleTracker.create())
    }

    override fun onPause() {
        super.onPause()
        tiltDegreeProvider.stop()
        // Settings are saved on every pause, before the camera is released.
        App.getCameraSettings().save()
        App.getHomeCamera().release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 권한 설정 화면에서 돌아오면 필수 권한을 다시 요청한다.
        if (requestCode == NavigationTarget.HM_ENABLE_ESSENTIAL_PERMISSION.id) {
            // The first callback restores the flags and shows the camera; either of the other two
            // ends the activity, unlike checkEssentialPermissions, where the last one opens the
            // denial dialog.
            Permission.ESSENTIAL.request(
                this,
                {
                    applySystemUiFlags()
                    cameraFragment?.showCameraView()
                },
                ::finish,
                { finish() })
        }
        // Runs for every activity result, whatever the request code.
        App.startSession()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Nothing happens when focus is lost or the activity is closing.
        if (hasFocus.not() || isFinishing) return

        // 카메라 프래그먼트가 있으면 재개된 상태일 때만 진행한다.
        cameraFragment?.also {
            // This return leaves onWindowFocusChanged itself, not just the lambda; with no
            // fragment at all the checks go ahead.
            if (!it.isResumed) return
        }

        applySystemUiFlags()

        checkEssentialPermissions()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only a locale change reacts here. It is measured against the configuration copied in
        // onCreate, then against the one of the last change.
        when (getConfigChangeType(this, previousConfig, newConfig)) {
            ConfigChangeType.LOCALE -> {
                Navigator.navigate(this, NavigationTarget.START_TUTORIAL)
            }
            else -> {}
        }
        // The new configuration becomes the baseline for the next comparison.
        previousConfig = Configuration(newConfig)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 카메라 화면이 표시 중일 때만 터치 이벤트를 전달하고, 그 외에는 소비합니다.
        return if (cameraFragment?.isCameraShown() == true) super.dispatchTouchEvent(ev) else true
    }

    private fun initSingletons() {
        // 재생성된 경우 기존 카메라 프래그먼트를 재사용하고, 없으면 새로 만든다.
        val fragmentManager = supportFragmentManager
        // After a recreation the fragment already in the container is reused; a new one is created
        // only when none is found.
        val cameraFrm = fragmentManager.findFragmentById(R.id.cameraContainer) as? CameraFragment
                ?: CameraFragment.newInstance()
        cameraFragment = cameraFrm

        // The replace runs in both cases, and commit is asynchronous, so the fragment is not yet
        // attached when onCreate returns.
        fragmentManager.beginTransaction()
                .replace(R.id.cameraContainer, cameraFrm)
                .commit()
    }

    private fun checkEssentialPermissions() {
        // 권한 거부 다이얼로그가 표시 중이면 진행하지 않는다.
        if (AppDialog.DENIAL_PERMISSION.isShowing) return

        if (Permission.ESSENTIAL.isDenied(this)) {
            // 권한이 필요한 사유를 화면에 표시한다.
            if (isKorean) {
                findViewById<TextView>(ViewIds.permissionRationalTitle).also {
                    // Gives the app name and the permission label, separated by a space, inside
                    // square brackets.
                    it.text = "[%s %s]".format(getString(R.string.app_name), getString(R.string.permission_essential))
                    it.visibility = View.VISIBLE
                }
                findViewById<TextView>(ViewIds.permissionRationalDesc).also {
                    it.text = getString(R.string.permission_rational_camera_storage)
                    it.visibility = View.VISIBLE
                }
            }
        }
        // The request is made whether or not a permission was found denied above.
        Permission.ESSENTIAL.request(
            this,
            {
                applySystemUiFlags()

                // 권한 설정 사유 설명을 숨깁니다.
                findViewById<TextView>(ViewIds.permissionRationalTitle).visibility = View.INVISIBLE
                findViewById<TextView>(ViewIds.permissionRationalDesc).visibility = View.INVISIBLE

                cameraFragment?.showCameraView()
            },
            ::finish,
            { deniedPermissions ->
                AppDialog.DENIAL_PERMISSION.show(
                    this,
                    onAction = {
                        Navigator.navigate(this, NavigationTarget.HM_ENABLE_ESSENTIAL_PERMISSION)
                    },
                    onCancel = ::finish,
                    deniedPermissions = deniedPermissions
                )
            })
    }

    // system ui 를 재설정합니다.
    private fun applySystemUiFlags() {
        decorView.systemUiVisibility = systemUiFlags
    }

}
