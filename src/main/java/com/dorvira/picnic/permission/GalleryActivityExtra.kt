/*
 * Wraps a BaseActivity subclass in an Extra value, compared by that class.
 */
package com.dorvira.picnic.permission

import com.dorvira.picnic.ui.base.BaseActivity

data class GalleryActivityExtra(val callerClass: Class<out BaseActivity>) : Extra
