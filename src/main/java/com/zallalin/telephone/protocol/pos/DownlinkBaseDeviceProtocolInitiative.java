/*
 * Base for downlink commands. Subclasses fill the field map through any of its three names and set
 * the command number and type. serialize then writes those two bytes and appends TlvSerializer's
 * tag-sorted TLV for the map. An IOException, which comes from an over-long field, is rethrown as
 * a ProtocolException. The write helpers append one text line as a length byte plus GBK bytes.
 */
package com.zallalin.telephone.protocol.pos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import com.zallalin.device.protocol.Field;
import com.zallalin.device.protocol.TlvSerializer;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.message.PromptMessageItem;
import com.zallalin.telephone.protocol.track.TrackItem;

/**
 * 下行指令(发往终端)的基类。<br>
 * 报文：命令号(1字节) + 命令类型(1字节) + 各数据域的TLV
 */
public class DownlinkBaseDeviceProtocolInitiative {

	/** 要发送的数据域，三个名字是同一个表；只增不删，值可以为null(只发标签) */
	protected final Map<Integer, Field> fields = new HashMap<Integer, Field>();
	/**
	 * These are references to the same map, not copies, so a put through sendFields or
	 * downlinkFields is included by serialize.
	 */
	protected final Map<Integer, Field> sendFields = fields;
	protected final Map<Integer, Field> downlinkFields = fields;

	/**
	 * Both bytes default to 0, and serialize writes 0 for any value that was never set.
	 */
	private byte commandNumber;
	private byte commandType;

	public void setCommandNumber(byte commandNumber) {
		this.commandNumber = commandNumber;
	}

	public void setCommandType(byte commandType) {
		this.commandType = commandType;
	}

	public byte[] serialize() throws ProtocolException {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// write(int) keeps the low 8 bits, so a negative byte such as (byte) 0x90 is still
			// sent as 0x90.
			output.write(commandNumber);
			output.write(commandType);
			output.write(TlvSerializer.serialize(fields));
			return output.toByteArray();
		} catch (IOException e) {
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		}
	}

	/**
	 * 写一行提示：长度(1字节) + GBK文本；条目数由调用者先写
	 */
	protected void writeTrackItem(TrackItem item, ByteArrayOutputStream output) throws IOException {
		// GBK uses two bytes per Chinese character, so a four-character prompt gives a length byte
		// of 8.
		byte[] text = item.getText().getBytes(Charset.forName("GBK"));
		output.write(text.length);
		output.write(text);
	}

	/**
	 * Prompt lines use exactly the same length-plus-GBK layout as track items.
	 */
	protected void writePromptMessage(PromptMessageItem item, ByteArrayOutputStream output) throws IOException {
		writeTrackItem(item, output);
	}
}
