/*
 * Told by a channel's login of success with the entity, or of failure with a message.
 */
package com.prisara.union.listener;

import com.prisara.union.entity.ITXLoginEntity;

public interface ITXLoginListener {
    void loginSuccess(ITXLoginEntity entity);

    void loginFail(String msg);
}
