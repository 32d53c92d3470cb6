package net.idik.core.base.annotation

/**
 * A touch outside any EditText of the screen hides the soft keyboard.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class AutoHideKeyboard
