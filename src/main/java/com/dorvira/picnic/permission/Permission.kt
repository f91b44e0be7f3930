/*
 * Wraps Android runtime permissions in enum constants that each carry one or more manifest
 * permission names. request hands a constant's names to RxPermissionUtil, collects one result per
 * name into a list and calls exactly one of three callbacks. isGranted and isDenied check the
 * current state without prompting. Each constant keeps its own pending request, so calls on the
 * same constant do not overlap.
 */
package com.dorvira.picnic.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.support.v4.content.ContextCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

enum class Permission(private vararg val manifestPermissions: String) {

    CAMERA(Manifest.permission.CAMERA),

    STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE),

    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),

    /**
     * Combines the camera and storage names, so one request or check here covers all three
     * permissions at once.
     */
    ESSENTIAL(*CAMERA.manifestPermissions, *STORAGE.manifestPermissions);

    /**
     * Held by the enum constant, which is one shared instance, so this state spans every caller of
     * that constant.
     */
    private var requestDisposable: Disposable? = null

    companion object PermissionChecker {
        fun isLocationEnabled(context: Context): Boolean {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
    }

    private val onGrant: () -> Unit = {}
    private val onRevoke: () -> Unit = {}
    private val onDoNotRequest: (List<String>) -> Unit = {}

    fun request(activityContext: Context,
                onGrant: () -> Unit,
                onRevoke: () -> Unit,
                onDoNotRequest: (List<String>) -> Unit) {

        // Skips a new prompt while an earlier request for this same constant is still subscribed.
        if (requestDisposable != null && requestDisposable?.isDisposed == false) {
            return
        }

        requestDisposable = RxPermissionUtil.requestEach(RxPermissions(activityContext as Activity), manifestPermissions).toList()
                .subscribeBy(
                        onError = {
                            it.printStackTrace()
                        },
                        // All granted -> onGrant; any denied one that may not be asked again -> onDoNotRequest
                        // with the denied names; otherwise -> onRevoke.
                        onSuccess = { it.takeIf { it.all { it.granted } }?.run { onGrant() } ?:
                                it.filterNot { it.granted }.takeIf { it.any { !it.shouldShowRequestPermissionRationale } }?.let { onDoNotRequest(it.map { it.name }) } ?: onRevoke()
                            requestDisposable?.dispose() }
                )
    }

    /**
     * For LOCATION, holding only the coarse permission still gives false.
     */
    fun isGranted(context: Context) = manifestPermissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    fun isDenied(context: Context) = isGranted(context).not()
}
