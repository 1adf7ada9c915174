/*
 * Holds a category code and the accept state to send for it. The settings screen builds one per
 * category and posts the whole list to the backend; setters allow both values to be changed after
 * construction.
 */
package com.peldano.fragment.drawerfragments;

public class PushNotificationDataSendModel {
    private String notification_category_code;
    private Boolean accept_notifications;

    public PushNotificationDataSendModel(String code, Boolean accept) {
        notification_category_code = code;
        accept_notifications = accept;
    }

    public String getCategoryCode() {
        return notification_category_code;
    }
    public void setCategoryCode(String code) {
        this.notification_category_code = code;
    }
    public Boolean getNotificationState() {
        return accept_notifications;
    }
    public void setNotificationState(Boolean state) {
        this.accept_notifications = state;
    }
}
