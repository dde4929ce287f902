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
 * 输入IMEI码
 */
public class InputIMEICodeDownlink extends DownlinkBaseDeviceProtocolInitiative {

	/** 交易提示信息。 */
	private List<TrackItem> promptMessage;
	
	/** 采集卡号类型标识。 */
	private FindCardType acquireCardNumberTypeIdentification = null;
	
	/** 输入的最小长度。 */
	private int inputMinlength = -1;
	
	/** 输入的最大长度。 */
	private int inputMaxlength = -1;
	

	/**
	 * Instantiates a new input IMEI code downlink.
	 */
	public InputIMEICodeDownlink() {
		this.setCommandNumber((byte) 0x17);
		this.setCommandType((byte) 0xFF);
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
	 * 获取输入的最大长度。.
	 *
	 * @return the 输入的最大长度。
	 */
	public int getInputMaxlength() {
		return inputMaxlength;
	}
	
	
	/**
	 * 获取输入的最小长度。.
	 *
	 * @return the 输入的最小长度。
	 */
	public int getInputMinlength() {
		return inputMinlength;
	}
	
	
	/**
	 * 获取交易提示信息。.
	 *
	 * @return the 交易提示信息。
	 */
	public List<TrackItem> getPromptMessage() {
		return promptMessage;
	}

	
	@Override
	public byte[] serialize() throws ProtocolException {
		try{
			
			// The prompt field is a one-byte item count followed by the items. An empty list sends
			// a count of 0, and counts above 255 wrap.
			if(promptMessage != null){
				//字段N：交易提示信息。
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
				
				// Closing a ByteArrayOutputStream has no effect, so the bytes are still available
				// here.
				FieldImpl field = new FieldImpl(buffer.toByteArray());
				downlinkFields.put(0x05, field);
				
			}
			
			// The type value is passed as is, with ASCII encoding. JudgeCardIsLocationDownlink
			// instead narrows the same enum's value to one byte.
			if(acquireCardNumberTypeIdentification != null){
				FieldImpl field = new FieldImpl(acquireCardNumberTypeIdentification.getValue());
				field.setEncoding("ascii");
				downlinkFields.put(0xBF1D, field);
			}
			
			// Each length is cast to one byte, so values above 255 wrap. -1, the unset default,
			// leaves a field out.
			if(this.inputMinlength != -1){
				FieldImpl field = new FieldImpl((byte)inputMinlength);
				downlinkFields.put(0xBF1E, field);
			}
			
			if(this.inputMaxlength != -1){
				FieldImpl field = new FieldImpl((byte)inputMaxlength);
				downlinkFields.put(0xBF1F, field);
			}
			
			
			return super.serialize();
		}catch(ProtocolException e){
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
	 * 设置输入的最大长度。.
	 *
	 * @param inputMaxlength the 输入的最大长度。
	 */
	public void setInputMaxlength(int inputMaxlength) {
		this.inputMaxlength = inputMaxlength;
	}
	

	/**
	 * 设置输入的最小长度。.
	 *
	 * @param inputMinlength the 输入的最小长度。
	 */
	public void setInputMinlength(int inputMinlength) {
		this.inputMinlength = inputMinlength;
	}

	/**
	 * 设置交易提示信息。.
	 *
	 * @param promptMessage the 交易提示信息。
	 */
	public void setPromptMessage(List<TrackItem> promptMessage) {
		this.promptMessage = promptMessage;
	}

	
}
