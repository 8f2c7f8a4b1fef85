/*
 * Holds the endpoint strings used by ChannelHttpAction. Some are DOMAIN plus a path, while others
 * are bare paths beginning with "/", which BGHttp.post receives as they stand. URL_NOTIFY carries
 * its query parameters in the string and is only the fallback when the init model gives no notify
 * URL.
 */
package com.prisara.union.channel.http;

public class ChannelUrl {
    /**
     * Ends with "/", so the paths appended to it start without one.
     */
    public static final String DOMAIN = "https://sdk.service.example/";

    /**
     * 绑定邮箱
     */
    public static final String URL_BIND_EMAIL = DOMAIN + "v2/user/bindEmail";
    /**
     * 忘记密码
     */
    public static final String URL_FORGET_PWD = DOMAIN + "v2/user/forgetEmailPassword";

    /**
     * 下单
     */
    public static final String URL_SAVE_PARAMS = DOMAIN + "v2/info/custom";
    /**
     * 获取在线商品ID
     */
    public static final String URL_LIST_PRODUCTS = DOMAIN + "v2/payment/listProductInfo";
    /**
     * 上传图片
     */
    public static final String URL_UPLOAD_IMG = DOMAIN + "v2/util/uploadImg";

    /**
     * 查询绑定信息
     */
    public static final String URL_QUERY_USER_INFO = DOMAIN + "v2/user/getInfo";

    /**
     * 上报事件类
     */
    public static final String URL_REPORT_FEEDBACK = "/v2/report/userFeedback";
    /**
     * A bare path with no DOMAIN prefix, used by purchaseReport.
     */
    public static final String URL_REPORT_PURCHASE_EVENT = "/v2/report/payOrderReport";


    /**
     * Used by getPaySign only when the init model's notify URL is empty.
     */
    public static final String URL_NOTIFY = DOMAIN + "v2/payment/backendNotify?tx_notify_name=google&tx_notify_way=32";

    /**
     * 上报数据
     */
    public static final String URL_REPORT_OS_FACE_RECHARGE = "/v2/popup/faceRecharge";

    /**
     * Used by osEventReport, which sends only while a BGSession login exists.
     */
    public static final String URL_REPORT_OS_EVENT = "/v2/report/osEventReport";

    /**
     * Target of reportActionLog, which may send without tx_id and token.
     */
    public static final String URL_REPORT_ACTION = "/v2/report/actionLog";

    /**
     * Target of reportAFState, whose response is ignored.
     */
    public static final String URL_REPORT_LOG = "/v2/report/log";
}
