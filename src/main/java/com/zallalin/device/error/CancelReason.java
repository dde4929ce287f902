package com.zallalin.device.error;

/**
 * 取消操作的原因
 */
public enum CancelReason {
    /**
     * 用户从PAD取消
     */
    Pad
}
