/*
 * View states; Active/Inactive set alpha and enabled, Visible/Invisible only visibility.
 */
package com.dorvira.picnic.config

enum class ViewState {
    Visible,
    Invisible,
    Active,
    Inactive
}
