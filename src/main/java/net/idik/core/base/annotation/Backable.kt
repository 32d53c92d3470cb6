package net.idik.core.base.annotation

/**
 * A screen that closes back to its caller: it gets the up button and the open/close transitions.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Backable
