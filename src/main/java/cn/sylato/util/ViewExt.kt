package cn.sylato.util

import android.os.SystemClock
import android.view.View
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Sets the view's layout height in pixels (or a LayoutParams constant) and lays it out again. */
fun View.setViewHeight(height: Int) {
    val params = layoutParams ?: return
    params.height = height
    layoutParams = params
}

/** Sets the view's layout width in pixels (or a LayoutParams constant) and lays it out again. */
fun View.setViewWidth(width: Int) {
    val params = layoutParams ?: return
    params.width = width
    layoutParams = params
}

/**
 * The view's clicks as a flow, keeping the first click of a burst: clicks within [intervalMs]
 * of the last one let through are dropped. Collecting replaces the view's click listener, and
 * cancelling removes it.
 */
fun View.throttleClicks(intervalMs: Long = 500L): Flow<Unit> = callbackFlow {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= intervalMs) {
            last = now
            trySend(Unit)
        }
    }
    awaitClose { setOnClickListener(null) }
}
