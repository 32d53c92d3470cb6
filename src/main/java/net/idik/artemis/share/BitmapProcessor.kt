/*
 * Adds 500 pixels of white space below a captured bitmap and draws a footer there. The footer
 * holds a logo image from resources, with the app name and a second text line to its right.
 * processBitmap builds the taller canvas and copies the raw image to the top. It then passes its
 * Paint and canvas to drawWatermark, which places every element from the raw image's size measured
 * from the bottom-right corner.
 */
package net.idik.artemis.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import net.idik.artemis.R
import net.idik.core.Core
import net.idik.utils.extensions.resString

object BitmapProcessor {

    fun processBitmap(raw: Bitmap): Bitmap {
        // The copy is 500 rows taller than the raw image, so a 1080x1920 capture becomes
        // 1080x2420.
        val bitmap = Bitmap.createBitmap(raw.width, raw.height + 500, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        // The canvas is filled with opaque white first, which gives the added footer strip a white
        // background.
        canvas.drawARGB(255, 255, 255, 255)
        canvas.drawBitmap(raw, 0f, 0f, paint)
        // drawWatermark changes this shared paint's color and text size, so it must run after the
        // raw image is drawn.
        drawWatermark(paint, canvas, raw)
        return bitmap
    }

    private fun drawWatermark(paint: Paint, canvas: Canvas, bitmap: Bitmap) {
        val logo = BitmapFactory.decodeResource(Core.instance.resources, R.drawable.qr_code_wechat)

        val appName = resString(R.string.app_name)
        val logoText = resString(R.string.logo_text)

        paint.color = 0xFFCCCCCC.toInt()
        paint.textSize = 26f

        val text = Paint()
        text.textSize = 16f
        text.color = 0xFFCCCCCC.toInt()

        // Both text lines start at the same x, which is width - textLength - 40, so the wider line
        // sets the column.
        val textLength = Math.max(paint.measureText(appName), text.measureText(logoText))

        // The logo is scaled into a 60x60 box that ends 20px left of the text column and 30px
        // above the bottom. For a width of 1080 and textLength 200, it spans x 760..820 and y
        // h+410..h+470.
        canvas.drawBitmap(logo,
                Rect(0, 0, logo.width, logo.height),
                Rect(
                        bitmap.width - 40 - 20 - 60 - textLength.toInt(),
                        bitmap.height + 500 - 30 - 60,
                        bitmap.width - 40 - 20 - textLength.toInt(),
                        bitmap.height + 500 - 30
                ),
                paint)
        // The baseline is the logo box's top plus the 26px text size.
        canvas.drawText(
                appName,
                bitmap.width - textLength - 40F,
                bitmap.height + 500 - 30 - 60F + paint.textSize,
                paint)
        // The baseline is h+440+16+6, which is h+462.
        canvas.drawText(
                logoText,
                bitmap.width - textLength - 40F,
                bitmap.height + 500 - 30 - 30 + text.textSize + 6,
                text)
    }
}
