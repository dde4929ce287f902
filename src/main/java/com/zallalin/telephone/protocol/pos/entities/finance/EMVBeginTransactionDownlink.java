/*
 * Builds the EMV begin-transaction request, command number 0x52 with command type 0xFF. Settings
 * are held in fields, and serialize turns each one that is set into a tagged field before the base
 * class encodes the message. An unset value is marked by -1 for key indexes and the transaction
 * type, 0 for the timeout and null for objects. Both constructors start with constrained online
 * set to true and transaction type 0x00. The one-argument constructor chooses whether the
 * scattering factor is sent.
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

/// <summary> EMV 开始交易 </summary>
public class EMVBeginTransactionDownlink extends DownlinkBaseDeviceProtocolInitiative {
	/// <summary> 超时时间 </summary>
	private long timeout;
	/// <summary> 交易内容按行保存 </summary>
	private List<TrackItem> promptMessage;
	/// <summary> 指定用于PIN加密的工作密钥索引号(默认:-1) </summary>
	private int pinWorkKeyIndex = -1;
	/// <summary> 指定用于TDK加解密数据的工作密钥索引号(默认:-1) </summary>
	private int trackWorkKeyIndex = -1;
	/// <summary> 是否使用离散因子 </summary>
	private boolean scatteringFactorEnabled;
	/// <summary> 离散因子 </summary>
	private byte[] scatteringFactor = null;
	/// <summary> 判断是否约束联机(默认true) </summary>
	private Boolean isConstraintOnline;
	/// <summary> 交易类型 </summary>	
	private byte transactionType = (byte) 0xFF;

	public EMVBeginTransactionDownlink() {
		this.setCommandNumber((byte)0x52);
		this.setCommandType((byte) 0xFF);
		this.isConstraintOnline = true;
		this.transactionType = 0x00;
		this.scatteringFactorEnabled = true;
	}

	/// <param name="scatteringFactorEnabled"> 是否启用离散因子 </param> 
	public EMVBeginTransactionDownlink(boolean scatteringFactorEnabled) {
		this.setCommandNumber((byte)0x52);
		this.setCommandType((byte) 0xFF);
		this.isConstraintOnline = true;
		this.transactionType = 0x00;
		this.scatteringFactorEnabled = scatteringFactorEnabled;
	}

	/// <summary> 获取判断是否约束联机 </summary>
	public Boolean getIsConstraintOnline() {
		return isConstraintOnline;
	}

	/// <summary> 获取指定用于PIN密文的工作密钥索引号 </summary>
	public int getPinWorkKeyIndex() {
		return pinWorkKeyIndex;
	}

	/// <summary> 获取交易内容按行保存 </summary>
	public List<TrackItem> getPromptMessage() {
		return promptMessage;
	}

	/// <summary> 获取离散因子 </summary>
	public byte[] getScatteringFactor() {
		return scatteringFactor;
	}

	/// <summary> 获取超时时间 </summary>
	public long getTimeout() {
		return timeout;
	}

	/// <summary> 获取指定用于商务密文的工作密钥索引号 </summary>
	public int getTrackWorkKeyIndex() {
		return trackWorkKeyIndex;
	}

	/// <summary> 获取交易类型 </summary>
	public byte getTransactionType() {
		return transactionType;
	}

	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			// Key indexes are cast to byte, so only their low 8 bits are sent; a value of -1
			// leaves the tag out.
			if (this.trackWorkKeyIndex != -1) {
				FieldImpl field = new FieldImpl((byte) this.trackWorkKeyIndex);
				this.fields.put(0xBF28, field);
			}
			if (this.pinWorkKeyIndex != -1) {
				FieldImpl field = new FieldImpl((byte) this.pinWorkKeyIndex);
				this.fields.put(0xBF26, field);
			}
			// A zero timeout omits tag 0x0004. The cast keeps the low 8 bits, so a timeout of 300
			// is sent as 44 (300 - 256).
			if (this.timeout != 0) {
				FieldImpl field = new FieldImpl((byte) this.timeout);
				this.fields.put(0x0004, field);
			}
			if (this.promptMessage != null) {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				// Field 0x0005 starts with the item count as one byte, because write(int) keeps
				// only the low 8 bits. The items follow in list order through writeTrackItem. An
				// empty list still yields the single count byte 0x00.
				output.write(promptMessage.size());

				for (TrackItem item : promptMessage) {
					writeTrackItem(item, output);
				}
				output.flush();
				output.close();

				FieldImpl field;
				field = new FieldImpl(output.toByteArray());
				this.fields.put(0x0005, field);
			}

			if (this.scatteringFactorEnabled) {
				// If the factor is enabled but was never set, a new 8-byte array is created and
				// kept in the field, so later calls reuse it.
				if (this.scatteringFactor==null) this.scatteringFactor =new byte[8];
				FieldImpl field = new FieldImpl(this.scatteringFactor);
				this.fields.put(0xBF23, field);
			}

			if (this.isConstraintOnline != null) {
				// true is sent as 1 and false as 0; null leaves tag 0xEF05 out.
				int value = isConstraintOnline ? 1 : 0;
				FieldImpl field = new FieldImpl((byte) value);
				this.fields.put(0xEF05, field);
			}

			// (byte)0xFF equals -1, so setting transaction type 0xFF omits tag 0xEF04, while the
			// constructors' 0x00 is sent.
			if (this.transactionType != -1) {
				FieldImpl field = new FieldImpl(this.transactionType);
				this.fields.put(0xEF04, field);
			}

			return super.serialize();
		} catch (ProtocolException ex) {
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, ex.getMessage(), ex);
		} catch (IOException e) {
			// An IOException from writing the prompt stream is wrapped as the same
			// SerializePosMessage error.
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		}
	}

	/// <summary> 设置判断是否约束联机 </summary>
	public void setIsConstraintOnline(Boolean value) {
		this.isConstraintOnline=value;
	}

	/// <summary> 设置pin密文加密密钥索引 </summary>
	public void setPinWorkKeyIndex(int value) {
		pinWorkKeyIndex = value;
	}

	/// <summary> 设置交易内容按行保存 </summary>
	public void setPromptMessage(List<TrackItem> value) {
		promptMessage = value;
	}

	/// <summary> 设置离散因子 </summary>
	public void setScatteringFactor(byte[] value) {
		scatteringFactor = value;
	}

	/// <summary> 超时时间 </summary>
	public void setTimeout(long value) {
		timeout = value;
	}

	/// <summary> 设置商务密文加密密钥索引 </summary>
	public void setTrackWorkKeyIndex(int value) {
		trackWorkKeyIndex = value;
	}

	/// <summary> 设置交易类型 </summary>
	public void setTransactionType(byte value) {
		transactionType = value;
	}
}
