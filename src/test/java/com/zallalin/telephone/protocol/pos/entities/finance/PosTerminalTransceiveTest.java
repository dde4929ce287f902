/*
 * Sends one request through DeviceConnection.transceive to the SimulatedTerminal shadow under
 * Robolectric and parses the answer. The answer lambda decodes the request and replies through
 * PosProtocolMessagesTest.reply. Uplink parsing therefore sees the same reply layout as in the
 * message tests.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.zallalin.device.bluetooth.DeviceConnection;
import com.zallalin.device.protocol.TlvSerializer;
import com.zallalin.sim.SimulatedTerminal;

/**
 * 一条指令经蓝牙链路发往模拟终端，终端的应答再解析出来。
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimulatedTerminal.class)
public class PosTerminalTransceiveTest {

	@Test
	public void terminalParametersAreReadOverTheLink() throws Exception {
		final Map<Integer, String> terminalParameters = new HashMap<Integer, String>();
		terminalParameters.put(0xAF01, "60");
		terminalParameters.put(0xAF09, "收银台");
		terminalParameters.put(0xAF02, "1");
		// 终端按请求里的每个标签从自己的参数表取值作答
		SimulatedTerminal.answer = payload -> {
			List<Object> tagsAndValues = new ArrayList<Object>();
			// A request has a two-byte header, so its TLV body starts at index 2.
			for (Integer tag : TlvSerializer.deserialize(Arrays.copyOfRange(payload, 2, payload.length)).keySet()) {
				tagsAndValues.add(tag);
				tagsAndValues.add(terminalParameters.get(tag));
			}
			return PosProtocolMessagesTest.reply(tagsAndValues.toArray());
		};
		DeviceConnection connection = new DeviceConnection(RuntimeEnvironment.getApplication(), "00:11:22:AA:BB:CC", 3000);

		List<Integer> keys = Arrays.asList(0xAF01, 0xAF09);
		ReadTerminalParameterDownlink request = new ReadTerminalParameterDownlink();
		request.setDeviceParamterKeyList(keys);
		// Request and uplink share one key list, and the terminal answers with exactly the tags
		// the request carries.
		ReadTerminalParameterUplink response = new ReadTerminalParameterUplink(keys);
		response.deserialize(connection.transceive(request.serialize()));

		// 0xAF02 is in the terminal's table but was never requested, so a size of 2 shows the
		// request carried only the two listed keys.
		assertEquals(2, response.getDeviceParamterList().size());
		assertEquals("60", response.getDeviceParamterList().get(0xAF01));
		assertEquals("收银台", response.getDeviceParamterList().get(0xAF09));
	}
}
