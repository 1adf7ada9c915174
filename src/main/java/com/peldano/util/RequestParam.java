/*
 * Holds the key names for request parameters as string constants; interface fields are implicitly
 * public, static and final, so any class can read them as RequestParam.NAME without implementing
 * the interface.
 */
package com.peldano.util;

public interface RequestParam {

    /**
     * The two school keys differ only by the underscore, and as separate strings a lookup by one
     * never matches the other.
     */
    String REQUEST_PARAM_SCHOOL_ID = "school_id";
    String REQUEST_PARAM_SCHOOLID = "schoolid";
    String REQUEST_PARAM_SUBJECT = "subject";
    String REQUEST_PARAM_MESSAGE = "message";
    String ACCEPT_NOTIFICATIONS = "accept_notifications";
    String NOTIFICATION_CATEGORY_CODE  = "notification_category_code";
    String NOTIFICATION_CATEGORY_NAME = "notification_category_name";
    String OPTOUT_YESNO = "can_opt_out_yesno";
    String REQUEST_PARAM_NAME = "name";
    String REQUEST_PARAM_ID = "id";
    String REQUEST_PARAM_FILE = "file";
    String REQUEST_PARAM_EMAIL = "email";
    String REQUEST_PARAM_COMMENTS = "comments";
    String REQUEST_PARAM_DEVICE_TOKEN = "devicetoken";
    String REQUEST_PARAM_APP_VERSION = "appversion";
    String REQUEST_PARAM_APP_NAME = "appname";
    String REQUEST_PARAM_VERSION = "version";
    String REQUEST_PARAM_TYPE = "type";
    String REQUEST_PARAM_DEVICE = "device";
    String REQUEST_PARAM_APP_PLATFORM = "appplatform";
    String REQUEST_PARAM_DEVICE_NAME = "devicename";
    String REQUEST_PARAM_DEVICE_VERSION = "deviceversion";
    String REQUEST_PARAM_DEVICE_MODEL ="devicemodel";


}
