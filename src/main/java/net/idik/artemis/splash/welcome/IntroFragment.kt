/*
 * An intro slide whose only view is an ImageView created in code. newInstance stores the drawable
 * resource in the arguments, so the slide can be rebuilt when the system recreates the fragment.
 */
package net.idik.artemis.splash.welcome

import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/**
 * One slide of the intro: its picture, centred.
 */
class IntroFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            ImageView(inflater.context).apply {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                // Needs the arguments set by newInstance. A fragment built without them throws
                // here.
                setImageResource(arguments!!.getInt(ARG_DRAWABLE))
            }

    companion object {
        private const val ARG_DRAWABLE = "arg_drawable"

        fun newInstance(@DrawableRes drawable: Int): IntroFragment = IntroFragment().apply {
            arguments = Bundle().apply { putInt(ARG_DRAWABLE, drawable) }
        }
    }
}
