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
 * IC卡简易流程
 */
public class ICCardSimpleFlowDownlink extends DownlinkBaseDeviceProtocolInitiative {
	
	/** 交易提示信息。 */
	private List<TrackItem> promptMessage;
	
	/** 散列因子。 */
	private byte[] scatteringFactor = null;
	
	/** 是否需要散列因子。 */
	private boolean scatteringFactorRequired;
	
	
	/**
	 * Instantiates a new iC card simple flow downlink.
	 */
	public ICCardSimpleFlowDownlink() {
		// The default constructor requires the scattering factor, so serialize always sends that
		// field.
		this.setCommandNumber((byte) 0x25);
		this.setCommandType((byte) 0xFF);
		this.scatteringFactorRequired = true;
	}
	
	
	/**
	 * Instantiates a new iC card simple flow downlink.
	 *
	 * @param scatteringFactorRequired the scattering factor required
	 */
	public ICCardSimpleFlowDownlink(boolean scatteringFactorRequired){
		this.setCommandNumber((byte) 0x25);
		this.setCommandType((byte) 0xFF);
		// When false, no scattering-factor field is sent, even if a factor was set.
		this.scatteringFactorRequired = scatteringFactorRequired;
	}
	
	
	/**
	 * Gets the 交易提示信息。.
	 *
	 * @return the 交易提示信息。
	 */
	public List<TrackItem> getPromptMessage() {
		return promptMessage;
	}
	

	/**
	 * Gets the 散列因子。.
	 *
	 * @return the 散列因子。
	 */
	public byte[] getScatteringFactor() {
		return scatteringFactor;
	}
	

	/**
	 * Fields are only ever put into downlinkFields, never removed. A property cleared after one
	 * serialize call therefore still leaves its earlier entry in place.
	 */
	@Override
	public byte[] serialize() throws ProtocolException {
		try{
			// The prompt field is a one-byte item count followed by each item. An empty list still
			// sends a count of 0. write keeps only the low eight bits, so a list of 256 items is
			// counted as 0.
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
				
				// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
				// written bytes.
				FieldImpl field = new FieldImpl(buffer.toByteArray());
				downlinkFields.put(0x05, field);
				
			}
			
			
			if(scatteringFactorRequired){
				
				// An unset factor is replaced by eight zero bytes and stored in the field.
				// getScatteringFactor returns that array afterwards, not null.
				if(scatteringFactor == null){
					scatteringFactor = new byte[8];
				}
				
				//字段N1：散列因子。
				FieldImpl field = new FieldImpl(scatteringFactor);
				downlinkFields.put(0xBF23, field);
			}
			
			
			return super.serialize();
		}catch(ProtocolException e){
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage,e.getMessage(), e);
		}catch(IOException e){
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage,e.getMessage(), e);
		}
	}


	/**
	 * Sets the 交易提示信息。.
	 *
	 * @param promptMessage the 交易提示信息。
	 */
	public void setPromptMessage(List<TrackItem> promptMessage) {
		this.promptMessage = promptMessage;
	}
	
	
	/**
	 * Sets the 散列因子。.
	 *
	 * @param scatteringFactor the 散列因子。
	 */
	public void setScatteringFactor(byte[] scatteringFactor) {
		this.scatteringFactor = scatteringFactor;
	}
	
}
