/*
 * Receives the base SDK's init result, passed through unchanged by mainInit.
 */
package com.prisara.union.listener;

public interface ITXInitListener {
    void onInitFinish(Object result);
}
