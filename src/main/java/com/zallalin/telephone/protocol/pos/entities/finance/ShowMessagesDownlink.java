/*
 * Builds the show-message request, command 0x13 with type 0xFF, telling the terminal to display a
 * prompt. serialize adds the timeout, prompt, message type and display pattern when they are set,
 * then delegates to the base encoder.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.pos.entity.ShowPatternValue;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 显示提示消息
 * </p>
 */
public class ShowMessagesDownlink extends DownlinkBaseDeviceProtocolInitiative {

	private String promptMessage;

	private ShowPatternValue showPattern;

	/**
	 * Boxed so that null can mean the field is omitted. The constructor defaults it to 1, so tag
	 * 0xBF22 is sent unless a caller clears it.
	 */
	private Byte showMessageType;

	/**
	 * -1 means no timeout field. Other values are cast to one byte for tag 4, so only 0 to 255
	 * pass unchanged.
	 */
	private int timeout = -1;

	public ShowMessagesDownlink() {
		super();
		setCommandType((byte) 0xFF);
		setCommandNumber((byte) 0x13);
		showMessageType = 1;
	}

	public String getPromptMessage() {
		return promptMessage;
	}

	public Byte getShowMessageType() {
		return showMessageType;
	}

	public ShowPatternValue getShowPattern() {
		return showPattern;
	}

	public int getTimeout() {
		return timeout;
	}

	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			if (this.timeout != -1) {
				FieldImpl timeoutField = new FieldImpl((byte) timeout);
				sendFields.put(4, timeoutField);
			}
			if (!StringUtils.isEmpty(this.promptMessage)) {
				// Unlike the ASCII text fields in the other requests, no encoding is set here, so
				// the prompt uses FieldImpl's default. Null or empty prompts are skipped.
				FieldImpl promptMessageField = new FieldImpl(promptMessage);
				sendFields.put(5, promptMessageField);
			}
			if (this.showMessageType != null) {
				FieldImpl showMessageTypeField = new FieldImpl(showMessageType.byteValue());
				sendFields.put(0xBF22, showMessageTypeField);
			}
			

			if (this.showPattern != null) {
				// The pattern enum's value() is cast to one byte under tag 10.
				FieldImpl showPatternField = new FieldImpl((byte) showPattern.value());
				sendFields.put(10, showPatternField);
			}

			return super.serialize();
		} catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		}

	}

	public void setPromptMessage(String promptMessage) {
		this.promptMessage = promptMessage;
	}

	public void setShowMessageType(Byte showMessageType) {
		this.showMessageType = showMessageType;
	}

	public void setShowPattern(ShowPatternValue showPattern) {
		this.showPattern = showPattern;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

}
