package com.velneto.search.common.api

import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Ends the stream when the activity is destroyed and delivers its items on the main thread.
 */
fun <T> Observable<T>.attach(activity: RxAppCompatActivity): Observable<T> =
    compose(activity.bindUntilEvent<T>(ActivityEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
