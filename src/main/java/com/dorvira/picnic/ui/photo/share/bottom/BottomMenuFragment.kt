/*
 * Bottom menu of the share screen. It carries one boolean in its arguments bundle and hands it to
 * the presenter once the view exists. It also starts the presenter on every resume, so the flag is
 * already set when onStart reads it.
 */
package com.dorvira.picnic.ui.photo.share.bottom

import android.os.Bundle
import android.view.View
import com.dorvira.picnic.ui.photo.viewer.PhotoMenuFragment
import com.dorvira.picnic.ui.photo.viewer.PhotoMenuPresenter

class BottomMenuFragment : PhotoMenuFragment<BottomMenuView>(), BottomMenuView {

    protected enum class ArgKey { FROM_CLOUD }

    companion object {
        fun newInstance(fromCloud: Boolean): BottomMenuFragment {
            val f = BottomMenuFragment()
            val args = Bundle()
            // The key is the enum constant's name, read back with the same key in onViewCreated.
            args.putBoolean(ArgKey.FROM_CLOUD.name, fromCloud)

            f.arguments = args

            return f
        }
    }

    override fun createPresenter(): PhotoMenuPresenter<BottomMenuView> = BottomMenuPresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When there are no arguments the flag falls back to false.
        super.onViewCreated(view, savedInstanceState)
        (presenter as BottomMenuPresenter).setFromCloud(this.arguments?.getBoolean(ArgKey.FROM_CLOUD.name)
                ?: false)
    }

    override fun onResume() {
        super.onResume()
        // Resume always follows view creation, so setFromCloud has already run.
        presenter.onStart()
    }

    override fun showCloudHint() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
