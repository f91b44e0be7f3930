/*
 * A single no-argument action to run, with no result returned.
 */
package com.dorvira.picnic.util

interface Callback {
    fun execute()
}
