/*
 * Adapts RxPermissions to a plain array of permission names. A single dummy emission triggers
 * ensureEach, which requests the names and emits one Permission result per name for
 * Permission.request to collect.
 */
package com.dorvira.picnic.permission

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable

internal object RxPermissionUtil {
    fun requestEach(rxPermissions: RxPermissions, permissions: Array<out String>): Observable<Permission> =
            buildPermissionObservable(rxPermissions, permissions)

    private fun buildPermissionObservable(rxPermissions: RxPermissions, permissions: Array<out String>) =
            Observable.just(Any()).compose(rxPermissions.ensureEach<Any>(*permissions))
}
