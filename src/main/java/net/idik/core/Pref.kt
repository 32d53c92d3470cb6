package net.idik.core

import com.marcinmoskala.kotlinpreferences.PreferenceHolder
import net.idik.artemis.model.shortcut.Shortcut

object Pref : PreferenceHolder() {
    /**
     * Reads 0 until a value has been stored.
     */
    var launchTime: Int by bindToPreferenceField(0)

    /**
     * The editor's text size, in sp.
     */
    var editorTextSize: Float by bindToPreferenceField(12f)

    /**
     * The editor's left and right margin, in dp.
     */
    var editorMarginHorizontal: Float by bindToPreferenceField(4f)

    /**
     * The saved states and order of the assistant's shortcuts; empty until first saved.
     */
    var shortcuts: List<Shortcut> by bindToPreferenceField(emptyList())
}
