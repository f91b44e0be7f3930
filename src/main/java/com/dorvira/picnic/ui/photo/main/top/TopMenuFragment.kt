/*
 * Shows the top menu for a photo bucket. newInstance stores the bucket id and index under the
 * private Arg names, and setupViews passes them on to TopMenuPresenter.bindBucket.
 */
package com.dorvira.picnic.ui.photo.main.top

import android.os.Bundle
import com.dorvira.picnic.ui.photo.viewer.PhotoPresenter
import com.dorvira.picnic.ui.photo.viewer.PhotoViewFragment

class TopMenuFragment : PhotoViewFragment<TopMenuView>(), TopMenuView {

    companion object Factory {
        fun newInstance(bucketId: String, bucketIndex: Int)
                : TopMenuFragment {
            val bundle = Bundle()
            bundle.putString(Arg.BUCKET_ID.name, bucketId)
            bundle.putInt(Arg.BUCKET_INDEX.name, bucketIndex)
            val fragment =
                TopMenuFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * These keys are private, so only this class's newInstance and setupViews write and read them;
     * getInt yields 0 if the index key is missing.
     */
    private enum class Arg {
        BUCKET_ID, BUCKET_INDEX
    }

    override fun setupViews() {
        arguments?.let {
            (presenter as TopMenuPresenter).bindBucket(
                bucketId = it.getString(Arg.BUCKET_ID.name),
                bucketIndex = it.getInt(Arg.BUCKET_INDEX.name)
            )
        }
    }

    override fun createPresenter(): PhotoPresenter<TopMenuView> = TopMenuPresenter()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
