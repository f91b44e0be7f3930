/*
 * A Single built from a Callable, with the same disposal handling as SafeMaybe.
 */
package com.dorvira.picnic.util

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposables
import io.reactivex.exceptions.Exceptions
import io.reactivex.internal.functions.ObjectHelper
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.Callable

/**
 * A null result from the callable never reaches onSuccess. requireNonNull throws a
 * NullPointerException, and the catch delivers it as an error.
 */
class SafeSingle<T : Any> private constructor(private val callable: Callable<T?>) : Single<T?>() {

    override fun subscribeActual(observer: SingleObserver<in T?>) {
        val task = Disposables.empty()
        // onSubscribe runs before the callable so that an observer that disposes immediately
        // prevents the call.
        observer.onSubscribe(task)

        if (task.isDisposed) {
            return
        }

        val value: T?
        try {
            value = ObjectHelper.requireNonNull(callable.call(), "The callable returned a null value")
        } catch (ex: Throwable) {
            // Fatal errors are rethrown. Others go to onError, or are printed if the observer has
            // already disposed.
            Exceptions.throwIfFatal(ex)
            if (!task.isDisposed) {
                observer.onError(ex)
            } else {
                ex.printStackTrace()
            }
            return
        }

        if (!task.isDisposed) {
            observer.onSuccess(value)
        }
    }

    companion object Factory {
        inline fun <T : Any> fromFunction(crossinline call: () -> T?): Single<T?> = fromCallable(Callable{ call() })

        fun <T : Any> fromCallable(callable: Callable<T?>): Single<T?> {
            ObjectHelper.requireNonNull(callable, "callable is null")
            // Passes the new instance through any global assembly hook before returning it.
            return RxJavaPlugins.onAssembly(SafeSingle(callable))
        }
    }

}
