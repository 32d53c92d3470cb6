package net.idik.artemis.model.shortcut

import android.support.annotation.DrawableRes

/**
 * A shortcut shown as an icon instead of its label.
 */
class IconShortcut(label: String, @DrawableRes val iconRes: Int, state: Int, sortId: Int) : Shortcut(label, state, sortId)
