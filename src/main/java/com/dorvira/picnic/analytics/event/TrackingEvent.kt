package com.dorvira.picnic.analytics.event

@Suppress("unused")
abstract class TrackingEvent(private val id: String, private val no: String, private val event: String) {
    open fun getEventId(): String = id
    open fun getEventNo(): String = no
    open fun getEventName(): String = event

    /**
     * Builds a full event name.
     * Example: “ED01_Save”.
     */
    fun buildEventName(): String = getEventId() + getEventNo() + "_" + getEventName()

    /**
     * customEvent replaces getEventName(), so id "FA", number "02" and "Warm" give "FA02_Warm".
     */
    fun buildEventName(customEvent: String): String = getEventId() + getEventNo() + "_" + customEvent

    /**
     * The same names under the form the mode, capture, filter and gallery events use.
     */
    fun getEventCode(): String = buildEventName()

    fun getEventCode(suffix: String): String = buildEventName(suffix)
}
