// Stand-in for com.hd.viewcapture (CaptureManager): draws a view into a bitmap and saves it as a JPG in the public pictures folder.
package com.hd.viewcapture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CaptureManager(private val view: View) {

    interface BitmapProcessor {
        fun process(bitmap: Bitmap): Bitmap
    }

    interface OnSaveResultListener {
        fun onSaveResult(success: Boolean, path: String?, uri: Uri?)
    }

    private var quality = 100
    private var bitmapProcessor: BitmapProcessor? = null
    private var onSaveResultListener: OnSaveResultListener? = null

    fun asJPG(quality: Int) = apply { this.quality = quality }

    fun setBitmapProcessor(processor: BitmapProcessor) = apply { bitmapProcessor = processor }

    fun setOnSaveResultListener(listener: OnSaveResultListener) = apply { onSaveResultListener = listener }

    /**
     * Captures at the view's laid-out size; a view with no size cannot be captured. The result
     * is reported on the main thread.
     */
    fun save() {
        if (view.width <= 0 || view.height <= 0) {
            report(null)
            return
        }
        val raw = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(raw))
        val bitmap = bitmapProcessor?.process(raw) ?: raw
        report(try {
            write(bitmap)
        } catch (e: IOException) {
            null
        })
    }

    /**
     * The saved file, or null when the bitmap could not be written.
     */
    private fun write(bitmap: Bitmap): File? {
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        folder.mkdirs()
        val name = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date()) + ".jpg"
        val file = File(folder, name)
        val written = FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        if (!written) file.delete()
        return if (written) file else null
    }

    private fun report(file: File?) {
        val listener = onSaveResultListener ?: return
        val deliver = Runnable {
            if (file == null) listener.onSaveResult(false, null, null)
            else listener.onSaveResult(true, file.absolutePath, Uri.fromFile(file))
        }
        if (Looper.myLooper() == Looper.getMainLooper()) deliver.run() else Handler(Looper.getMainLooper()).post(deliver)
    }
}
