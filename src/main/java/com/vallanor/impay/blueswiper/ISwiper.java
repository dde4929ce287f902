package com.vallanor.impay.blueswiper;

import java.util.List;

/**
 * 蓝牙设备统一返回的数据
 */
public interface ISwiper {
	
	/**
	 * 搜索到设备返回蓝牙设备列表 与 蓝牙设备地址
	 * @param devices
	 * @param deviceAddrs
	 */
	void onReturnScanDevices(List devices, List deviceAddrs); 
	
	/**
	 * 设备已连接返回设备类型   设备地址
	 * @param devname 设备类型
	 * @param address 设备地址
	 */
	void onReturnConnected(String devname, String address);
	
	/**
	 * 断开连接
	 */
	void onReturnDisConnected();

	/**
	 * 刷卡成功后返回信息
	 * @param cardNo 卡号
	 * @param trackData 返回等待二次交易磁道数据
	 * 
	 */
	void onReturnCardInfo(String trackData,String cardNo);
	
	/**
	 * 错误信息返回
	 * @param msg
	 */
	void onReturnErrorMessage(String msg);
	
	/**
	 * Short user-facing notices, such as the disconnect and scan-timeout texts.
	 */
	void onReturnToastMessage(String msg);

	void onReturnCloseProDialog();

	void onReturnShowProDialog(String strMessage);

	/**
	 * Card number alone, returned for a getCardNo request without track data.
	 */
	void onReturnCardNum(String cardNum);
}
