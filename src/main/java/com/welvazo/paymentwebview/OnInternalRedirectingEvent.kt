/*
 * Wraps a WritableMap payload as a view event named onInternalRedirect, sent to the view tag given
 * at construction. Coalescing is off, so each redirect reaches JavaScript separately.
 */
package com.welvazo.paymentwebview

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class OnInternalRedirectingEvent(viewId: Int, private val eventData: WritableMap
) : Event<OnInternalRedirectingEvent>(viewId) {

    override fun getEventName(): String = EVENT_NAME

    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        rctEventEmitter.receiveEvent(viewTag, eventName, eventData)
    }

    override fun canCoalesce(): Boolean = false

    companion object {
        const val EVENT_NAME = "onInternalRedirect"
    }
}
