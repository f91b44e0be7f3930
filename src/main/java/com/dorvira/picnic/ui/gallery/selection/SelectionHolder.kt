package com.dorvira.picnic.ui.gallery.selection

/**
 * List holder for selected images in Gallery.
 */
object SelectionHolder {
	/**
	 * One list for the whole process; entries stay until removed and are not synchronized.
	 */
	val selectedPaths: MutableList<String> = arrayListOf()
}
