/*
 * Holds a notice count; toString prints it under the label Notice.
 */
package com.dorvira.picnic.data

data class NoticeInfo(val count: Int) {
    override fun toString(): String = "Notice(count=$count)"
}
