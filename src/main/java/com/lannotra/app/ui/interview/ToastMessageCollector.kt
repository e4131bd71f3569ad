/*
 * Collects a flow of messages for InterviewActivity and shows each non-null message as a short
 * toast; null emissions are ignored.
 */
package com.lannotra.app.ui.interview

import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

private class ToastMessageCollector(private val activity: InterviewActivity) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        value?.let { Toast.makeText(activity, it, Toast.LENGTH_SHORT).show() }
    }
}
