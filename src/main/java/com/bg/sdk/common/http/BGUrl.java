/*
 * Holds the host bases and the API paths that the request code joins together. The host and page
 * fields are non-final statics, so they can be set at runtime, while the endpoints are constant
 * paths. checkUrlDomain sends paths containing "report" to DOMAIN_REPORT, those containing
 * "marketing" to DOMAIN_MKAPI, and all others to DOMIN, or to DOMAIN_BACKUP while the switch flag
 * is set. Mini-game page URLs are methods built from BG_URL_H5.
 */
package com.bg.sdk.common.http;

public class BGUrl {
    //上线域名
    public static String DOMIN = "";
    //备份域名
    public static String DOMAIN_BACKUP = "";
    // 数据上报域名
    public static String DOMAIN_REPORT = "";
    // 营销域名
    public static String DOMAIN_MKAPI = "";
    // 替换域名
    public static String REPLACE_DOMIN = "";
    // h5 地址
    public static String BG_URL_H5 = "";
    // 沙箱h5地址
    public static String BG_URL_TEST_H5 = "";
    /**
     * Like the domain fields above these are non-final, so their values can be changed at runtime.
     */
    public static String BG_URL_SOCKET = "";
    public static String URL_ADDICTION = "";
    public static String URL_USER_AGREEMENT = "";
    //初始化
    public static final String BG_URL_INIT = "/v2/init/init";
    //登录
    public static final String BG_URL_LOGIN = "/v2/user/login";
    //登出
    public static final String BG_URL_LOGIN_OUT = "/v2/user/loginOut";
    //快速账户
    public static final String BG_URL_FAST_ACCOUNT = "/v2/user/fastAccount";
    //手机号登录
    public static final String BG_URL_PHONE_LOGIN = "/v2/user/phone";
    //绑定账户
    public static final String BG_URL_BINDING = "/v2/user/bindAccount";
    //获取用户信息
    public static final String BG_URL_QUERY_USER_INFO = "/v2/user/getInfo";
    //发送验证码
    public static final String BG_URL_SEND_CODE = "/v2/verify/send";
    //实名认证
    public static final String BG_URL_AUTHENTICATION = "/v2/user/saveRealNameInfo";
    // 检查防沉迷
    public static final String BG_URL_CHECK_AI = "/v2/user/checkAntiIndulgence";
    // H5用户协议
    public static final String BG_URL_USER_AGREEMENT = "/v2/h5/protocol";
    //在线时长上报
    public static final String BG_URL_ONLINE_TIME = "/v2/report/onlineTime";
    //启动
    public static final String BG_URL_START = "/v2/device/start";
    // 热更新
    public static final String BG_URL_HOT_FIX = "/v2/util/hotUpdate";
    //关闭账号
    public static final String BG_URL_CLOSE_ACCOUNT = "/v2/user/cancel";
    //签名
    public static final String BG_URL_MSA_CERT = "/v2/info/getPackageCert";
    //广告位配置
    public static final String AD_URL_CONFIG = "/v2/info/adpop";
    //红包
    public static final String BG_URL_RED_INFO = "/v2/redEnvelope/getRedPacketInfo";
    // 福利领取
    public static final String BG_URL_WELFARE_INFO = "/marketingApi/sdk/welfareInfo";
    /**
     * Contains "marketing", so checkUrlDomain sends it to DOMAIN_MKAPI like the welfare path
     * above.
     */
    public static final String BG_URL_WELFARE_INFO1 = "/marketingApi/sdk/appWelfareInfo";
    /**
     * Both paths contain "marketing" and so resolve against DOMAIN_MKAPI, not DOMIN.
     */
    public static final String BG_URL_WELFARE_COMPLETE = "/marketingApi/sdk/welfareGetTask";
    public static final String BG_URL_WELFARE_WITHDRAW = "/marketingApi/sdk/welfareWithdraw";
    /**
     * 小游戏
     */
    //开关
    public static final String BG_URL_AD_SWITCH = "/v2/casualGame/switch";
    //抽奖开关
    public static final String BG_URL_AD_LOTTERY_SWITCH = "/v2/casualGame/lotterySwitch";
    // 获取用户广告使用信息
    public static final String BG_URL_AD_USER_INFO = "/v2/casualGame/getInfo";
    //转盘、积分、兑换券、商城
    public static String BG_URL_AD_TURBTABLE() { return BG_URL_H5 + "/v2/dialog/turntable"; }
    /**
     * Like the turntable method, this reads BG_URL_H5 on every call, so a base set after class
     * loading is still used, which a constant could not do.
     */
    public static String BG_URL_AD_INTEGRAL() { return BG_URL_H5 + "/v2/dialog/integral"; }
    public static String BG_URL_AD_COUPON() { return BG_URL_H5 + "/v2/dialog/videoCoupon"; }
    public static String BG_URL_AD_SHOP() { return BG_URL_H5 + "/v2/dialog/integralMall"; }
    //悬浮图标资源
    public static final String BG_URL_MINI_FLOAT_ICON = "/v2/casualGame/getResource";
    //快捷教程
    public static final String BG_URL_SHORTCUT = "/v2/util/quickApp";
    //小游戏
    public static final String BG_URL_MINI_GAME = "/v2/util/miniGame";
    //实名制开关
    public static final String BG_URL_REALNAME = "/v2/util/realNameSwitch";
    // 进入游戏
    @Deprecated
    public static final String BG_URL_ENTER_GAME = "/v2/report/roleEnterGame";
    /**
     * Deprecated like the entry above, but still a "report" path, so it resolves against
     * DOMAIN_REPORT if used.
     */
    @Deprecated
    public static final String BG_URL_ROLE_UPGRADE = "/v2/report/roleUpgrade";
    //角色创建
    @Deprecated
    public static final String BG_URL_ROLE_CREATE = "/v2/report/roleCreate";
    // 角色累计在线
    public static final String BG_URL_ROLE_ONLINE_TIME = "/v2/report/roleOnlineTime";
    //快速数据
    public static final String BG_URL_QUICK_DATA = "/v2/report/quickData";
    //检查版本
    public static final String BG_URL_CHECK_VERSION = "/v2/util/checkVersion";
    // 渠道信息上报
    public static final String BG_URL_REPORT_CH = "/v2/report/channelLog";
    // 行为日志上报
    public static final String BG_URL_REPORT_ACTION = "/v2/report/actionLog";
    // 数据上报配置
    public static final String BG_URL_REPORT_CONFIG = "/v2/report/config";
    // 数据上报开关
    public static final String BG_URL_REPORT_SWITCH = "/v2/report/eventSwitch";
    ///日志错误上传接口
    public static final String BG_URL_LOG = "/v2/report/log";
    //查询订单状态
    public static final String BG_URL_ORDER_STATUS = "/v2/payment/checkOrderStatus";
    // 渠道广告配置信息
    public static final String BG_URL_REPORT_CHANNEL_AD_INFO = "/v2/report/channelAdInfo";
    // 强制更新
    public static final String BG_URL_FORCE_UPDATE = "/v2/popup/forceUpgrade";
    /**
     * Contains neither "report" nor "marketing", so it resolves against DOMIN, or DOMAIN_BACKUP
     * after a domain switch.
     */
    public static final String BG_URL_PAY_SWH = "/v2/payment/swh";
    // 卡券查询 接口
    public static final String BG_URL_PAY_CARD = "/v2/payment/payChooseInfo";
    // 下单
    public static final String BG_URL_PAY_ORDER = "/v2/payment/createOrder";
    // 用户反馈接口
    public static final String BG_URL_USER_FEEDBACK = "/v2/report/userFeedback";
}
