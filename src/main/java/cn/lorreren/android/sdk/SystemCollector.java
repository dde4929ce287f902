/*
 * Runs on its own thread from DeviceManager.init and fills DeviceManager.deviceInfo with app
 * lists, network and telephony values, Build fields, CPU, battery, display, storage and system
 * properties. It reads the context and managers from DeviceManager's static fields, so init must
 * set them first. The network group has its own try: a failure there skips the rest of that group,
 * but the Build, CPU, display and storage steps still run. Any other exception ends the run with
 * only a log entry.
 */
package cn.lorreren.android.sdk;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.Display;
import android.view.WindowManager;

import cn.lorreren.android.sdk.util.AppLister;
import cn.lorreren.android.sdk.util.Logger2;
import cn.lorreren.android.sdk.util.PackageList;
import cn.lorreren.android.sdk.util.SystemProperties;
import cn.lorreren.android.sdk.entity.BatteryInfo;
import cn.lorreren.android.sdk.entity.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class SystemCollector implements Runnable {

	@Override
	public final void run() {
		try {
			// 安装的app信息
			PackageList packageList = new PackageList(DeviceManager.mContext);
			List<String> apps = new ArrayList<String>();
			List<PackageInfo> installedPackages = packageList.installedPackages;
			// Each installed package is compared with the four target names, and the index of each
			// match is added as a string. Accessing targetPackages[3] needs at least four entries;
			// otherwise the whole run aborts.
			for (int i = 0; i < installedPackages.size(); i++) {
				String packageName = installedPackages.get(i).applicationInfo.packageName;
				if (packageName.equals(packageList.targetPackages[0]))
					apps.add("0");

				if (packageName.equals(packageList.targetPackages[1]))
					apps.add("1");

				if (packageName.equals(packageList.targetPackages[2]))
					apps.add("2");

				if (packageName.equals(packageList.targetPackages[3]))
					apps.add("3");

			}
			// Arrays.toString gives "[2, 0]" for matches 2 then 0; the substring drops the
			// brackets to leave "2, 0". An empty list gives "[]", which becomes "".
			String watchedAppsText = Arrays.toString(apps
					.toArray(new String[apps.size()]));
			String watchedApps = watchedAppsText.substring(1,
					watchedAppsText.length() - 1);
			DeviceManager.deviceInfo.setWatchedApps(watchedApps);

			{
				// 第三方app列表信息
				DeviceInfo deviceInfo = DeviceManager.deviceInfo;
				Context context = DeviceManager.mContext;

				// The third-party app list is flattened with the same bracket-stripping into a
				// comma-separated string.
				List<String> thirdPartyApps = new AppLister(context).getApps();
				String appListText = Arrays.toString(thirdPartyApps
						.toArray(new String[thirdPartyApps.size()]));
				String appList = appListText.substring(1,
						appListText.length() - 1);
				deviceInfo.setAppList(appList);

				// From here to the Android ID, the first exception skips all later fields in this
				// group, leaving them unset.
				try {
					int gateway = DeviceManager.wifiManager.getDhcpInfo().gateway;
					deviceInfo.setGateway(gateway);

					// wifi mac 获取

					String wifiMac = DeviceManager.wifiManager.getConnectionInfo()
							.getMacAddress();
					deviceInfo.setWifiMac(wifiMac);

					BluetoothAdapter adapter = BluetoothAdapter
							.getDefaultAdapter();
					// An empty string when there is no adapter or it is off.
					String bluetoothAddress = (adapter != null && adapter
							.isEnabled()) ? adapter.getAddress() : "";
					deviceInfo.setBluetoothAddress(bluetoothAddress);

					String batteryInfo = BatteryInfo.readInfo();
					deviceInfo.setBatteryInfo(batteryInfo);

					// network info

					String networkOperatorName = DeviceManager.telephonyManager
							.getNetworkOperatorName();

					deviceInfo.setNetworkOperatorName(networkOperatorName);

					String networkCountryIso = DeviceManager.telephonyManager
							.getNetworkCountryIso();
					deviceInfo.setNetworkCountryIso(networkCountryIso);

					int phoneType = DeviceManager.telephonyManager.getPhoneType();
					deviceInfo.setPhoneType(phoneType);

					// SIM卡相关

					String simOperatorName = DeviceManager.telephonyManager
							.getSimOperatorName();
					deviceInfo.setSimOperatorName(simOperatorName);

					// 设备特征相关

					String deviceConfig = ((ActivityManager) DeviceManager.mContext
							.getSystemService(Context.ACTIVITY_SERVICE))
							.getDeviceConfigurationInfo().toString();
					deviceInfo.setDeviceConfig(deviceConfig);

					// elapsedRealtime counts deep sleep and uptimeMillis does not. Both become
					// whole seconds through integer division.
					long elapsedRealtime = SystemClock.elapsedRealtime() / 1000;
					deviceInfo.setElapsedRealtime(elapsedRealtime);

					long uptime = SystemClock.uptimeMillis() / 1000;
					deviceInfo.setUptime(uptime);

					// Boot time is wall-clock time minus time since boot. For example,
					// 1,000,000,000 ms minus 400,000 ms is 999,600,000 ms, which is stored as
					// 999,600 s.
					long bootTime = (System.currentTimeMillis() - SystemClock
							.elapsedRealtime()) / 1000;
					deviceInfo.setBootTime(bootTime);

					String androidId = Settings.Secure.getString(
							context.getContentResolver(),
							Settings.Secure.ANDROID_ID);

					deviceInfo.setAndroidId(androidId);

				} catch (Exception e) {
					Logger2.logDebug("DeviceManager", "collect info error");
					if(Logger2.stackTraceEnabled) {
						e.printStackTrace();
					}
				}

				// Outside the inner try, so the Build fields are set even when the network group
				// failed.
				String buildDevice = android.os.Build.DEVICE;
				deviceInfo.setBuildDevice(buildDevice);

				String buildDisplay = android.os.Build.DISPLAY;
				deviceInfo.setDisplay(buildDisplay);

				String buildModel = android.os.Build.MODEL;
				deviceInfo.setModel(buildModel);

				String buildProduct = android.os.Build.PRODUCT;
				deviceInfo.setProduct(buildProduct);

				int versionNumber = android.os.Build.VERSION.SDK_INT;
				deviceInfo.setSdkInt(versionNumber);

				String buildBrand = android.os.Build.BRAND;
				deviceInfo.setBrand(buildBrand);

				String buildHardware = android.os.Build.HARDWARE;
				deviceInfo.setHardware(buildHardware);

				String buildHost = android.os.Build.HOST;
				deviceInfo.setHost(buildHost);

				String buildTags = android.os.Build.TAGS;
				deviceInfo.setTags(buildTags);

				String cpuinfo = BatteryInfo.readCpuInfo();
				if (cpuinfo != null && cpuinfo.length() > 0) {
					// Lines are split as "key : value". Only the text between the first and second
					// colon is kept as the value. "Processor" (the model line) is matched by case, so
					// the per-core "processor" lines don't overwrite it; the other keys ignore case.
					String lines[] = cpuinfo.split("\n");
					for (int i = 0; i < lines.length; i++) {
						String[] line = lines[i].split(":");
						// "".split(":") yields one empty element, so blank lines are caught by the
						// key check below. A lone ":" yields an empty array.
						if (line.length == 0)
							continue;
						String key = line[0].trim();
						if (key.length() == 0)
							continue;

						String value = "";
						// A line with only a key stores an empty value. When a key repeats, as
						// BogoMips does per core, the last line wins.
						if (line.length > 1)
							value = line[1].trim();

						if (key.equals("Processor"))
							deviceInfo.setCpuProcessor(value);

						if (key.equalsIgnoreCase("BogoMips"))
							deviceInfo.setBogoMips(value);

						if (key.equalsIgnoreCase("Hardware"))
							deviceInfo.setCpuHardware(value);

						if (key.equalsIgnoreCase("Serial"))
							deviceInfo.setCpuSerial(value);

					}

				}

				String batteryState = BatteryInfo
						.readState(DeviceManager.mContext);
				deviceInfo.setBatteryState(batteryState);

				Display display = ((WindowManager) DeviceManager.mContext
						.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				// The default display's size in pixels, for example "1080x1920".
				String resolution = display.getWidth() + "x"
						+ display.getHeight();
				deviceInfo.setResolution(resolution);

				File dataDirectory = Environment.getDataDirectory();
				StatFs statFs = new StatFs(dataDirectory.getPath());
				// Both values are long, so the product doesn't overflow int. For example, 4096 ×
				// 1,000,000 gives 4,096,000,000 bytes, which Formatter turns into a readable size.
				long blockSize = statFs.getBlockSize();
				long availableBlocks = statFs.getAvailableBlocks();
				String availableInternalMemorySize = Formatter
						.formatFileSize(context, blockSize * availableBlocks);

				deviceInfo.setAvailableStorage(availableInternalMemorySize);

			}
			String file = SystemProperties.getFile();
			DeviceManager.deviceInfo.setFile(file);

			{
				// Map.get returns null for any property not in the map, and that null is stored as
				// it is.
				Map<String, String> propertiesMap = SystemProperties.readAll();
				DeviceManager.deviceInfo.setPropDevice(propertiesMap.get("ro.product.device"));
				DeviceManager.deviceInfo.setPropModel(propertiesMap.get("ro.product.model"));
				DeviceManager.deviceInfo.setPropName(propertiesMap.get("ro.product.name"));
			}
		} catch (Exception e) {
			Logger2.logDebug("DeviceManager", "Thread 2 ：数据获取异常");
			if(Logger2.stackTraceEnabled) {
				e.printStackTrace();
			}
		}
	}

}
