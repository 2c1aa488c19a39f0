/*
 * Receives a location lookup's outcome and an end notice.
 */
package com.velnovex.view;

interface LocationCallback<T> {
    void onFinish();

    void onResult(boolean error, T result);
}
