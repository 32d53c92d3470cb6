// Stand-in for com.hd.viewcapture (ViewCapture): the entry point that starts a capture of a view.
package com.hd.viewcapture

import android.view.View

object ViewCapture {

    fun with(view: View) = CaptureManager(view)
}
