/*
 * Builds the command 0x53 downlink that carries the server's answer to a device's online EMV
 * request. serialize() turns each value that is set into an entry in the inherited sendFields map.
 * The server response data is decoded from hex into raw bytes under tag 0xEF09, the return code
 * goes as ASCII under 0xEF08, and the prompt list goes as one count-prefixed block under tag 0x05.
 * It then hands the framing to the base class serialize. The setters must be called before
 * serialize, because a null or empty value is simply left out.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.message.PromptMessageItem;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.error.ProtocolErrorCode;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 上送后台返回数据<br>
 * EMV在线数据上送指令，提供给EMV过程中的必要的后台校验数据
 */
public class EMVOnlineDataManageDownlink extends DownlinkBaseDeviceProtocolInitiative {

	/**
	 * Hex text that Converter.hexStringToByte decodes before sending; while it is null or "", tag
	 * 0xEF09 is not written at all.
	 */
	private String serverResponseData = null;//服务器返回数据,16进制字符串
	private String serverBackstageReturnCode;//后台返回应答码
	private List<PromptMessageItem> promptMessage;

	public EMVOnlineDataManageDownlink() {
		super();
		// The base class serialize reads the command number and type set here; every downlink
		// class shown uses 0xFF as its type.
		this.setCommandNumber((byte) 0x53);
		this.setCommandType((byte)0xFF);
		// Defaults to "00", so tag 0xEF08 is sent unless the caller sets a value that
		// StringUtils.isEmpty accepts.
		serverBackstageReturnCode = "00";
	}

	public List<PromptMessageItem> getPromptMessage() {
		return promptMessage;
	}

	public String getServerBackstageReturnCode() {
		return serverBackstageReturnCode;
	}

	public String getServerResponseData() {
		return serverResponseData;
	}

	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			// The empty-string check keeps hexStringToByte from being called with no digits.
			if (serverResponseData != null && !("".equals(serverResponseData))) {
				FieldImpl fieldImpl = new FieldImpl(Converter.hexStringToByte(serverResponseData));
				sendFields.put(0xef09, fieldImpl);
			}
			
			if (!StringUtils.isEmpty(serverBackstageReturnCode)) {
				FieldImpl fieldImpl = new FieldImpl(serverBackstageReturnCode);
				fieldImpl.setEncoding("ascii");
				sendFields.put(0xEF08, fieldImpl);
			}

			// A null list leaves out tag 0x05, while an empty list still sends it as the single
			// count byte 0x00.
			if (promptMessage != null) {

				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

				// ByteArrayOutputStream.write(int) keeps only the low 8 bits of the count, so a
				// list of 3 items starts with 0x03, and a size above 255 loses its high bits.
				byteArrayOutputStream.write(promptMessage.size());
				for (PromptMessageItem item : promptMessage) {
					// The inherited writePromptMessage appends each item after the count byte, in
					// list order, so the device reads them back in the same sequence.
					writePromptMessage(item, byteArrayOutputStream);
				}
				// On a ByteArrayOutputStream, flush and close have no effect, so toByteArray still
				// returns every byte written.
				byteArrayOutputStream.flush();
				byteArrayOutputStream.close();

				FieldImpl fieldImpl = new FieldImpl(byteArrayOutputStream.toByteArray());
				sendFields.put(0x05, fieldImpl);
			}

			// Only after every tag is in sendFields does the base class build the final frame from
			// them.
			return super.serialize();
		} catch (ProtocolException e) {
			// Errors from the base serializer and I/O errors from building the prompt block are
			// both rethrown as SerializePosMessage, with the original kept as the cause.
			throw new ProtocolException(ProtocolErrorCode.SerializePosMessage,
					e.getMessage(), e);
		} catch (IOException ex) {
			throw new ProtocolException(ProtocolErrorCode.SerializePosMessage,
					ex.getMessage(), ex);

		}
	}

	public void setPromptMessage(List<PromptMessageItem> promptMessage) {
		this.promptMessage = promptMessage;
	}

	public void setServerBackstageReturnCode(String serverBackstageReturnCode) {
		this.serverBackstageReturnCode = serverBackstageReturnCode;
	}

	public void setServerResponseData(String serverResponseData) {
		this.serverResponseData = serverResponseData;
	}

}
