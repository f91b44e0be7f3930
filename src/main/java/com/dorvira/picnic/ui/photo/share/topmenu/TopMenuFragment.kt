/*
 * Supplies the top-menu photo fragment: setupViews asks its TopMenuPresenter to refresh the menu,
 * and createPresenter builds a new presenter for each fragment instance.
 */
package com.dorvira.picnic.ui.photo.share.topmenu

import com.dorvira.picnic.ui.photo.viewer.PhotoPresenter
import com.dorvira.picnic.ui.photo.viewer.PhotoViewFragment

class TopMenuFragment : PhotoViewFragment<TopMenuView>(), TopMenuView {
    companion object TopMenuFactory {
        fun createFragment(): TopMenuFragment {
            return TopMenuFragment()
        }
    }

    override fun setupViews() {
        (presenter as TopMenuPresenter).refreshMenu()
    }

    override fun createPresenter(): PhotoPresenter<TopMenuView> = TopMenuPresenter()
}
