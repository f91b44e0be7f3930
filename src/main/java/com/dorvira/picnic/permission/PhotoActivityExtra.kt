/*
 * Immutable Extra value holding a position, a bucket and first image path, a filter flag and the
 * calling BaseActivity class.
 */
package com.dorvira.picnic.permission

import com.dorvira.picnic.ui.base.BaseActivity

data class PhotoActivityExtra(val position: Int,
                              val bucketId: String,
                              val firstImagePath: String,
                              val openFilter: Boolean,
                              val callerActivity: Class<out BaseActivity>) : Extra
