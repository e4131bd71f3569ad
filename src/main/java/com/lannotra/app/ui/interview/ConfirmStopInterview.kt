package com.lannotra.app.ui.interview

/**
 * Calls finishInterview directly and shows no prompt of its own.
 */
private suspend fun InterviewActivity.confirmStopInterview() {
    finishInterview()
}
