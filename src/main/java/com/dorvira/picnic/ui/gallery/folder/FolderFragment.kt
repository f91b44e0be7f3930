/*
 * Hosts the gallery's folder list: a RecyclerView fed by FolderAdapter, with a FolderPresenter
 * from the shared "gallery" Koin scope doing the logic. The presenter is created and attached in
 * onCreate, but only gets the adapter as its adapterContract in onViewCreated. It is started and
 * stopped with resume and pause. Folder taps go back to the presenter, and the presenter slides
 * this view in or out through slideFolderList.
 */
package com.dorvira.picnic.ui.gallery.folder

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bumptech.glide.Glide
import com.dorvira.picnic.ui.base.BaseFragment
import com.tianmei.xj.R
import kotlinx.android.synthetic.main.gallery_menu_folder.*
import org.koin.android.ext.android.getKoin
import org.koin.core.qualifier.named

class FolderFragment : BaseFragment(), FolderAdapter.FolderClickListener, FolderView {

    companion object {
        fun newInstance() = FolderFragment()
    }

    /**
     * getOrCreateScope reuses the scope with id "gallery" if it already exists, so other screens
     * in that scope share its instances.
     */
    private val presenterFactory: FolderPresenterFactory by lazy { getKoin().getOrCreateScope("gallery", named("gallery")).get<FolderPresenterFactory>() }
    private lateinit var presenter: FolderPresenter
    private lateinit var adapter: FolderAdapter

    override fun getLayoutResId(): Int = R.layout.gallery_menu_folder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = presenterFactory.create()
        presenter.attachView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = FolderAdapter(Glide.with(this), this)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        presenter.adapterContract = adapter
    }

    override fun onResume() {
        super.onResume()
        presenter.onStart()
    }

    override fun onPause() {
        super.onPause()
        presenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        presenter.releaseResources()
    }

    override fun slideFolderList(show: Boolean) {
        // Hiding moves the view up by its own height; for example, a 400-pixel list ends at
        // translationY -400.
        val translation = if (show) 0 else -rootView.height
        // A view that has not been shown yet is first placed fully above its slot, so it slides
        // down into place.
        if (rootView.visibility == View.INVISIBLE) {
            rootView.y = (rootView.height * -1).toFloat()
        }
        rootView.visibility = View.VISIBLE
        rootView.animate()
                .translationY(translation.toFloat())
                .setDuration(300)
    }

    override fun onFolderClick(bucket: String) {
        presenter.onFolderSelected(bucket)
    }

    fun refreshFolders() {
        presenter.refreshSelectedFolder()
    }
}
