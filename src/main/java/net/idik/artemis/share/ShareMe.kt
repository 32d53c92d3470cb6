/*
 * Captures a view as a JPEG and runs it through BitmapProcessor to add the footer. It saves the
 * result, then offers the saved image to other apps through the system share chooser. A loading
 * indicator shown before the capture is dismissed by SaveResultListener in both outcomes. On
 * success the listener passes the saved uri to sendImage; on failure it shows an error.
 */
package net.idik.artemis.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.hd.viewcapture.CaptureManager
import com.hd.viewcapture.ViewCapture
import net.idik.artemis.R
import net.idik.utils.T

object ShareMe {

    fun shareImage(activity: Activity, view: View) {
        captureAndSave(activity, view)
    }

    private fun captureAndSave(activity: Activity, view: View) {
        T.loading(activity)
        // The JPEG is written at quality 100.
        ViewCapture.with(view).asJPG(100)
                .setBitmapProcessor(BitmapProcessorAdapter(BitmapProcessor::processBitmap))
                .setOnSaveResultListener(SaveResultListener(activity))
                .save()
    }

    private fun sendImage(activity: Activity, uri: Uri) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        // The wildcard image type lets any app that accepts images appear in the chooser.
        shareIntent.type = "image/*"
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_via)))
    }

    private class SaveResultListener(val activity: Activity) : CaptureManager.OnSaveResultListener {
        override fun onSaveResult(success: Boolean, path: String?, uri: Uri?) {
            if (!success) {
                T.dismissHub()
                T.error(activity, activity.getString(R.string.share_failure))
            } else {
                // The indicator is dismissed before the chooser opens.
                T.dismissHub()
                sendImage(activity, uri!!)
            }
        }
    }
}
