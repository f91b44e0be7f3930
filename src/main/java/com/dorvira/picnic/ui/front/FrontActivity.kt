/*
 * Shows the front layout, getting the analytics instance on create, and finishes at once when
 * initSingletons reports a launcher start into a task that this activity does not root.
 */
package com.dorvira.picnic.ui.front

import android.content.Intent
import android.os.Bundle
import com.dorvira.picnic.ui.base.BaseActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.tianmei.xj.R

class FrontActivity : BaseActivity() {

  override fun getLayoutResId() = R.layout.activity_front

  private lateinit var analytics: FirebaseAnalytics

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    analytics = FirebaseAnalytics.getInstance(this)

    if (initSingletons()) {
      finish()
    }
  }

  /**
   * True only when all three hold: not the task root, the LAUNCHER category, and the MAIN action.
   */
  private fun initSingletons(): Boolean =
    if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
      Intent.ACTION_MAIN == intent.action
    } else {
      false
    }

}
