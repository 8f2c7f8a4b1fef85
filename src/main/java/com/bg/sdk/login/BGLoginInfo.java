/*
 * Holds the user data returned by the login request, filled by Gson. @SerializedName maps the
 * server keys tx_id, token and is_first_login to the Java names. account, ext, adPositionId and
 * packageId keep their own names. adPositionId and packageId also have setters, so they can be set
 * after parsing.
 */
package com.bg.sdk.login;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录接口返回的用户信息
 */
public class BGLoginInfo {
    @SerializedName("tx_id")
    private String userId;
    @SerializedName("token")
    private String authorizeCode;
    private String account;
    @SerializedName("is_first_login")
    private int firstLogin;
    /**
     * Starts as an empty map, so an instance built with the constructor never returns null here.
     */
    private Map<String, Object> ext = new HashMap<>();
    private String adPositionId;
    private String packageId;

    public String getUserId() {
        return userId;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public String getAccount() {
        return account;
    }

    public boolean isFirstLogin() {
        return firstLogin == 1;
    }

    public Map<String, Object> getExt() {
        return ext;
    }

    public String getAdPositionId() {
        return adPositionId;
    }

    public void setAdPositionId(String adPositionId) {
        this.adPositionId = adPositionId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
}
