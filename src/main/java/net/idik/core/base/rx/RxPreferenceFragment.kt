package net.idik.core.base.rx

/**
 * Platform preference fragment that is a lifecycle provider for rxlifecycle's bindToLifecycle.
 */
abstract class RxPreferenceFragment : com.trello.rxlifecycle2.components.RxPreferenceFragment()
