package com.zalrazo.rx;

import com.zalrazo.Dependencies;

import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Schedulers and error handling shared by the Rx chains; errors are logged through the app's
 * logger.
 */
public final class RxUtils {

    private RxUtils() {
    }

    public static Scheduler schedulerIO() {
        return Schedulers.io();
    }

    public static Scheduler schedulerMainThread() {
        return AndroidSchedulers.mainThread();
    }

    public static void logError(Throwable throwable) {
        Dependencies.INSTANCE.getLogger().e("Rx error", throwable);
    }

    /**
     * Gives a ready onError handler that sends the error to the app's log.
     */
    public static Action1<Throwable> logErrorAction() {
        return RxUtils::logError;
    }

    /**
     * Safe to call with a null or already finished subscription.
     */
    public static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * For chains run only for their side effects: values are dropped and errors logged.
     */
    public static <T> Subscriber<T> emptySubscriber() {
        // A new instance is created on every call, because an RxJava 1 Subscriber stays
        // unsubscribed once its chain ends and cannot be reused.
        return new Subscriber<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Errors still reach the log, even though values are ignored.
                logError(e);
            }

            @Override
            public void onNext(T t) {
            }
        };
    }
}
