package com.dorvira.picnic.analytics.event

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

interface EventSink {
    /**
     * Every event companion inherits this default, which sends through the FirebaseAnalytics
     * instance for the given context.
     */
    fun logEvent(context: Context, event: String, result: Bundle) {
        FirebaseAnalytics.getInstance(context).logEvent(event, result)
    }
}
