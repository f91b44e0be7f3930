/*
 * Adds a disposable to the given composite and returns the same disposable for chaining.
 */
package app.rx.ext

import app.rx.ext.CompositeDisposable
import io.reactivex.disposables.Disposable

fun Disposable.addTo(compositeDisposable: CompositeDisposable): Disposable {
    compositeDisposable.add(this)
    return this
}
