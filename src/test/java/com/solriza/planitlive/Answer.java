/*
 * Records a Flutter call's answer so tests can check both what Dart would receive and how many
 * times the call was answered.
 */
package com.solriza.planitlive;

import io.flutter.plugin.common.MethodChannel;

/** A method call's answer as Dart sees it; notImplemented reads as the error "notImplemented". */
final class Answer implements MethodChannel.Result {
    volatile Object value;
    volatile String error;
    volatile String message;
    /** How many times the call was answered; written last, so a reader on another thread sees the rest. */
    volatile int count;

    boolean answered() {
        return count > 0;
    }

    @Override public void success(Object result) { value = result; count++; }
    @Override public void error(String code, String msg, Object details) { error = code; message = msg; count++; }
    /**
     * The message is left as it was, so it keeps any earlier value.
     */
    @Override public void notImplemented() { error = "notImplemented"; count++; }
}
