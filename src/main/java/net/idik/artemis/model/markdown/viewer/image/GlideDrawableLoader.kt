/*
 * Loads a markdown image into its AsyncDrawable through Glide. load starts a request for the
 * destination at 512 by 512, and a listener hands the finished drawable to the AsyncDrawable.
 * Failures leave the drawable untouched.
 */
package net.idik.artemis.model.markdown.viewer.image

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.lang.ref.WeakReference

import net.idik.artemis.model.markdown.editable.spans.AsyncDrawable

class GlideDrawableLoader(val context: Context) : AsyncDrawable.Loader {
    override fun load(destination: String, drawable: AsyncDrawable) {
        // The drawable is held weakly so that a pending request does not keep it alive; a drawable
        // that was collected or detached gets nothing.
        val reference = WeakReference(drawable)
        Glide.with(context)
                .load(destination)
                .listener(object : RequestListener<String, GlideDrawable> {
                    override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                        val asyncDrawable = reference.get()
                        if (asyncDrawable != null && asyncDrawable.isAttached()) {
                            if (resource != null) {
                                // Bounds start at the origin, with the drawable's intrinsic width
                                // and its minimum height.
                                resource.setBounds(0, 0, resource.intrinsicWidth, resource.minimumHeight)
                            }
                            asyncDrawable.setResult(resource!!)
                        }

                        // Returning true tells Glide the listener has dealt with the result, so
                        // Glide does not update the target itself.
                        return true
                    }

                    override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                        return true
                    }
                })
                .into(512, 512)
    }

    override fun cancel(destination: String) {

    }

}
