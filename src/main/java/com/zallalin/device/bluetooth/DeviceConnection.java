/*
 * Serves byte requests to one Bluetooth device through a PosLinkImpl session taken from Container.
 * Each constructor stores the context, address and timeout, then builds and opens the channel, so
 * any DeviceException from opening escapes the constructor. transceive and transceiveWithTimeout
 * connect, send, receive and disconnect in a single call, while beginSession, write, read and
 * endSession split those steps and leave their order to the caller.
 */
package com.zallalin.device.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.zallalin.device.bluetooth2.DeviceException;
import com.zallalin.device.link.PosLinkImpl;
import com.zallalin.device.link.packet.PackageV2Codec;
import com.zallalin.sdk.Container;

import java.text.MessageFormat;

/**
 * Opens a BluetoothConnection during construction, always addressing the device by address, and hands
 * it to the PosLinkImpl session wrapped in a PackageV2Codec.
 */
public class DeviceConnection {
	com.zallalin.device.bluetooth2.BluetoothConnection connection;
	private Context context;
	/**
	 * Defaults to 60 * 1000; passed to the channel and used as the receive wait by transceive and
	 * read.
	 */
	private int timeout;

	private String address;

	private PosLinkImpl session;

	private BluetoothConnector bluetoothConnector;

	public DeviceConnection(Context context,
							BluetoothDevice device) throws DeviceException {
		super();
		this.context = context;
		this.address = device.getAddress();
		this.timeout = 60 * 1000;
		// The session is fetched before initSession, which needs it as the target of setChannel.
		session = Container.getInstance().get(PosLinkImpl.class);
		initSession();
	}

	public DeviceConnection(Context context,
			BluetoothDevice device, int timeout) throws DeviceException {
		super();
		this.context = context;
		this.address = device.getAddress();
		this.timeout = timeout;
		session = Container.getInstance().get(PosLinkImpl.class);
		initSession();
	}

	public DeviceConnection(Context context,
							String address, int timeout) throws DeviceException {
		super();
		this.context = context;
		this.timeout = timeout;
		this.address = address;
		session = Container.getInstance().get(PosLinkImpl.class);
		initSession();
	}

	private com.zallalin.device.bluetooth2.BluetoothConnection createConnection() throws DeviceException {

		// Overwrites the field that close and isConnected later use.
		connection = new com.zallalin.device.bluetooth2.BluetoothConnection();

		// A new BluetoothConnector for every channel; registerReceiver is not called on it here.
		bluetoothConnector = new BluetoothConnector();
		bluetoothConnector.setAdapter(BluetoothAdapter
				.getDefaultAdapter());
		bluetoothConnector.setContext(context);
		Log.i(getClass().getSimpleName(),MessageFormat.format(
				"连接的蓝牙:{0},[{1}]",
				address, ""));

		bluetoothConnector.setAddress(address);
		bluetoothConnector.setUseAddress(true);
		connection.setManager(bluetoothConnector);
		connection.setContext(context);
		connection.setTimeout(timeout);
		// A DeviceException thrown while opening propagates out through initSession to the
		// constructor.
		connection.open();

		return connection;
	}

	private void initSession() throws DeviceException {

		com.zallalin.device.bluetooth2.BluetoothConnection connection = createConnection();
		PackageV2Codec codec = new PackageV2Codec(connection);
		session.setChannel(codec);
	}

	public void close() {
		if (connection != null) {
			connection.close();
		}
	}

	/**
	 * Uses the stored timeout for the receive and disconnects the session before returning the
	 * reply.
	 */
	public byte[] transceive(byte[] bytes) throws DeviceException {
		session.connect();
		session.sendPacket(bytes);

		byte[] result = session.receive(timeout);
		session.disconnect();
		return result;
	}


	/**
	 * The parameter shadows the field, so the per-call wait applies to this receive only.
	 */
	public byte[] transceiveWithTimeout(byte[] bytes, int timeout) throws DeviceException {
		session.connect();
		session.sendPacket(bytes);
		byte[] result = session.receive(timeout);
		session.disconnect();
		return result;
	}

	public void beginSession() throws DeviceException {
		session.connect();
	}

	public void write(byte[] bytes) {
		session.sendPacket(bytes);
	}

	/**
	 * Answers from the channel directly, not from the session.
	 */
	public boolean isConnected() {
		return connection.isConnected();
	}

	public void endSession() throws DeviceException {
		session.disconnect();
	}

	/**
	 * Waits for a reply using the stored timeout.
	 */
	public byte[] read() {
		return session.receive(timeout);
	}
}
