/*
 * Wraps a plain Kotlin function as the capture library's bitmap processor, returning the
 * function's result.
 */
package net.idik.artemis.share

import android.graphics.Bitmap
import com.hd.viewcapture.CaptureManager

internal class BitmapProcessorAdapter(private val function: (Bitmap) -> Bitmap) : CaptureManager.BitmapProcessor {

    override fun process(bitmap: Bitmap): Bitmap {
        return function(bitmap)
    }
}
