/*
 * Shows one folder's photos in a pager. newInstance stores the start position and folder bucket id
 * in the arguments, and initViews hands them to the presenter. The presenter reports prepared
 * photos back through showPhotoAt to the hosting PhotoMainActivity. The presenter is built by a
 * factory taken from the Koin scope named "photo".
 */
package com.dorvira.picnic.ui.photo.main.center

import android.os.Bundle
import android.view.View
import com.dorvira.picnic.ui.photo.main.PhotoMainActivity
import com.dorvira.picnic.ui.photo.viewer.PhotoPagerFragment
import com.dorvira.picnic.ui.photo.viewer.PhotoPagerFragment.ArgKey
import com.dorvira.picnic.ui.photo.viewer.PhotoPagerPresenter
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class CenterMenuFragment : PhotoPagerFragment<CenterMenuView>(),
    CenterMenuView {

    companion object Factory {
        /**
         * Keys are the ArgKey enum names, so initViews must read them under the same names.
         */
        fun newInstance(position: Int, bucketId: String): CenterMenuFragment {
            val bundle = Bundle()
            bundle.putInt(ArgKey.POSITION.name, position)
            bundle.putString(ArgKey.FOLDER_BUCKET_ID.name, bucketId)
            val fragment =
                CenterMenuFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Lazy, so the Koin lookup waits until createPresenter first needs it; requireActivity is
     * passed in, so the fragment must be attached by then.
     */
    private val presenterFactory by lazy {
        getKoin().getOrCreateScope("photo", named("photo"))
            .get<CenterMenuPresenterFactory> { parametersOf(requireActivity()) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        // folderId is set before setup because createContents returns an empty list while folderId
        // is still null; with no arguments nothing is set up.
        arguments?.let {
            (presenter as CenterMenuPresenter).folderId = it.getString(ArgKey.FOLDER_BUCKET_ID.name)
            presenter.setup(adapter, it.getInt(ArgKey.POSITION.name))
        }
    }

    override fun createPresenter(): PhotoPagerPresenter<CenterMenuView> {
        return presenterFactory.createPresenter()
    }

    override fun showPhotoAt(position: Int) {
        (activity as PhotoMainActivity)
            .onImageReady(position)
    }

    fun getPhotoView(): View? {
        return (presenter as CenterMenuPresenter).showPhoto()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
