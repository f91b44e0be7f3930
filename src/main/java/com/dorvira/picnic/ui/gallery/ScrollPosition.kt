/*
 * Scroll targets sent through GalleryState; TOP carries the value 0.
 */
package com.dorvira.picnic.ui.gallery

enum class ScrollPosition(val value: Int) {
  TOP(0)
}
