package com.dorvira.picnic.filter.factory

import jp.co.cyberagent.android.gpuimage.GPUImageFilter
import com.dorvira.picnic.model.filter.Operation
import com.dorvira.picnic.model.filter.Operation.OperationKind

/**
 * Picks a sub-factory from the operation's type, and that sub-factory then picks a filter from the
 * name.
 */
object OperationFilterFactory {

    private const val TAG = "OperationFilterFactory"

    fun create(operation: Operation): GPUImageFilter {
        // A name is valid only under its own kind. For example, type Single with name "overlay"
        // throws inside EffectFilterFactory.
        return when (operation.type) {
            OperationKind.Mix -> CombineFilterFactory.create(operation)
            OperationKind.IntensityMix -> BlendFilterFactory.create(operation)
            OperationKind.Single -> EffectFilterFactory.create(operation)
            else -> throw RuntimeException("[$TAG]Not defined operation name.")
        }
    }
}
