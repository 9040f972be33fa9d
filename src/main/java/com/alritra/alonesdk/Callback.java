package com.alritra.alonesdk;

/**
 * Receives the outcome of an asynchronous SDK call: status 0 when the call ran through, 1 when
 * it failed; the response carries the result code, message and data.
 */
public interface Callback<T> {

    /**
     * Status only says whether the call ran; the outcome itself is in the response's result code.
     */
    void call(int status, Response<T> response);
}
