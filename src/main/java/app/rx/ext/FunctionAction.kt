/*
 * Adapts a Kotlin no-argument lambda to an RxJava Action that invokes it.
 */
package app.rx.ext

import io.reactivex.functions.Action

internal class FunctionAction(private val function: Function0<Unit>) : Action {
    override fun run() = function.invoke()
}
