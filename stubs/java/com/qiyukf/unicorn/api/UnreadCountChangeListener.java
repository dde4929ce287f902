// Stand-in for the customer-service SDK's unread-count observer (com.qiyukf.unicorn.api), which no
// registry serves: only the member that the app calls.
package com.qiyukf.unicorn.api;

public interface UnreadCountChangeListener {
    void onUnreadCountChange(int count);
}
