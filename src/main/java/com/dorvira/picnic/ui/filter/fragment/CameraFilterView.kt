/*
 * Adds a switch for the camera's slider controls to the filter view.
 */
package com.dorvira.picnic.ui.filter.fragment

import com.dorvira.picnic.ui.filter.FilterView

interface CameraFilterView : FilterView {
    fun setSlidersEnabled(isEnabled : Boolean)
}
