package net.idik.utils.extensions

import android.support.annotation.MenuRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import rebus.bottomdialog.BottomDialog

/**
 * The menu's items become the dialog's entries; a tap calls back with the item id and closes it.
 */
fun BottomDialog.withMenu(@MenuRes menuRes: Int, onItemSelected: (Int) -> Unit): BottomDialog =
        inflateMenu(menuRes, onItemSelected)

/**
 * Loads the url into the row's ImageView.
 */
fun IViewInjector<*>.image(id: Int, url: String?): IViewInjector<*> {
    val imageView = findViewById<ImageView>(id)
    Glide.with(imageView.context).load(url).into(imageView)
    return this
}
