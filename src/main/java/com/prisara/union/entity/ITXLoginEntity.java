/*
 * Plain holder for one login that the game receives. All six fields are fixed at construction and
 * only have getters.
 */
package com.prisara.union.entity;

import java.util.Map;

/**
 * Login result given to the game.
 */
public class ITXLoginEntity {

    private String userId;
    private String account;
    private String authorizeCode;
    private String adPositionId;
    private String packageId;
    private Map<String, Object> ext;

    /**
     * The ext map is stored as given. Changes made through getExt change the entity's own map.
     */
    public ITXLoginEntity(String userId, String account, String authorizeCode, String adPositionId, String packageId, Map<String, Object> ext) {
        this.userId = userId;
        this.account = account;
        this.authorizeCode = authorizeCode;
        this.adPositionId = adPositionId;
        this.packageId = packageId;
        this.ext = ext;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public String getAdPositionId() {
        return adPositionId;
    }

    public String getPackageId() {
        return packageId;
    }

    public Map<String, Object> getExt() {
        return ext;
    }

    @Override
    public String toString() {
        // Lists all six fields, with ext printed through its own toString.
        return "ITXLoginEntity{" +
                "userId='" + userId + '\'' +
                ", account='" + account + '\'' +
                ", authorizeCode='" + authorizeCode + '\'' +
                ", adPositionId='" + adPositionId + '\'' +
                ", packageId='" + packageId + '\'' +
                ", ext=" + ext +
                '}';
    }
}
