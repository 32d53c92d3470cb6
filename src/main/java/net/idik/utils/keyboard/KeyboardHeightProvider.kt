package net.idik.utils.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Measures the soft keyboard as the part of the window's height that its visible frame leaves out,
 * and reports each change.
 */
class KeyboardHeightProvider(private val activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    private var observer: KeyboardHeightObserver? = null
    private var keyboardHeight = 0
    private val rootView get() = activity.window.decorView

    fun setKeyboardHeightObserver(observer: KeyboardHeightObserver?) {
        this.observer = observer
    }

    fun start() {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun close() {
        observer = null
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        val height = Math.max(rootView.rootView.height - rect.bottom, 0)
        if (height != keyboardHeight) {
            keyboardHeight = height
            observer?.onKeyboardHeightChanged(height, activity.resources.configuration.orientation)
        }
    }
}
