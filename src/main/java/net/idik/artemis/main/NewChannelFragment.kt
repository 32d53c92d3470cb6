/*
 * Shows a screen with a button that opens a text-input dialog and stores a new channel under the
 * entered name. onCreateView inflates the layout. onViewCreated then tints the icon and subscribes
 * to button clicks, which are throttled and tied to this fragment's lifecycle. Confirming the
 * dialog inserts a Channel into the session database and waits on the click thread until the
 * insert completes. Cancelling does nothing.
 */
package net.idik.artemis.main

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.fragment_new_channel.*
import net.idik.artemis.R
import net.idik.artemis.data.model.session.Channel
import net.idik.core.base.BaseFragment
import net.idik.core.session.session
import net.idik.utils.extensions.resString
import net.idik.utils.extensions.subscribeNext
import net.idik.utils.widget.InputDialog
import java.util.concurrent.TimeUnit

class NewChannelFragment : BaseFragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_new_channel, container, false)!!
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // SRC_ATOP draws light gray only over the icon's opaque pixels, so its shape stays and its
        // colours become gray.
        channelIcon.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP)

        // throttleFirst keeps the first click and drops any that arrive within the next 100 ms, so
        // a quick double tap opens one dialog.
        RxView.clicks(newChannelButton)
            .map(VoidToUnit)
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .bindToLifecycle(this)
            .subscribeNext {
                InputDialog.Builder(activity)
                    .setTitle(resString(R.string.create_channel_dialog_title))
                    .setInputHint(resString(R.string.create_channel_dialog_input_name_hint))
                    .setPositiveButton(R.string.action_ok, object : InputDialog.ButtonActionListener {
                        override fun onClick(text: CharSequence) {
                            // The activity and its session are both forced non-null, so a click
                            // after the fragment has lost its activity throws here.
                            val session = activity!!.session!!
                            val db = session.db

                            // The dialog text becomes the name unchanged, so empty or repeated
                            // names are inserted as given. blockingGet holds the dialog callback
                            // until the insert finishes.
                            db.insert(Channel().apply {
                                name = text.toString()
                            }).blockingGet()
                        }
                    })
                    .setNegativeButton(R.string.action_cancel, NoOpButtonActionListener.INSTANCE)
                    .show()
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The return type is BaseFragment, so callers see only the base type.
         */
        fun newInstance(): BaseFragment {
            return NewChannelFragment()
        }
    }
}
