package app.rx.ext

/**
 * The app's name for RxJava's container of subscriptions.
 */
typealias CompositeDisposable = io.reactivex.disposables.CompositeDisposable
