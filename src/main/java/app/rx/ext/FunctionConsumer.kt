/*
 * Adapts a Kotlin one-argument lambda to an RxJava Consumer that receives each value.
 */
package app.rx.ext

import io.reactivex.functions.Consumer

internal class FunctionConsumer<T>(private val function: (T) -> Unit) : Consumer<T> {
    override fun accept(value: T) = function.invoke(value)
}
