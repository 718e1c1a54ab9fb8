/*
 * Builds every API endpoint by appending a fixed call name to Init.API_PATH. The strings are
 * computed once, when the class is first initialised, so a later change to Init.API_PATH does not
 * reach them.
 */
package com.quarovan;

/**
 * The server's API URLs: each is the path for all API calls that Init receives ("main_api"),
 * followed by the call's name, so this class must be first used after Init's reply.
 */
public class APIConstant {
    /**
     * No separator is added here, so Init.API_PATH must already end with one. For example, a path
     * ending in a slash gives that path followed directly by login.
     */
    public static final String API_LOGIN = Init.API_PATH + "login";
    public static final String API_SHARE_MESSAGE = Init.API_PATH + "shareMessage";
    public static final String API_CONVERTER = Init.API_PATH + "converter";
    public static final String API_EXCHANGE = Init.API_PATH + "exchange";
    public static final String API_TRANSFER_REQUEST = Init.API_PATH + "transferRequest";
    public static final String API_TRANSFER_HISTORY = Init.API_PATH + "transferHistory";
    public static final String API_PAYTM_CHARGES = Init.API_PATH + "paytmCharges";
    public static final String API_PAYTM_NOTIFICATION = Init.API_PATH + "paytmNotification";
    public static final String API_PAYTM_REQUEST = Init.API_PATH + "paytmRequest";
    public static final String API_PAYTM_HISTORY = Init.API_PATH + "paytmHistory";
    public static final String API_GET_SCREENSHOT = Init.API_PATH + "getScreenshot";
    public static final String API_UPLOAD_SCREENSHOT = Init.API_PATH + "uploadScreenshot";
    public static final String API_TASK = Init.API_PATH + "task";
    public static final String API_IMPRESSION = Init.API_PATH + "impression";
    public static final String API_SUPPORT = Init.API_PATH + "support";
}
