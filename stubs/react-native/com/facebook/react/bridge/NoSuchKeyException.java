// Stand-in for React Native's NoSuchKeyException: a ReadableMap read of an absent key.
package com.facebook.react.bridge;

/**
 * Extends RuntimeException directly, whereas React Native's NoSuchKeyException extends
 * JSApplicationCausedNativeException.
 */
public class NoSuchKeyException extends RuntimeException {
    public NoSuchKeyException(String msg) {
        super(msg);
    }
}
