package com.ge.monogram.callback;

/**
 * Generic callback interface for boolean results.
 */
public interface BooleanCallback {
    /**
     * Receives the boolean outcome of an operation started elsewhere.
     */
    void onResult(boolean result);
}
