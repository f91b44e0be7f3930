/*
 * Shows the gallery header: the current folder name with its image count, an arrow and a back
 * button. A TopMenuPresenter made in onCreate and detached in onDestroy pushes header updates
 * through the TopMenuView methods. Back and header taps are forwarded to that presenter.
 */
package com.dorvira.picnic.ui.gallery.topmenu

import android.os.Bundle
import android.view.View
import com.dorvira.picnic.ui.base.BaseFragment
import com.tianmei.xj.R
import kotlinx.android.synthetic.main.gallery_menu_top.*
import java.util.Locale

class TopMenuFragment : BaseFragment(), TopMenuView {

    companion object {
        fun newInstance() = TopMenuFragment()
    }

    private lateinit var presenter: TopMenuPresenter

    override fun getLayoutResId(): Int = R.layout.gallery_menu_top

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = TopMenuPresenter()
        presenter.attachView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backMove.setOnClickListener { onBackClicked() }
        headerContainer.setOnClickListener { onHeaderClicked() }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun showFolder(name: String, count: Int) {
        // The isViewState check turns presenter callbacks into no-ops when the fragment's views
        // are not available; this method and the three view methods below use the same guard.
        if (!isViewState) return
        folderName.text = name
        // For example, a count of 12 shows as "(12)".
        imageCount.text = String.format(Locale.KOREA, "(%d)", count)
    }

    override fun rotateArrow(up: Boolean) {
        if (!isViewState) return
        // 180 degrees points the arrow up while edit mode is on; 0 turns it back.
        arrow.animate()
                .rotation(if (up) 180f else 0f)
                .setDuration(300)
    }

    override fun enableHeader() {
        if (!isViewState) return
        headerContainer.isEnabled = true
    }

    override fun disableHeader() {
        if (!isViewState) return
        headerContainer.isEnabled = false
    }

    fun onBackClicked() {
        presenter.onBackClicked()
    }

    fun onHeaderClicked() {
        presenter.toggleEditMode()
    }
}
