package net.idik.artemis.model.shortcut

/**
 * A key of the editor's assistant bar. state: 2 pinned, 1 enabled, 0 disabled; sortId orders keys
 * within a state.
 */
open class Shortcut(val label: String, var state: Int, var sortId: Int)
