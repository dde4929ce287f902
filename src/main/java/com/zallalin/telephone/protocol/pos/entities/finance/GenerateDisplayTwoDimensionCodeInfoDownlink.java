/*
 * Builds the command 0x30 downlink that asks the terminal to generate and show a QR code.
 * serialize puts each value that is set into sendFields: the timeout as one byte under 0x04, the
 * prompt text under 0x05, the source data decoded from hex under 0xBF10, and the BMP print data as
 * raw bytes under 0xBF19. It then lets the base class frame them. A timeout of -1 or a null value
 * is left out.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.error.ProtocolErrorCode;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

/**
 * 二维码<br>
 * 终端生成二维码并显示
 */
public class GenerateDisplayTwoDimensionCodeInfoDownlink extends DownlinkBaseDeviceProtocolInitiative {

	/**
	 * -1 means unset. Any other value is cast to a byte, so only 0 to 255 arrive unchanged; for
	 * example, 300 (0x12C) is sent as 0x2C, which is 44.
	 */
	private int timeout = -1;//终端侧显示超时时间
	private String promptMessageString;//提示消息
	private String sourceDataPackage = null;//源数据包
	/**
	 * Raw bytes that are sent as given, with no hex decoding.
	 */
	private byte[] bmpPicturePrintDataPackage = null;//打印数据包

	public GenerateDisplayTwoDimensionCodeInfoDownlink()
	{
		super();
		this.setCommandNumber((byte)0x30);
		this.setCommandType((byte)0xFF);

	}

	public byte[] getBmpPicturePrintDataPackage() {
		return bmpPicturePrintDataPackage;
	}

	public String getPromptMessageString() {
		return promptMessageString;
	}

	public String getSourceDataPackage() {
		return sourceDataPackage;
	}

	public int getTimeout() {
		return timeout;
	}

	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			if (timeout != -1) {
				FieldImpl fieldImpl = new FieldImpl((byte)timeout);
				sendFields.put(0x04, fieldImpl);
			}
			
			if (promptMessageString != null) {
				ShowMessagesDownlink  showMessagesDownlink =new ShowMessagesDownlink();
				showMessagesDownlink.setPromptMessage(promptMessageString);

				showMessagesDownlink.serialize();

				// No encoding is set on this field, so the prompt text is encoded by FieldImpl's
				// default, unlike the ASCII fields in other commands.
				FieldImpl fieldImpl = new FieldImpl(promptMessageString);
				sendFields.put(0x05, fieldImpl);
			}

			if (sourceDataPackage != null) {
				// The source data is held as hex text and decoded to bytes only here, during
				// serialize.
				FieldImpl fieldImpl = new FieldImpl(Converter.hexStringToByte( sourceDataPackage));
				sendFields.put(0xBF10, fieldImpl);
			}
			
			if (bmpPicturePrintDataPackage != null) {
				// The array is passed to FieldImpl with no copy made here.
				FieldImpl fieldImpl = new FieldImpl(bmpPicturePrintDataPackage);
				sendFields.put(0xBF19, fieldImpl);
			}

			// The base serializer frames the collected tags under command 0x30 and type 0xFF.
			return super.serialize();
		} catch (ProtocolException e) {
			throw new ProtocolException(ProtocolErrorCode.SerializePosMessage,
					e.getMessage(), e);
		}
	}

	public void setBmpPicturePrintDataPackage(byte[] bmpPicturePrintDataPackage) {
		this.bmpPicturePrintDataPackage = bmpPicturePrintDataPackage;
	}

	public void setPromptMessageString(String promptMessageString) {
		this.promptMessageString = promptMessageString;
	}

	public void setSourceDataPackage(String sourceDataPackage) {
		this.sourceDataPackage = sourceDataPackage;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
