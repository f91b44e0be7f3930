/*
 * Gives a fragment transition its shared-element callback. While the shared elements move, the
 * fake-role fragment's view is painted white, and it is set back to transparent when they finish.
 * When the framework asks for the element mapping, the proposed mapping is thrown away and rebuilt
 * from two views: the center menu fragment's photo view and the fake-role fragment's root view.
 * Each view is keyed by its own transition name. Mapping also raises the fake-role container above
 * its siblings.
 */
package com.dorvira.picnic.ui.photo.main.transition

import android.content.Context
import android.support.v4.app.SharedElementCallback
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.view.View
import android.widget.FrameLayout
import com.dorvira.picnic.ui.base.BaseFragment
import com.dorvira.picnic.ui.photo.main.center.CenterMenuFragment

class SharedElementTransitionCallback(private val context: Context,
                                      private val fakeRoleContainer: FrameLayout,
                                      private val fakeRoleFragment: BaseFragment,
                                      private val transitionRoleFragment: CenterMenuFragment) : SharedElementCallback() {

    override fun onSharedElementStart(sharedElementNames: MutableList<String>?,
                                      sharedElements: MutableList<View>?,
                                      sharedElementSnapshots: MutableList<View>?) {
        // The white stays until onSharedElementEnd sets the view back to transparent.
        fakeRoleFragment.view?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
    }

    override fun onSharedElementEnd(sharedElementNames: MutableList<String>?,
                                    sharedElements: MutableList<View>?,
                                    sharedElementSnapshots: MutableList<View>?) {
        fakeRoleFragment.view?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
    }

    override fun onMapSharedElements(names: MutableList<String>?, sharedElements: MutableMap<String, View>?) {
        // Clearing first discards the framework's proposed pairs, so only the views added below
        // are animated. If neither view has a transition name, the mapping stays empty.
        names?.clear()
        sharedElements?.clear()

        transitionRoleFragment.getPhotoView()?.let { v ->
            // A view without a transition name cannot take part.
            val name = ViewCompat.getTransitionName(v) ?: return@let
            names?.add(name)
            sharedElements?.put(name, v)
        }
        fakeRoleFragment.view?.let { v ->
            // A view without a transition name cannot take part.
            val name = ViewCompat.getTransitionName(v) ?: return@let
            names?.add(name)
            sharedElements?.put(name, v)
        }
        // bringToFront reorders the container within its parent so it draws above its sibling
        // views.
        fakeRoleContainer.bringToFront()
    }

}
