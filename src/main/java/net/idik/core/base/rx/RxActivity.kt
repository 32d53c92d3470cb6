package net.idik.core.base.rx

import android.os.Bundle
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.polaric.colorful.Colorful

/**
 * AppCompat activity that is a lifecycle provider for rxlifecycle's bindToLifecycle, themed with
 * the Colorful colours before its content is made.
 */
abstract class RxActivity : RxAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        Colorful.getThemeDelegate().apply(this)
        super.onCreate(savedInstanceState)
    }
}
