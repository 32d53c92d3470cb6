package net.idik.utils.extensions

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.provider.MediaStore
import android.support.annotation.AttrRes
import android.support.annotation.StringRes
import android.util.TypedValue
import net.idik.core.Core
import java.security.MessageDigest

/**
 * A string resource from the application's resources, formatted with the arguments.
 */
fun resString(@StringRes id: Int, vararg args: Any?): String = Core.instance.getString(id, *args)

/**
 * Lower-case hex MD5 of the UTF-8 bytes, or null when no MD5 digest is available.
 */
fun String.md5Encode(): String? = try {
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }
} catch (e: Exception) {
    null
}

/**
 * The colour an attribute resolves to in the context's theme, or the fallback when it has none.
 */
fun attrColor(@AttrRes attr: Int, context: Context, fallback: Int = 0): Int {
    val typedArray = context.obtainStyledAttributes(intArrayOf(attr))
    val color = typedArray.getColor(0, fallback)
    typedArray.recycle()
    return color
}

fun getDp(dp: Int): Int = getDp(dp.toFloat()).toInt()

/**
 * Density-independent pixels to pixels, on the device's display.
 */
fun getDp(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)

/**
 * The file path behind a file uri, or the data column that the media store holds for a content uri.
 */
fun Uri.getFilePath(context: Context): String? {
    if (scheme == ContentResolver.SCHEME_FILE) return path
    context.contentResolver.query(this, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
        if (it.moveToFirst()) return it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
    }
    return null
}
