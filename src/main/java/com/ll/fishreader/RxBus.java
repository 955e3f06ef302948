/*
 * Process-wide event bus built on one PublishSubject, so subscribers see only events posted after
 * they subscribe. post(code, obj) wraps the payload in an Event, and observe(code, type) keeps
 * only Events whose code and payload type match, then unwraps them. post(obj) and observeType
 * carry raw objects without a code.
 */
package com.ll.fishreader;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

public class RxBus {

    class Event {
        public Event(int code, Object body) {
            this.code = code;
            this.body = body;
        }

        int code;
        Object body;
    }

    /**
     * volatile makes the double-checked locking in getInstance hand out a fully constructed
     * instance.
     */
    private static volatile RxBus instance;
    private final PublishSubject<Object> subject = PublishSubject.create();

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public <T> Observable<T> observe(final int code, final Class<T> eventType) {
        // Objects posted without a code are never matched here, and an Event whose body is null
        // fails isInstance, so it is dropped.
        return subject.ofType(Event.class).filter((Predicate<Event>) event -> matches(code, eventType, event))
                .map(event -> (T) getEventBody(event));
    }

    private static Object getEventBody(Event event) throws Exception {
        return event.body;
    }

    private static boolean matches(int code, Class eventType, Event event) throws Exception {
        return event.code == code && eventType.isInstance(event.body);
    }

    public <T> Observable<T> observeType(Class<T> eventType) {
        return subject.ofType(eventType);
    }

    public void post(int code, Object obj) {
        Event event = new Event(code, obj);
        subject.onNext(event);
    }

    public void post(Object obj) {
        subject.onNext(obj);
    }

    public Observable asObservable() {
        return subject;
    }
}
