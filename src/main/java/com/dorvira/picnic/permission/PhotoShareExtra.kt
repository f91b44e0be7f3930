/*
 * Immutable Extra value that carries a single Uri, compared by value.
 */
package com.dorvira.picnic.permission

import android.net.Uri

data class PhotoShareExtra(val uri: Uri) : Extra
