/*
 * A Maybe built from a Callable. A non-null result is delivered as success, null as completion,
 * and a thrown non-fatal exception as an error. If the observer has disposed, nothing is
 * delivered, and an error is printed instead. The class also implements Callable, so the value can
 * be computed directly through call().
 */
package com.dorvira.picnic.util

import io.reactivex.Maybe
import io.reactivex.MaybeObserver
import io.reactivex.disposables.Disposables
import io.reactivex.exceptions.Exceptions
import io.reactivex.internal.functions.ObjectHelper
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.Callable

class SafeMaybe<T : Any> private constructor(private val callable: Callable<T?>) : Maybe<T?>(), Callable<T?> {

    @Throws(Exception::class)
    override fun call(): T? {
        return callable.call()
    }

    override fun subscribeActual(observer: MaybeObserver<in T?>) {
        val task = Disposables.empty()
        // onSubscribe runs before the callable so that the observer can dispose first and skip the
        // work entirely.
        observer.onSubscribe(task)

        if (task.isDisposed) {
            return
        }

        val value: T?
        try {
            value = callable.call()
        } catch (ex: Throwable) {
            // Rethrows errors that RxJava treats as fatal instead of passing them to onError.
            Exceptions.throwIfFatal(ex)
            if (!task.isDisposed) {
                observer.onError(ex)
            } else {
                ex.printStackTrace()
            }
            return
        }

        // A result that arrives after disposal is dropped without any signal.
        if (!task.isDisposed) {
            if (value == null) {
                observer.onComplete()
            } else {
                observer.onSuccess(value)
            }
        }
    }

    companion object Factory {

        /**
         * Wraps a lambda in a Callable and forwards it to fromCallable.
         */
        inline fun <T : Any> fromFunction(crossinline call: () -> T?): Maybe<T?> = fromCallable(Callable{ call() })

        fun <T : Any> fromCallable(callable: Callable<T?>): Maybe<T?> {
            ObjectHelper.requireNonNull(callable, "callable is null")
            // Passes the new instance through any global assembly hook before returning it.
            return RxJavaPlugins.onAssembly(SafeMaybe(callable))
        }
    }
}
