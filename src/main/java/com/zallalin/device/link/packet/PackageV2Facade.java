package com.zallalin.device.link.packet;

import com.zallalin.device.bluetooth2.DeviceException;

/**
 * 低字节组包，低字节拆包
 *
 */
public class PackageV2Facade {
	private static PackageV2Codec codec = new PackageV2Codec(null);

	public PackageV2Facade() {
		codec = new PackageV2Codec(null);
	}

	/**
	 * 低字节请求组包
	 *
	 * @param bytes
	 *            请求数据
	 * @return 打包后的字节数组
	 */
	public static byte[] pack(byte[] bytes) {
		return codec.request(bytes);
	}

	/**
	 * 低字节响应拆包
	 *
	 * @param bytes
	 *            打包后的数据
	 * @param timeout
	 *            持续时间
	 * @return 拆包后的交易数据
	 * @throws DeviceException
	 *             设备异常
	 */
	public static byte[] unpack(byte[] bytes, int timeout)
			throws DeviceException {
		return codec.unpackResponse(bytes, timeout);
	}
}
