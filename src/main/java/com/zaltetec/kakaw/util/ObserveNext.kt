package com.zaltetec.kakaw.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * Observes the answer to a request that was just sent, from a tap or another repeated action.
 * The observer that an earlier call left on the same owner is removed, and the value that the
 * LiveData already holds, an earlier request's answer, is not handed to the new observer. The
 * owner must be started when this is called, as it is on a tap.
 */
fun <T> LiveData<T>.observeNext(owner: LifecycleOwner, observer: Observer<T>) {
    removeObservers(owner)
    var sent = false
    observe(owner) { if (sent) observer.onChanged(it) }
    sent = true
}
