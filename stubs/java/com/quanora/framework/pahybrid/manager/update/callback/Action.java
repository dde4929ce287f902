// Stand-in for the loan SDK's callback (vendor code, not served): the one member the app implements.
package com.quanora.framework.pahybrid.manager.update.callback;

public interface Action {
    void doAction(int code, String msg, Object obj);
}
