/*
 * Acts as a short-lived bridge that lets a caller without a fragment ask for an image and get back
 * a string. select adds the fragment with the keyword in its arguments and the callback set
 * directly, and onCreate then runs the storage permission check. On success the bottom picker is
 * built and shown, and a picked image is reported before the fragment removes itself. An online
 * item starts the online selector from this fragment, and its result returns through
 * onActivityResult to the same picker.
 */
package net.idik.artemis.model.markdown.editable.spans.image.selector

import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import gun0912.tedbottompicker.TedBottomPicker
import net.idik.artemis.R
import net.idik.artemis.editor.selector.image.OnlineImageSelectorActivity
import net.idik.utils.PermissionHelper
import net.idik.utils.T
import net.idik.utils.extensions.getFilePath
import org.jetbrains.anko.alert

/**
 * Headless fragment that runs the storage permission check, shows the bottom picker and receives
 * the online selector's result. It reports a path or URI, or null, to the callback, then removes
 * itself.
 */
class ImageSelectorProxyFragment : Fragment() {

    /**
     * Bound to this fragment; the same instance gets the forwarded permission results and opens
     * app settings for NeverAskAgainRunnable.
     */
    private val permissionHelper = PermissionHelper(this)
    /**
     * Set only by select, outside the arguments bundle; every use goes through ?. so a null
     * callback just drops the result.
     */
    private var callback: ((String?) -> Unit)? = null
    /**
     * Kept so that an online result arriving later in onActivityResult reaches the same picker.
     */
    private var picker: TedBottomPicker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was added without arguments; select always supplies them.
        val keyword = arguments!!.getString(ARG_KEY_KEYWORD)
        permissionHelper
                .check(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE)
                .onSuccess(Runnable {
                    picker = TedBottomPicker.Builder(activity!!)
                            .setOnImageSelectedListener {
                                // Remote URIs are passed on as they are, local ones as file paths
                                val path = try {
                                    when {
                                        it.scheme.startsWith("http") -> it.toString()
                                        it.scheme.startsWith("ftp") -> it.toString()
                                        else -> "file://" + it.getFilePath(activity!!)
                                    }
                                } catch (e: Exception) {
                                    // If resolving a local file path throws, the URI's own string
                                    // form is reported instead of losing the pick.
                                    it.toString()
                                }
                                callback?.invoke(path)
                                // commitAllowingStateLoss lets the removal go through even after
                                // the activity has saved its state.
                                fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
                            }
                            .setOnOnlineItemSelectedCallback {
                                // Passing this fragment as the starter routes the result back to
                                // onActivityResult below.
                                OnlineImageSelectorActivity.select(this@ImageSelectorProxyFragment, keyword)
                            }
                            .create()
                    picker?.show(activity!!.supportFragmentManager)
                })
                .onDenied(Runnable {
                    T.error(context as Activity, R.string.permissions_request_denied_tips_text)
                    // On denial the caller still gets one call, with null, so it is not left
                    // waiting.
                    callback?.invoke(null)
                    fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
                })
                .onNeverAskAgain(NeverAskAgainRunnable(this))
                .run()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The selector decodes the intent; a null value is ignored and the picker stays as it is.
        OnlineImageSelectorActivity.onActivityResult(requestCode, resultCode, data, {
            it?.run {
                picker?.onOnlineResult(it)
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The dialog's positive button opens app settings and the negative one only closes it; no
     * callback is called on this path.
     */
    private class NeverAskAgainRunnable(private val fragment: ImageSelectorProxyFragment) : Runnable {
        override fun run() {
            fragment.context!!.alert {
                titleResource = R.string.permissions_request_fail_dialog_title
                messageResource = R.string.permissions_request_never_ask_again_handle_dialog_content
                negativeButton(R.string.common_negative_button_text, {})
                positiveButton(R.string.permissions_request_never_ask_again_handle_dialog_positive_text, {
                    fragment.permissionHelper.startApplicationSettingsActivity()
                })
            }.show()
        }

    }

    companion object {
        val TAG = "ImageSelectorProxyFragment"
        const val ARG_KEY_KEYWORD = "ARG_KEY_KEYWORD"
        /**
         * Work starts in the new instance's onCreate once this transaction runs.
         */
        fun select(activity: AppCompatActivity, keyword: String, callback: (String?) -> Unit) {
            activity.supportFragmentManager
                    .beginTransaction()
                    .add(ImageSelectorProxyFragment().apply {
                        arguments = Bundle().apply {
                            putString(ARG_KEY_KEYWORD, keyword)
                        }
                        // this@apply names the new fragment, so its private field is set rather
                        // than the same-named parameter.
                        this@apply.callback = callback
                    }, TAG)
                    .commitAllowingStateLoss()
        }
    }

}
