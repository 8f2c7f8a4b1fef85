/*
 * Carries one role and server report: a caller gets an empty instance from create(), fills it
 * through setters that each return the same object so calls chain, and reads it back through the
 * getters. dataType picks the report kind from the REPORT_ codes declared below, and ext holds
 * extra key-value pairs. Nothing is validated or required, so any field may stay unset, and only
 * uniqueID starts non-null.
 */
package com.prisara.union.entity;

import java.util.Map;

/**
 * Instances are mutable and each setter changes the object in place, so every holder of a
 * reference sees later setter calls; no field is final and nothing is synchronized.
 */
public class ITXDataEntity {
    /**
     * 创建角色上报
     */
    public static final int REPORT_CREATE_ROLE = 1;
    /**
     * 更新角色上报
     */
    public static final int REPORT_UPDATE_ROLE = 2;
    /**
     * 进入游戏上报
     */
    public static final int REPORT_ENTER_GAME = 3;
    /**
     * 选择服务器上报
     */
    public static final int REPORT_CHOOSE_SERVER = 4;
    /**
     * 特殊事件上报
     */
    public static final int REPORT_SPECIAL_EVENT = 9;
    /**
     * 闪屏开始
     */
    public static final int REPORT_SPLASH_START = 11;
    /**
     * 闪屏结束
     */
    public static final int REPORT_SPLASH_FINISH = 12;
    /**
     * 加载开始
     */
    public static final int REPORT_LOADING_START = 13;
    /**
     * 加载结束
     */
    public static final int REPORT_LOADING_FINISH = 14;
    /**
     * 登录界面
     */
    public static final int REPORT_LOGIN_PAGE = 15;

    /**
     * 角色名称
     */
    private  String roleName;

    /**
     * 角色ID
     */
    private  String roleId;
    /**
     * 角色级别
     */
    private  String roleLevel;
    /**
     * 服务器ID
     */
    private  String serverId;
    /**
     * 服务器名称
     */
    private  String serverName;

    /**
     * 原始服id
     */
    private  String originSrverId;
    /**
     * 原始服名称
     */
    private  String originServerName;
    /**
     * 原始区id
     */
    private  String serverZoneId;
    /**
     * 服务器全局id
     */
    private  String serverUniqueId;
    /**
     * 角色全局id
     */
    private  String roleUniqueId;

    /**
     * Stays null until setServerRegion runs; toString leaves it out, so it never shows in that
     * output.
     */
    private String serverRegion;

    /**
     * The only field with a non-null default: an instance whose setUniqueID is never called
     * returns an empty string from getUniqueID, while the other String getters return null.
     */
    private String uniqueID = "";

    /**
     * 类型
     */
    private int dataType;

    /**
     * 扩展字段
     */
    private Map<String,Object> ext;

    /**
     * Private so instances come only from create(); dataType therefore starts at 0, which matches
     * none of the REPORT_ codes (1 to 4, 9, 11 to 15) until setDataType is called.
     */
    private ITXDataEntity() {
    }

    public String getUniqueID() {
        return uniqueID;
    }

    /**
     * Assigns without checks and returns this, as every setter here does, so calls chain, e.g.
     * create().setUniqueID(id).setDataType(REPORT_ENTER_GAME); passing null replaces the empty
     * default.
     */
    public ITXDataEntity setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
        return this;
    }

    /**
     * Each call builds a new, independent instance; nothing is cached or reused.
     */
    public static ITXDataEntity create(){
        return  new ITXDataEntity();
    }


    public String getRoleName() {
        return roleName;
    }

    public String getServerRegion() {
        return serverRegion;
    }

    public ITXDataEntity setServerRegion(String serverRegion) {
        this.serverRegion = serverRegion;
        return this;
    }

    public ITXDataEntity setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public ITXDataEntity setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public ITXDataEntity setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getOriginSrverId() {
        return originSrverId;
    }

    public ITXDataEntity setOriginSrverId(String originSrverId) {
        this.originSrverId = originSrverId;
        return this;
    }

    public String getOriginServerName() {
        return originServerName;
    }

    public ITXDataEntity setOriginServerName(String originServerName) {
        this.originServerName = originServerName;
        return this;
    }

    public String getServerZoneId() {
        return serverZoneId;
    }

    public ITXDataEntity setServerZoneId(String serverZoneId) {
        this.serverZoneId = serverZoneId;
        return this;
    }

    public String getServerUniqueId() {
        return serverUniqueId;
    }

    public ITXDataEntity setServerUniqueId(String serverUniqueId) {
        this.serverUniqueId = serverUniqueId;
        return this;
    }

    public String getRoleUniqueId() {
        return roleUniqueId;
    }

    public ITXDataEntity setRoleUniqueId(String roleUniqueId) {
        this.roleUniqueId = roleUniqueId;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public ITXDataEntity setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public ITXDataEntity setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Stores any int, with no check against the REPORT_ constants.
     */
    public ITXDataEntity setDataType(int dataType) {
        this.dataType = dataType;
        return this;
    }

    public Map<String, Object> getExt() {
        return ext;
    }

    /**
     * Keeps the caller's map itself rather than a copy, so later changes to that map show through
     * getExt; null is accepted.
     */
    public ITXDataEntity setExt(Map<String, Object> ext) {
        this.ext = ext;
        return this;
    }

    /**
     * Prints fields in declaration order except serverRegion; unset Strings appear as 'null' and
     * ext uses the map's own toString.
     */
    @Override
    public String toString() {
        return "ITXDataEntity{" +
                "roleName='" + roleName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", originSrverId='" + originSrverId + '\'' +
                ", originServerName='" + originServerName + '\'' +
                ", serverZoneId='" + serverZoneId + '\'' +
                ", serverUniqueId='" + serverUniqueId + '\'' +
                ", roleUniqueId='" + roleUniqueId + '\'' +
                ", uniqueID='" + uniqueID + '\'' +
                ", dataType=" + dataType +
                ", ext=" + ext +
                '}';
    }
}
