/*
 * Same class-filtered RxJava bus, except that post drops events while nobody subscribes, so
 * nothing is queued for later.
 */
package com.zalrazo.evenbus;

import rx.Observable;
import rx.subjects.PublishSubject;

public class SensorEventBus {

    private final PublishSubject<Object> subject = PublishSubject.create();

    public <E> void post(E event) {
        if(subject.hasObservers()) subject.onNext(event);
    }

    public <E> Observable<E> observe(Class<E> eventClass) {
        return subject.ofType(eventClass);
    }
}
