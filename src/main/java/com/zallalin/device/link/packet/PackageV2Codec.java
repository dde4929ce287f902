/*
 * Frames request payloads for a device link and parses the frames that come back. Each frame is
 * STX, two random sequence bytes, a two-byte data length, a length-prefixed TLV header, a
 * length-prefixed payload, ETX, and an LRC checksum. request() builds a minimal header and
 * encode() frames the payload. transceive() then reads frames with readPacket(), parses them with
 * decode(), and can skip frames until the sequence bytes match those of the last encode. The
 * fields payload, head, randomSeed and frameSeed are shared between the sending and receiving
 * paths.
 */
package com.zallalin.device.link.packet;

import android.util.Log;

import com.zallalin.device.error.CancelReason;
import com.zallalin.device.error.ChannelException;
import com.zallalin.device.bluetooth2.DeviceException;
import com.zallalin.device.bluetooth2.DeviceLink;
import com.zallalin.device.bluetooth2.ErrorType;
import com.zallalin.sdk.Converter;

import lombok.SneakyThrows;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeoutException;

/**
 * 带包序号
 *
 */
public class PackageV2Codec extends BasePacketChannel {
	/**
	 * readPacket rejects any frame whose first byte differs from this value.
	 */
	static byte stx = 0x02;
	/**
	 * Holds the payload of the last encode or the last decode, whichever ran later, so a received
	 * frame replaces the request payload.
	 */
	private byte[] payload;
	private static byte etx = 0x03;
	/**
	 * Replaced by request() and by every decode, so after a read it describes the received frame's
	 * header.
	 */
	private PackageV2Head2 head;
	/**
	 * Sequence bytes written by the latest encode; with checking on, an incoming frame must carry
	 * the same two bytes.
	 */
	private byte[] randomSeed;

	/**
	 * Sequence bytes taken from the latest decoded frame.
	 */
	private byte[] frameSeed;
	private boolean sequenceCheck;

	/**
	 * With an empty header and payload this gives 11, the smallest frame decode accepts; a 10-byte
	 * header and 20-byte payload give 41.
	 */
	private static int frameOverhead(int dataLength, int payloadLength) {
		return 1 // Start byte (STX)
				+ 2 // Sequence code
				+ 2 // Data length
				+ 2 // Head length
				+ dataLength
				+ 2 // Payload length
				+ payloadLength
				+ 1 // End byte (ETX)
				+ 1; // LRC checksum
	}

	/**
	 * With checking off, every frame counts as matched; with it on, encode must have run first so
	 * there are bytes to compare.
	 */
	private boolean isSequenceMatched() {
		Log.i(getClass().getSimpleName(), "是否判断包序号:" + sequenceCheck);
		if (sequenceCheck) {
			return frameSeed != null && Arrays.equals(this.randomSeed, this.frameSeed);
		}
		return true;
	}

	public void setHead(PackageV2Head2 head) {
		this.head = head;
	}

	public void setSequenceCheck(boolean sequenceCheck) {
		this.sequenceCheck = sequenceCheck;
	}

	public PackageV2Codec(DeviceLink session) {
		super(session);
	}

	/**
	 * 直接发送 请求数据给终端
	 * 
	 * @param bytes
	 */
	@Override
	public void write(byte[] bytes) {
		byte[] packet = this.request(bytes);
		sendRaw(packet);
	}

	/**
	 * 请求交易
	 * 
	 * @param bytes
	 *            请求数据
	 * @param timeout
	 *            持续时间
	 * @return 响应数据
	 * @throws DeviceException
	 *             设备异常
	 */
	@Override
	@SneakyThrows
	public byte[] transceive(byte[] bytes, int timeout) {
		byte[] packet = null;
		// Frames whose sequence bytes do not match are dropped and another is read, but a frame
		// that fails decode stops the loop with a DeviceException.
		while (packet == null || !isSequenceMatched()) {
			packet = readPacket(timeout);
			try {
				this.decode(packet);
			} catch (IOException e) {
				throw new DeviceException(ErrorType.Data, e.getMessage(), e);
			}
		}
		// A well-formed frame with an empty payload is still rejected.
		if (getResponse().length == 0) {
			throw new DeviceException(ErrorType.Data, "从POS读取数据为空");
		}
		// 检测上送数据的有效性
		if (this.head.getVersion() != getVersion()) {
			throw new DeviceException(ErrorType.Data, "POS通信协议版本不一致");
		}
		return getResponse();
	}

	@Override
	public byte[] read(int timeout) {
		return this.transceive(payload, timeout);
	}

	/**
	 * 打包请求 设置请求头
	 * 
	 */
	@Override
	public byte[] request(byte[] data) {
		// A fresh header is built per request with only the version and encryption method 0; the
		// null fields make serializeTlv omit them.
		PackageV2Head2 head = new PackageV2Head2(this);
		head.setVersion(getVersion());
		head.setEncryptMethod((byte) 0x00);
		head.setProjectName(null);
		head.setProjectCode(null);
		head.setProductName(null);
		head.setRandomSeed(null);
		head.setCipherKeyVersion(null);
		this.setHead(head);
		return this.encode(data);
	}

	/**
	 * 拆包响应数据
	 * 
	 * @param bytes
	 *            响应数据
	 * @param timeout
	 *            持续时间
	 * @return 响应数据
	 * @throws DeviceException
	 *             设备异常
	 */
	public byte[] unpackResponse(byte[] bytes, int timeout)
			throws DeviceException {
		byte[] packet = null;
		// The body runs once: decode either succeeds and sets packet, or throws.
		while (packet == null) {
			Log.i(getClass().getSimpleName(), "" + Converter.bytesToHexString(bytes));
			try {
				this.decode(bytes);
				packet = bytes;
			} catch (IOException e) {
				throw new DeviceException(ErrorType.Data, e.getMessage(), e);
			}
		}
		// 检测上送数据的有效性
		if (this.head.getVersion() != getVersion()) {
			throw new DeviceException(ErrorType.Data, "POS通信协议版本不一致");
		}
		return getResponse();
	}

	@Override
	protected byte[] readPacket(int timeout) throws ChannelException,
			DeviceException, TimeoutException {
		// The 4096-byte buffer caps the frame size; a larger declared length is rejected below.
		ByteBuffer res = ByteBuffer.allocate(4096);
		res.put(getSession().readWithTimeout(timeout));
		// Five bytes are needed: STX, two sequence bytes and the two-byte data length.
		while (res.position() < 5) {
			res.put(getSession().readWithTimeout(timeout));
		}
		if (res.get(0) != stx)
			throw new DeviceException(ErrorType.Read, "数据包头字节不正确");
		// Data length plus the 5 leading bytes plus ETX and LRC; a data length of 34 gives 41,
		// matching frameOverhead(10, 20).
		int packetLength = (res.get(3) & 0xFF) * 256 + (res.get(4) & 0xFF) + 5
				+ 1 + 1;
		if (packetLength > res.capacity()) {
			throw new DeviceException(ErrorType.Read, MessageFormat.format(
					"数据包长度({0})超出缓冲区大小({1})", packetLength, res.capacity()));
		}
		// Reading stops once the declared length is reached or the inherited cancelled flag is
		// set; cancellation is reported only after the loop.
		while (!cancelled && res.position() < packetLength) {
			res.put(getSession().readWithTimeout(timeout));
			Log.d(getClass().getSimpleName(),
					MessageFormat.format("当前收到数据{0}，期望收到数据{1}。", res.position(),
							packetLength));
		}
		if (cancelled) {
			throw new ChannelException(CancelReason.Pad, "用户已从PAD取消");
		}
		// Only packetLength bytes are copied out; any extra bytes already buffered are dropped.
		res.flip();
		byte[] bytes = new byte[packetLength];
		res.get(bytes);
		return bytes;
	}

	@Override
	public byte[] encode(byte[] payload) {
		this.payload = payload;
		byte[] headBytes;
		try {
			// head must already be set, by request() or setHead, before encode runs.
			headBytes = head.serializeTlv();
		} catch (DeviceException e) {
			throw new RuntimeException("序列化包头出错", e);
		}
		randomSeed = new byte[2];
		new Random().nextBytes(randomSeed);
		int frameSize = frameOverhead(headBytes.length, payload.length);
		ByteBuffer buffer = ByteBuffer.allocate(frameSize);
		buffer.put(stx);
		buffer.put(randomSeed);
		// Counts both inner length fields plus header and payload, but not STX, the sequence
		// bytes, this field itself, ETX or the LRC; readPacket and decode rely on this. For
		// example, header 10 and payload 20 give 34.
		int dataLength = headBytes.length + 2 + 2 + payload.length;
		buffer.put(Converter.intToTwoBytes(dataLength));
		buffer.put(Converter.intToTwoBytes(headBytes.length));
		buffer.put(headBytes);
		buffer.put(Converter.intToTwoBytes(payload.length));
		buffer.put(payload);
		buffer.put(etx);
		byte[] data = buffer.array();

		// The LRC covers STX through ETX, leaving out the still-zero last slot, and is then
		// written into that slot.
		buffer.position(0);
		byte[] bytes = new byte[data.length - 1];
		buffer.get(bytes);

		byte lrc = Converter.Lrc(bytes);
		buffer.position(data.length - 1);
		buffer.put(lrc);
		return buffer.array();
	}

	@Override
	public void decode(byte[] data) throws IOException {
		if (data.length < frameOverhead(0 /* headLength */, 0 /* messageLength */)) {
			throw new IOException(MessageFormat.format("反序列化的数据长度({0})不足",
					data.length));
		}
		// Header plus payload size; adding the two inner length fields gives the expected data
		// length, so a 41-byte frame gives 30 and then 34.
		int messageLength = data.length
				- frameOverhead(0 /* headLength */, 0 /* messageLength */);
		int expectPacketLength = messageLength + 2 + 2;
		int readPacketLength = (data[3] & 0xFF) * 256 + (data[4] & 0xFF);
		if (readPacketLength != expectPacketLength) {
			throw new IOException(MessageFormat.format(
					"读取的数据长度({0})和期望的长度{1}不相等.", readPacketLength,
					expectPacketLength));
		}
		// 包序号
		int index = 1;
		// Saved for isSequenceMatched; the data length bytes after it are skipped because they
		// were already checked.
		frameSeed = new byte[2];
		frameSeed[0] = data[index++];
		frameSeed[1] = data[index++];
		// 数据长度
		index += 2;
		// 包头
		int headLength = (data[index++] & 0xFF) * 256 + (data[index++] & 0xFF);
		// 剩余数据至少包含: 数据长度(2) + 结束符(1) + LRC(1)
		if (headLength > data.length - index - 4) {
			throw new IOException(MessageFormat.format(
					"包头长度({0})超出数据范围", headLength));
		}
		byte[] headBytes = new byte[headLength];
		System.arraycopy(data, index, headBytes, 0, headLength);
		index += headBytes.length;
		this.head = new PackageV2Head2(this);
		try {
			this.head.parseTlv(headBytes);
		} catch (DeviceException e) {
			// Header parse errors escape as RuntimeException, so transceive does not turn them
			// into DeviceException.
			throw new RuntimeException("消息解析出错", e);
		}
		// 提取响应数据
		int payLength = (data[index++] & 0xFF) * 256 + (data[index++] & 0xFF);
		// 剩余数据至少包含: 结束符(1) + LRC(1)
		if (payLength > data.length - index - 2) {
			throw new IOException(MessageFormat.format(
					"数据长度({0})超出数据范围", payLength));
		}
		byte[] payBytes = new byte[payLength];
		System.arraycopy(data, index, payBytes, 0, payLength);
		this.payload = payBytes;
		index += this.payload.length;
		// LRC校验
		byte receivedLrc = data[data.length - 1];

		byte[] bytes = new byte[data.length - 1];
		System.arraycopy(data, 0, bytes, 0, data.length - 1);
		byte computedLrc = Converter.Lrc(bytes);
		if (receivedLrc != computedLrc) {
			throw new IOException(MessageFormat.format("LRC校验错误: 收到{0}, 计算得{1}", receivedLrc, computedLrc));
		}
	}

	/**
	 * 获取响应数据
	 */
	@Override
	public byte[] getResponse() {
		return payload;
	}

	public boolean getSequenceCheck() {
		return sequenceCheck;
	}
}
