// Stand-in for the customer-service SDK's entry class (com.qiyukf.unicorn.api.Unicorn), which no
// registry serves: a plain replacement with no service behind it. It keeps the unread-count observers
// and the user that the app sets; there is never an unread message.
package com.qiyukf.unicorn.api;

import java.util.ArrayList;
import java.util.List;

public class Unicorn {
    private static final List<UnreadCountChangeListener> listeners = new ArrayList<UnreadCountChangeListener>();
    private static Object userInfo;

    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        if (add) {
            listeners.add(listener);
        } else {
            listeners.remove(listener);
        }
    }

    /** null logs the user out of the service. */
    public static boolean setUserInfo(Object info) {
        userInfo = info;
        return true;
    }
}
