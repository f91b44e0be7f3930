/*
 * Top menu fragment of the settings screen, inflated from setting_menu_top. Its back image
 * finishes the hosting activity instead of popping the fragment, so the whole screen closes.
 * newInstance builds it with no arguments.
 */
package com.dorvira.picnic.ui.setting.menu

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dorvira.picnic.R.id as ViewIds
import com.dorvira.picnic.ui.base.BaseFragment
import com.tianmei.xj.R

class MenuFragment : BaseFragment() {

    override fun getLayoutResId() = R.layout.setting_menu_top

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ViewIds.back).setOnClickListener { goBack() }
    }

    fun goBack() {
        requireActivity().finish()
    }

    companion object {
        fun newInstance() = MenuFragment()
    }
}
