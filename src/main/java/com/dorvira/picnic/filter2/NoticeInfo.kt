package com.dorvira.picnic.filter2

data class NoticeInfo(val count: Int) {
    /**
     * Overrides the generated toString only to print "Notice" instead of the class name.
     */
    override fun toString(): String = "Notice(count=$count)"
}
