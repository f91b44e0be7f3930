/*
 * Plugs a GalleryPresenter into the shared photo-menu fragment base, which drives the view;
 * newInstance takes no arguments, so no Bundle is set.
 */
package com.dorvira.picnic.ui.photo.main.bottom

import com.dorvira.picnic.ui.photo.viewer.PhotoMenuFragment
import com.dorvira.picnic.ui.photo.viewer.PhotoMenuPresenter

class GalleryFragment : PhotoMenuFragment<GalleryView>(),
    GalleryView {

    companion object Factory {
        fun newInstance(): GalleryFragment {
            return GalleryFragment()
        }
    }

    override fun createPresenter(): PhotoMenuPresenter<GalleryView> {
        return GalleryPresenter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
