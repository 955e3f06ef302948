package com.ll.fishreader;

import a.a.ab;
import a.a.f.r;
import a.a.n.e_2;

public class RxBus {

    /**
     * Pairs a code with a payload. Only post(int, Object) wraps in an Event.
     */
    class Event {
        public Event(int code, Object body) {
            this.code = code;
            this.body = body;
        }

        int code;
        Object body;
    }

    /**
     * Double-checked locking in getInstance relies on this field being volatile.
     */
    private static volatile RxBus instance;
    private final e_2<Object> subject = e_2.P();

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

    public <T> ab<T> observe(final int code, final Class<T> eventType) {
        return subject.b(Event.class).c((r<Event>) event -> matches(code, eventType, event))
                .v(event -> (T) getEventBody(event));
    }

    private static Object getEventBody(Event event) throws Exception {
        return event.body;
    }

    /**
     * Both the code and the body type must match. A null body never matches, because
     * isInstance(null) is false.
     */
    private static boolean matches(int code, Class eventType, Event event) throws Exception {
        return event.code == code && eventType.isInstance(event.body);
    }

    public <T> ab<T> observeType(Class<T> eventType) {
        return subject.b(eventType);
    }

    public void post(int code, Object obj) {
        Event event = new Event(code, obj);
        subject.a_(event);
    }

    /**
     * Sends the object without an Event wrapper, so it carries no code.
     */
    public void post(Object obj) {
        subject.a_(obj);
    }

    public ab asObservable() {
        return subject;
    }
}
