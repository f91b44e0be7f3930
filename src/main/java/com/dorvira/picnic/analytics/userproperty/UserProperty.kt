/*
 * Records which app features a user has reached and reports them as Firebase Analytics user
 * properties. Each of the two flag objects keeps two booleans in the shared
 * "firebase_user_property" preferences file. Its public calls queue a task on that object's own
 * single-thread executor, which reads both flags, builds one combined label and writes back the
 * flags and the label together. The country object instead reports the default locale's country
 * right away on the calling thread. Each object calls App.getAppContext() when it is first used.
 */
package com.dorvira.picnic.analytics.userproperty

import android.content.Context
import android.content.SharedPreferences
import com.dorvira.camera_common.util.PreferenceUtils as SharedPreferencesUtil
import com.dorvira.picnic.App
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

sealed class UserProperty(protected val propertyName: String) {
    protected val preferences: SharedPreferences =
        SharedPreferencesUtil.getSharedPreferences(App.getAppContext(), "firebase_user_property")
    /**
     * Each nested object gets its own executor, so tasks on one object run one at a time and
     * storeState's read-then-write cannot interleave with another call on that object.
     */
    protected val executor: ExecutorService = Executors.newSingleThreadExecutor()

    // 카메라/갤러리 진입 여부를 저장하는 사용자 속성.
    object CameraGalleryProperty : UserProperty("Camera_Gallery") {
        private enum class CameraGalleryKey(val key: String) {
            EnterCamera("enter_camera"),
            EnterGallery("enter_gallery")
        }

        private fun storeState(context: Context, camera: Boolean, gallery: Boolean) {
            // Maps the flag pair to one label. For example, camera=true and gallery=false gives
            // "Camera". When both are false, nothing is stored or sent.
            val propertyValue = when {
                camera && !gallery -> "Camera"
                !camera && gallery -> "Gallery"
                camera && gallery -> "Camera_Gallery"
                else -> return
            }

            // update preferences & firebase user property.
            preferences.edit().putBoolean(CameraGalleryKey.EnterCamera.key, camera)
                .putBoolean(CameraGalleryKey.EnterGallery.key, gallery).apply()
            FirebaseAnalytics.getInstance(context).setUserProperty(propertyName, propertyValue)
        }

        fun toggleCamera(context: Context) {
            // Both branches of the if yield true, so this call only ever sets the camera flag and
            // never clears it. For example, stored camera=false, gallery=true becomes
            // "Camera_Gallery".
            executor.execute { storeState(context, if (!isCameraEnabled()) true else isCameraEnabled(), isGalleryEnabled()) }
        }

        fun toggleGallery(context: Context) {
            // As in toggleCamera, the gallery flag ends up true whatever was stored, while camera
            // keeps its stored value.
            executor.execute { storeState(context, isCameraEnabled(), if (!isGalleryEnabled()) true else isGalleryEnabled()) }
        }

        private fun isCameraEnabled(): Boolean = preferences.getBoolean(CameraGalleryKey.EnterCamera.key, false)

        private fun isGalleryEnabled(): Boolean = preferences.getBoolean(CameraGalleryKey.EnterGallery.key, false)
    }

    object ShootSaveProperty : UserProperty("Shoot_Save") {
        private enum class ShootSaveKey(val key: String) {
            TakePicture("take_a_picture"),
            EditSave("photo_save")
        }

        private fun storeState(context: Context, shoot: Boolean, save: Boolean) {
            // Same mapping as the camera/gallery object: shoot only gives "Shoot", save only gives
            // "Save", both give "Shoot_Save", and neither returns early.
            val propertyValue = when {
                shoot && !save -> "Shoot"
                !shoot && save -> "Save"
                shoot && save -> "Shoot_Save"
                else -> return
            }

            // update preferences & firebase user property.
            preferences.edit().putBoolean(ShootSaveKey.TakePicture.key, shoot)
                .putBoolean(ShootSaveKey.EditSave.key, save).apply()
            FirebaseAnalytics.getInstance(context).setUserProperty(propertyName, propertyValue)
        }

        fun toggleShoot(context: Context) {
            // The shoot flag always ends up true, while save keeps its stored value. For example,
            // stored shoot=false, save=false becomes "Shoot".
            executor.execute { storeState(context, if (!isShootEnabled()) true else isShootEnabled(), isSaveEnabled()) }
        }

        fun toggleSave(context: Context) {
            executor.execute { storeState(context, isShootEnabled(), if (!isSaveEnabled()) true else isSaveEnabled()) }
        }

        private fun isShootEnabled(): Boolean = preferences.getBoolean(ShootSaveKey.TakePicture.key, false)

        private fun isSaveEnabled(): Boolean = preferences.getBoolean(ShootSaveKey.EditSave.key, false)
    }

    object CountryProperty : UserProperty("Country") {
        // 국가 코드가 없는 경우 unknown 으로 전송합니다.
        fun reportCountry() {
            // The locale is read at call time on the caller's thread, not through the executor, so
            // a later locale change is only reported by a later call.
            val locale = Locale.getDefault()
            val code = locale.country.let { if (it.isEmpty()) "unknown" else it }

            // update firebase user property.
            FirebaseAnalytics.getInstance(App.getAppContext())
                .setUserProperty(propertyName, code)
        }
    }
}
