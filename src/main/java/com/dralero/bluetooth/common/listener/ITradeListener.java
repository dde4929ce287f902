/*
 * Callbacks for a card-reading session: waiting, cancel, card type, IC or NF insert, swipe
 * success, failure or timeout, then the final response string; errors come through the inherited
 * IErrorListener callbacks.
 */
package com.dralero.bluetooth.common.listener;

import com.dralero.bluetooth.core.listener.base.IErrorListener;

/**
 * <p>描述：刷卡动作事件监听</p>
 */
public interface ITradeListener extends IErrorListener {

    /**
     * 正在等待刷卡的监听事件
     */
    void onWaitForSwipeCard();

    /**
     * 取消刷卡，一般在用户手动点击取消触发
     */
    void onCancelSwipeCard();

    void onCardType(int cardType);

    void onICInsert();
    void onNFInsert();
    void onSwiperFalse();
    void onSwiperSuc();
    void onSwiperTimeout();

    /**
     * 刷卡流程完成
     *
     * @param response 刷卡结果
     */
    void onSwiperCompelete(String response);
}
