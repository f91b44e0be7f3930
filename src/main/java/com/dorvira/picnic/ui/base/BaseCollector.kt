package com.dorvira.picnic.ui.base

import b.b.b.b_2
import com.dorvira.picnic.util.Callback

open class BaseCollector<T : BaseView> : BasePresenter<T>() {
    fun checkFrame(frame: b_2) = FrameChecker.a(frame)

    /**
     * Returns the result of add on the inherited cancelables collection.
     */
    fun addCancelable(callback: Callback) = cancelables.add(callback)
}
