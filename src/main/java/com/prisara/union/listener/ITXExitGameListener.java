/*
 * Callback that a channel's exit(listener) reports its result to.
 */
package com.prisara.union.listener;

public interface ITXExitGameListener {
    void onExitFinish(Object result);
}
