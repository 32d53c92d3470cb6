package net.idik.utils.extensions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

fun <T> Observable<T>.subscribeOnIo(): Observable<T> = subscribeOn(Schedulers.io())

fun <T> Observable<T>.ui(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

/**
 * Subscribes with the given onNext; errors are printed.
 */
fun <T> Observable<T>.subscribeNext(onNext: (T) -> Unit): Disposable = subscribe(onNext, Throwable::printStackTrace)
