/*
 * Stand-in for the licence checker's callback interface (com.google.android.a.a.m), written for
 * this project. Its implementers use one of two forms: allow/dontAllow/applicationError(int), or
 * a() (allowed), a(int) (not allowed, with the reason) and b(int) (application error). The checker
 * calls the first form; each of its defaults forwards to the matching method of the second form,
 * so an answer reaches an implementer whichever form it implements.
 */
package com.google.android.a.a;

public interface m {

    default void allow(int reason) {
        a();
    }

    default void dontAllow(int reason) {
        a(reason);
    }

    default void applicationError(int errorCode) {
        b(errorCode);
    }

    /** Allowed, for implementers of the short form. */
    default void a() {
    }

    /** Not allowed, with the reason, for implementers of the short form. */
    default void a(int reason) {
    }

    /** Application error, for implementers of the short form. */
    default void b(int errorCode) {
    }
}
