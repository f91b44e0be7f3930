/*
 * Extra whose only payload is a single address string.
 */
package com.dorvira.picnic.permission

data class BrowserExtra(val address: String): Extra
