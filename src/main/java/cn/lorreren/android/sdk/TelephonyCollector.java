/*
 * Runs on its own thread from DeviceManager.init and copies telephony identifiers from the shared
 * TelephonyManager into DeviceManager.deviceInfo. It also reads the cell location, but only when
 * gpsSkipLevel is 0.
 */
package cn.lorreren.android.sdk;

import android.telephony.CellLocation;

import cn.lorreren.android.sdk.util.Logger2;

final class TelephonyCollector implements Runnable {

	@Override
	public final void run() {
		// One try covers every read, so the first exception leaves all later fields unset.
		try {
			String deviceSoftwareVersion = DeviceManager.telephonyManager.getDeviceSoftwareVersion();
			DeviceManager.deviceInfo.setDeviceSoftwareVersion(deviceSoftwareVersion);
			String simSerialNumber = DeviceManager.telephonyManager.getSimSerialNumber();
			DeviceManager.deviceInfo.setSimSerialNumber(simSerialNumber);
			String subscriberId = DeviceManager.telephonyManager.getSubscriberId();
			DeviceManager.deviceInfo.setSubscriberId(subscriberId);
			String line1Number = DeviceManager.telephonyManager.getLine1Number();
			DeviceManager.deviceInfo.setLine1Number(line1Number);
			String deviceId = DeviceManager.telephonyManager.getDeviceId();
			DeviceManager.deviceInfo.setDeviceId(deviceId);
			String voicemail = DeviceManager.telephonyManager.getVoiceMailNumber();
			DeviceManager.deviceInfo.setVoiceMailNumber(voicemail);
			// At level 1 toEncodedJson reads the cell location on request instead; at level 2
			// neither place reads it.
			if (DeviceManager.gpsSkipLevel == 0) {
				CellLocation cellLocation = DeviceManager.telephonyManager.getCellLocation();
				if (cellLocation != null) {
					DeviceManager.deviceInfo.setCellLocation(cellLocation.toString());

				}
			}
		} catch (Exception e) {
			Logger2.logDebug("DeviceManager", "Thread1 : 数据获取异常");
			if(Logger2.stackTraceEnabled) {
				e.printStackTrace();
			}
		}

	}
}
