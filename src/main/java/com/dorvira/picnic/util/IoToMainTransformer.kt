/*
 * Subscribes to the upstream Single on the RxJava io scheduler and delivers its result on the
 * Android main thread.
 */
package com.dorvira.picnic.util

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IoToMainTransformer<T : Any> : BaseTransformer<T>() {
    override fun apply(upstream: Single<T?>): SingleSource<T?> {
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
