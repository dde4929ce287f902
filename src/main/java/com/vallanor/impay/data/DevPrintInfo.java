package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * 刷卡器打印小票的内容
 */
public class DevPrintInfo implements Serializable {
}
