/*
 * Maps a mix operation's name to a two-input filter and ignores the operation's intensity.
 */
package com.dorvira.picnic.filter.factory

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter
import com.dorvira.picnic.filter.alpha.AlphaFilter
import com.dorvira.picnic.filter.alpha.LookupFilter
import com.dorvira.picnic.filter.alpha.ReplaceFilter
import com.dorvira.picnic.model.filter.Operation

object CombineFilterFactory {

    private const val TAG = "CombineFilterFactory"

    fun create(operation: Operation): GPUImageTwoInputFilter {
        // Each filter is built with no arguments. Any name other than replace, merge or lookup
        // throws.
        return when (operation.name) {
            "replace" -> ReplaceFilter()
            "merge" -> AlphaFilter()
            "lookup" -> LookupFilter()
            else -> throw RuntimeException("[$TAG]Not defined operation name.")
        }
    }

}
