/*
 * Sends Rx disposables through checkFrame into the inherited disposables collection and callbacks
 * into cancelables, with the two addDisposable overloads choosing the target by argument type.
 */
package com.dorvira.picnic.ui.base

import io.reactivex.disposables.Disposable
import com.dorvira.picnic.util.Callback

open class BaseCollector<T : BaseView> : BasePresenter<T>() {
    fun checkFrame(frame: Disposable) = disposables.add(frame)

    /**
     * Keeps the subscription so detachView disposes it.
     */
    fun addDisposable(disposable: Disposable) = checkFrame(disposable)

    fun addSubscription(disposable: Disposable) = checkFrame(disposable)

    fun addCancelable(callback: Callback) = cancelables.add(callback)

    fun addDisposable(callback: Callback) = addCancelable(callback)
}
