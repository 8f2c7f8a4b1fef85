/*
 * Carries one payment order: a caller gets an instance from create(), fills it through setters
 * that each return the same object so calls chain, and reads it back through the getters. Unlike
 * the report entity, most String fields start as empty strings and currency starts as "CNY", so an
 * order built with few setters still yields non-null values for those fields. Six of the fields
 * declared after productId start null; payFrom does not. No setter validates its argument.
 */
package com.prisara.union.entity;

/**
 * Mutable like ITXDataEntity: setters change the object in place and no field is final, so a
 * caller keeping a reference sees every later change.
 */
public class ITXOrderEntity {
    /**
     * CP订单号，初始化为空字符串
     */
    private  String tradeNo = "";
    /**
     * 金额
     */
    private  int money;
    /**
     * 角色名称
     */
    private  String roleName = "";
    /**
     * 角色ID
     */
    private  String roleId = "";
    /**
     * 道具名称
     */
    private  String productName = "";
    /**
     * 角色级别
     */
    private  String roleLevel = "";
    /**
     * 服务器ID
     */
    private  String serverId = "";
    /**
     * 服务器名称
     */
    private  String serverName = "";
    /**
     * 通知url，初始化为空字符串
     */
    private  String notifyUrl = "";
    /**
     * 道具值
     */
    private  String productValue = "";
    /**
     * 货币代码,初始化为：“CNY”
     */
    private  String currency = "CNY";
    /**
     * 透传数据
     */
    private  String custom = "";

    /**
     * Starts empty, like each String field above it except currency; the fields below start null
     * except payFrom, which starts empty.
     */
    private  String productId = "";//道具ID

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
     * 支付来源
     */
    private  String payFrom = "";
    /**
     * 服务器的地区（大区）
     */
    private  String serverRegion;

    /**
     * Private so instances come only from create(); a fresh order has money 0 and currency "CNY"
     * from the field initializers.
     */
    private ITXOrderEntity(){}


    /**
     * Returns a new, independent instance on each call; none is cached.
     */
    public static ITXOrderEntity  create(){
        return new ITXOrderEntity();
    }

    public String getCustom() {
        return custom;
    }

    public ITXOrderEntity setCustom(String custom) {
        this.custom = custom;
        return this;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public ITXOrderEntity setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
        return this;
    }

    public int getMoney() {
        return money;
    }

    /**
     * Stores any int as given, zero or negative included, with no range check or unit conversion.
     */
    public ITXOrderEntity setMoney(int money) {
        this.money = money;
        return this;
    }

   public String getProductId() {
        return productId;
    }

    public ITXOrderEntity setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getServerRegion() {
        return serverRegion;
    }

    /**
     * serverRegion is stored and returned but not printed by toString.
     */
    public ITXOrderEntity setServerRegion(String serverRegion) {
        this.serverRegion = serverRegion;
        return this;
    }

    public String getOriginSrverId() {
        return originSrverId;
    }

    /**
     * The field starts null, so getOriginSrverId returns null until this is called, unlike
     * getRoleId, which returns an empty string.
     */
    public ITXOrderEntity setOriginSrverId(String originSrverId) {
        this.originSrverId = originSrverId;
        return this;
    }

    public String getOriginServerName() {
        return originServerName;
    }

    public ITXOrderEntity setOriginServerName(String originServerName) {
        this.originServerName = originServerName;
        return this;
    }

    public String getServerZoneId() {
        return serverZoneId;
    }

    public ITXOrderEntity setServerZoneId(String serverZoneId) {
        this.serverZoneId = serverZoneId;
        return this;
    }

    public String getServerUniqueId() {
        return serverUniqueId;
    }

    public ITXOrderEntity setServerUniqueId(String serverUniqueId) {
        this.serverUniqueId = serverUniqueId;
        return this;
    }

    public String getRoleUniqueId() {
        return roleUniqueId;
    }

    public ITXOrderEntity setRoleUniqueId(String roleUniqueId) {
        this.roleUniqueId = roleUniqueId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public ITXOrderEntity setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public ITXOrderEntity setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public ITXOrderEntity setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Replaces the "CNY" default; null is accepted, after which getCurrency returns null and
     * toString prints currency='null'.
     */
    public ITXOrderEntity setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public ITXOrderEntity setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public ITXOrderEntity setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public ITXOrderEntity setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    /**
     * Stored as given with no URL format check; an unset order returns an empty string.
     */
    public ITXOrderEntity setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public String getProductValue() {
        return productValue;
    }

    public ITXOrderEntity setProductValue(String productValue) {
        this.productValue = productValue;
        return this;
    }

    public String getPayFrom() {
        return payFrom;
    }

    /**
     * payFrom starts as an empty string, unlike the other fields declared after productId, so
     * getPayFrom never returns null unless null is set here.
     */
    public ITXOrderEntity setPayFrom(String payFrom) {
        this.payFrom = payFrom;
        return this;
    }

    /**
     * Prints every field in declaration order except serverRegion, quoting each String; fields
     * that start null print as 'null' inside the quotes, e.g. originSrverId='null' on a fresh
     * order.
     */
    @Override
    public String toString() {
        return "ITXOrderEntity{" +
                "tradeNo='" + tradeNo + '\'' +
                ", money=" + money +
                ", roleName='" + roleName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", productName='" + productName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", productValue='" + productValue + '\'' +
                ", currency='" + currency + '\'' +
                ", custom='" + custom + '\'' +
                ", productId='" + productId + '\'' +
                ", originSrverId='" + originSrverId + '\'' +
                ", originServerName='" + originServerName + '\'' +
                ", serverZoneId='" + serverZoneId + '\'' +
                ", serverUniqueId='" + serverUniqueId + '\'' +
                ", roleUniqueId='" + roleUniqueId + '\'' +
                ", payFrom='" + payFrom + '\'' +
                '}';
    }
}
