package net.idik.core.base.rx

/**
 * Support fragment that is a lifecycle provider for rxlifecycle's bindToLifecycle.
 */
abstract class RxFragment : com.trello.rxlifecycle2.components.support.RxFragment()
