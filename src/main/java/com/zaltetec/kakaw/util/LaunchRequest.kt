package com.zaltetec.kakaw.util

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.general.General
import java.io.IOException
import kotlinx.coroutines.launch

/**
 * Sends a request in this view model's scope. A request that gets no answer at all (offline, an
 * unknown host, a timeout) throws IOException; its message is then posted to [answers] as a failed
 * answer with code 0, which observers show as they show a refused one.
 */
fun <T> ViewModel.launchRequest(answers: MutableLiveData<FullGeneral<T>>, request: suspend () -> Unit) =
    launchRequest(answers, { FullGeneral(0, null, false, it) }, request)

@JvmName("launchGeneralRequest")
fun ViewModel.launchRequest(answers: MutableLiveData<General>, request: suspend () -> Unit) =
    launchRequest(answers, { General(0, false, it) }, request)

private fun <T> ViewModel.launchRequest(
    answers: MutableLiveData<T>, failure: (String?) -> T, request: suspend () -> Unit
) = viewModelScope.launch {
    try {
        request()
    } catch (e: IOException) {
        answers.postValue(failure(e.message))
    }
}
