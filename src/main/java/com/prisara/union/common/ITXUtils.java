/*
 * Converts a base SDK login into the union login entity and stores it in ITXSession as the current
 * login.
 */
package com.prisara.union.common;

import com.bg.sdk.login.BGLoginInfo;
import com.prisara.union.entity.ITXLoginEntity;

import java.util.HashMap;
import java.util.Map;

public class ITXUtils {

    /**
     * Builds the login result the game gets and keeps it as the current login.
     */
    public static ITXLoginEntity entityExchange(BGLoginInfo info) {
        // A new map is filled from the login's ext. A null ext therefore gives an empty map, and
        // the entity's ext is never null when built here.
        Map<String, Object> ext = new HashMap<>();
        if (info.getExt() != null) {
            ext.putAll(info.getExt());
        }
        ITXLoginEntity entity = new ITXLoginEntity(info.getUserId(), info.getAccount(), info.getAuthorizeCode(),
                info.getAdPositionId(), info.getPackageId(), ext);
        ITXSession.setLoginEntity(entity);
        return entity;
    }
}
