/*
 * Broadcasts posted objects through one shared PublishSubject; observe filters by class, and late
 * subscribers miss earlier events.
 */
package com.zalrazo.evenbus;

import rx.Observable;
import rx.subjects.PublishSubject;

public class AndroidEventBus {

    private final PublishSubject<Object> subject = PublishSubject.create();

    public <E> void post(E event) {
        subject.onNext(event);
    }

    public <E> Observable<E> observe(Class<E> eventClass) {
        return subject.ofType(eventClass);
    }
}
