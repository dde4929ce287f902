/*
 * Serializes the 采集卡号 command (number 0x20, type 0xFF) from three optional settings: a timeout
 * byte as field 0x04, a prompt list as field 0x05, and the card type identification as ASCII field
 * 0xBF1D. Each setting is added only when set, with -1 and null as the unset markers. All fields
 * are placed in downlinkFields before the base class builds the message. The card type starts as
 * FindCardType.AllCardSupport, so field 0xBF1D is sent unless a caller sets the type to null.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.track.FindCardType;
import com.zallalin.telephone.protocol.track.TrackItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 采集卡号
 */
public class PosAcquireCardNumberDownlink extends DownlinkBaseDeviceProtocolInitiative {

	/** 超时时间。 */
	private int timeout = -1;

	/** 交易提示信息。 */
	private List<TrackItem> promptMessage;
	
	/** 采集卡号类型标识。 */
	private FindCardType acquireCardNumberTypeIdentification;
	
	
	/**
	 * Instantiates a new pos acquire card number downlink.
	 */
	public PosAcquireCardNumberDownlink() {
		this.setCommandNumber((byte) 0x20);
		this.setCommandType((byte) 0xFF);
		
		this.acquireCardNumberTypeIdentification = FindCardType.AllCardSupport;
	}
	

	/**
	 * 获取采集卡号类型标识。.
	 *
	 * @return the 采集卡号类型标识。
	 */
	public FindCardType getAcquireCardNumberTypeIdentification() {
		return acquireCardNumberTypeIdentification;
	}
	

	/**
	 * 获取交易提示信息。.
	 *
	 * @return the 交易提示信息。
	 */
	public List<TrackItem> getPromptMessage() {
		return promptMessage;
	}
	

	/**
	 * 获取超时时间。.
	 *
	 * @return the 超时时间。
	 */
	public int getTimeout() {
		return timeout;
	}
	

	@Override
	public byte[] serialize() throws ProtocolException {
		try{
			//判断超时时间字段是否设置。
			if(timeout != -1){
				//字段N：超时时间。
				FieldImpl field = new FieldImpl((byte)timeout);
				// The byte cast keeps only the low eight bits of timeout, so 300 is sent as 44.
				// Values from 0 to 255 keep their bit pattern.
				downlinkFields.put(0x04, field);
			}
			
			// The prompt list is packed as a count byte followed by each TrackItem from
			// writeTrackItem. An empty list sends only a zero count, and a null list omits field
			// 0x05.
			if(promptMessage != null){
				//字段N1：交易提示信息。
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				
				//字段长度。(提示项的个数。)
				buffer.write(promptMessage.size());
				for(TrackItem entity : promptMessage){
					writeTrackItem(entity, buffer);
				}
				
				//flush。
				buffer.flush();
						
				//close。
				buffer.close();
					
				FieldImpl field = new FieldImpl(buffer.toByteArray());
				downlinkFields.put(0x05, field);
					
			}
			
			if(this.acquireCardNumberTypeIdentification != null){
				FieldImpl field = new FieldImpl(acquireCardNumberTypeIdentification.getValue());
				// ASCII encoding is set on this field only; the timeout and prompt fields are
				// built without it.
				field.setEncoding("ascii");
				downlinkFields.put(0xBF1D, field);
			}
			
			
			return super.serialize();
		}catch(ProtocolException e){
			// Base-class ProtocolExceptions are rewrapped here, and the IOException declared by
			// the stream calls is rewrapped below. Both keep the message and cause under the
			// SerializePosMessage type.
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage,e.getMessage(), e);
		}catch(IOException e){
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage,e.getMessage(), e);
		}
	}
	
	
	/**
	 * 设置采集卡号类型标识。.
	 *
	 * @param acquireCardNumberTypeIdentification the 采集卡号类型标识。
	 */
	public void setAcquireCardNumberTypeIdentification(
			FindCardType acquireCardNumberTypeIdentification) {
		this.acquireCardNumberTypeIdentification = acquireCardNumberTypeIdentification;
	}
	

	/**
	 * 设置交易提示信息。.
	 *
	 * @param promptMessage the 交易提示信息。
	 */
	public void setPromptMessage(List<TrackItem> promptMessage) {
		this.promptMessage = promptMessage;
	}

	/**
	 * Sets the 超时时间。.
	 *
	 * @param timeout the 超时时间。
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	
}
