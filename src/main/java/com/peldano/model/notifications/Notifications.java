package com.peldano.model.notifications;

import java.io.Serializable;
import java.util.List;

/**
 * The school's notifications; Serializable so they can be cached.
 */
public class Notifications implements Serializable {

    /**
     * No serialVersionUID is declared, so changing the fields makes the disk-cached copy
     * unreadable.
     */
    public List<Notification> notifications;
}
