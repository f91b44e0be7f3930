/*
 * Base type for RxJava Single transformers over nullable values.
 */
package com.dorvira.picnic.util

import io.reactivex.SingleTransformer

abstract class BaseTransformer<T : Any> : SingleTransformer<T?, T?>
