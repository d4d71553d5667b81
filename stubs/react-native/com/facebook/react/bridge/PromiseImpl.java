// Stand-in for React Native's PromiseImpl: records its one settlement (a second one is ignored, as in React Native).
package com.facebook.react.bridge;

import java.util.function.Consumer;

public class PromiseImpl implements Promise {
    private final Consumer<PromiseImpl> onSettled;
    private boolean settled;
    private boolean resolved;
    private Object value;
    private String code;
    private String message;

    public PromiseImpl(Consumer<PromiseImpl> onSettled) {
        this.onSettled = onSettled;
    }

    @Override
    public void resolve(Object value) {
        if (settled) return;
        this.resolved = true;
        this.value = value;
        settle();
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, throwable == null ? null : throwable.getMessage(), throwable);
    }

    @Override
    public void reject(Throwable throwable) {
        reject("EUNSPECIFIED", throwable);
    }

    /**
     * The throwable is ignored in this stub, unlike React Native, which sends its stack trace to
     * JS with the error.
     */
    @Override
    public void reject(String code, String message, Throwable throwable) {
        if (settled) return;
        this.code = code == null ? "EUNSPECIFIED" : code;
        this.message = message == null ? "Error not specified." : message;
        settle();
    }

    private void settle() {
        settled = true;
        if (onSettled != null) onSettled.accept(this);
    }

    public boolean isSettled() {
        return settled;
    }

    public boolean isResolved() {
        return resolved;
    }

    public Object getValue() {
        return value;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
