/*
 * Serializes the 输入金额 command with number 0x18 and type 0xFF. It adds a field only when a prompt
 * list is set: the list is packed as a count byte followed by each TrackItem written by the
 * inherited writeTrackItem, and the bytes are stored as field 0x05 before the base class builds
 * the message.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.track.TrackItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 输入金额<br>
 * 将打开键盘输入框输入金额。
 */
public class InputAmoutDownlink extends DownlinkBaseDeviceProtocolInitiative {

	/** 交易提示信息。 */
	private List<TrackItem> promptMessage;
	
	
	/**
	 * Instantiates a new input amount downlink.
	 */
	public InputAmoutDownlink() {
		this.setCommandNumber((byte) 0x18);
		this.setCommandType((byte) 0xFF);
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
			
			// A null list omits field 0x05 entirely, while an empty list still sends it as a
			// single zero byte.
			if(promptMessage != null){
				//字段N：交易提示信息。
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				
				//字段长度。(提示项的个数。)
				buffer.write(promptMessage.size());
				// The count byte written just before this loop comes from
				// ByteArrayOutputStream.write(int), which keeps only the low eight bits, so a list
				// of 256 items would be counted as 0.
				for(TrackItem entity : promptMessage){
					writeTrackItem(entity, buffer);
				}
				
				//flush。
				buffer.flush();
						
				//close。
				buffer.close();
				
				// flush() and close() have no effect on a ByteArrayOutputStream, so toByteArray()
				// still returns every byte written.
				FieldImpl field = new FieldImpl(buffer.toByteArray());
				downlinkFields.put(0x05, field);
				
			}
			
			return super.serialize();
		}catch(ProtocolException e){
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage,e.getMessage(), e);
		}catch(IOException e){
			// This catch is needed because OutputStream.flush() and ByteArrayOutputStream.close()
			// declare IOException. Both exception paths are rethrown as SerializePosMessage.
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage,e.getMessage(), e);
		}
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
