/*
 * Hosts the settings screen with a top menu fragment and a center menu fragment, each placed in
 * its own container. After super.onCreate, initSingletons reuses any fragment already in a
 * container, for example after recreation, or creates a new one. It then places both with a single
 * replace transaction.
 */
package com.dorvira.picnic.ui.setting

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import com.dorvira.picnic.ui.base.BaseActivity
import com.dorvira.picnic.ui.setting.menu.MenuFragment
import com.dorvira.picnic.ui.setting.center.CenterMenuFragment
import com.tianmei.xj.R

class SettingActivity : BaseActivity() {

    private lateinit var topMenuFragment: MenuFragment
    private lateinit var centerMenuFragment: CenterMenuFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initSingletons()
    }

    override fun getLayoutResId(): Int = R.layout.activity_setting

    private fun initSingletons() {

        val fm: FragmentManager = supportFragmentManager
        // The safe cast falls back to a new instance when the container is empty or holds a
        // different fragment type.
        topMenuFragment = fm.findFragmentById(R.id.topMenuContainer) as? MenuFragment
                ?: MenuFragment.newInstance()
        centerMenuFragment = fm.findFragmentById(R.id.centerMenuContainer) as? CenterMenuFragment
                ?: CenterMenuFragment.newInstance()

        // Both replacements are committed together, so the two containers are updated in one step.
        val ft: FragmentTransaction = fm.beginTransaction()
        ft.replace(R.id.topMenuContainer, topMenuFragment)
        ft.replace(R.id.centerMenuContainer, centerMenuFragment)
        ft.commit()
    }
}
