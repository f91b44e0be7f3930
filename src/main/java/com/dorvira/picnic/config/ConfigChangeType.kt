/*
 * Result of comparing configurations: LOCALE when the locale differs, else NONE.
 */
package com.dorvira.picnic.config

@Suppress("unused")
enum class ConfigChangeType {
    NONE,
    LOCALE
}
