/*
 * Builds the downlink that asks the device to read a card's tracks. Callers set the options
 * through setters, and serialize turns each option that is set into its own tagged field before
 * the inherited serialization encodes the message. The prompt items are packed into one byte
 * stream that starts with a count. When the scattering factor is enabled and none has been set,
 * serialize creates an 8-byte array of zeros and keeps it in the field. Later serialize calls and
 * getScatteringFactor then return that array. newFindCardTypes is held and returned, but serialize
 * writes only findCardTypes.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.track.FindCardType;
import com.zallalin.telephone.protocol.track.NewFindCardType;
import com.zallalin.telephone.protocol.track.TrackItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AcquireTrackMessageDownlink extends DownlinkBaseDeviceProtocolInitiative {
	/**
	 * 阅读超时控制【0x04】
	 */
	private int timeout;
	/**
	 * 提示信息，先写条目数，再依次写入各条目【0x05】
	 */
	private List<TrackItem> promptMessage = null;
	/**
	 * 需要读取的数据安全模式【0xBF0F】
	 */
	private String dataSecurityModel;
	/**
	 * 数据转轨二磁道加密数据【0xBF02】
	 */
	private String twoSecter;
	/**
	 * 数据转轨三磁道加密数据【0xBF03】
	 */
	private String threeSecter;
	/**
	 * 随机分散因子，进行国标算法计算时使用的分散因子。有效值：8字节随机数。【0xBF23】
	 */
	private byte[] scatteringFactor = null;

	/**
	 * 需要检测的卡片类型。重要参数【0xEF0B】
	 */
	private FindCardType findCardTypes = null;

	/**
	 * 需要检测的卡片类型
	 */
	private NewFindCardType newFindCardTypes = null;

	/**
	 * 键盘计算PIN BLOCK 使用的工作密钥的密钥组索引，表示使用哪个密钥组中的“磁道密钥”。【0xBF28】
	 */
	private int trackWorkKeyIndex = -1;
	/**
	 * True when the no-argument constructor is used. While it is true, serialize writes tag 0xBF23
	 * on every call, creating a zero-filled 8-byte factor if none was set.
	 */
	private boolean includeScatteringFactor;

	/**
	 * Default form, with the scattering factor enabled.
	 */
	public AcquireTrackMessageDownlink() {
		super();
		this.setCommandNumber((byte) 0x11);
		this.setCommandType((byte) 0xFF);
		this.includeScatteringFactor = true;
	}

	/**
	 * Passing false leaves tag 0xBF23 out even when a factor has been set.
	 */
	public AcquireTrackMessageDownlink(boolean includeScatteringFactor) {
		super();
		this.setCommandNumber((byte) 0x11);
		this.setCommandType((byte) 0xFF);
		this.includeScatteringFactor = includeScatteringFactor;
	}

	public String getDataSecurityModel() {
		return dataSecurityModel;
	}

	public FindCardType getFindCardTypes() {
		return findCardTypes;
	}

	public NewFindCardType getNewFindCardTypes() {
		return this.newFindCardTypes;
	}

	public List<TrackItem> getPromptMessage() {
		return this.promptMessage;
	}

	public byte[] getScatteringFactor() {
		return scatteringFactor;
	}

	public String getThreeSecter() {
		return threeSecter;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getTrackWorkKeyIndex() {
		return trackWorkKeyIndex;
	}

	public String getTwoSecter() {
		return twoSecter;
	}

	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			// -1 means no key index. Other values are truncated to one byte; for example, 3 is
			// sent as 0x03.
			if (this.trackWorkKeyIndex != -1) {
				FieldImpl tmpfield;
				tmpfield = new FieldImpl((byte) this.trackWorkKeyIndex);
				this.fields.put(0xBF28, tmpfield);
			}
			// A timeout of zero is left out. Other values go out as one byte; for example, 30 is
			// sent as 0x1E.
			if (this.timeout != 0) {
				FieldImpl tmpfield;
				tmpfield = new FieldImpl((byte) this.timeout);
				this.fields.put(0x04, tmpfield);
			}

			if (this.promptMessage != null) {

				// Layout of the 0x05 field: one count byte, followed by each item as written by
				// writeTrackItem, in list order.
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so a list of 3 items
				// writes 0x03. Counts above 255 keep only their low byte.
				output.write(this.promptMessage.size());
				for (TrackItem item : this.promptMessage) {
					this.writeTrackItem(item, output);
				}
				output.flush();
				// Closing a ByteArrayOutputStream has no effect, so toByteArray below still
				// returns everything that was written.
				output.close();

				FieldImpl tmpfield;
				tmpfield = new FieldImpl(output.toByteArray());
				this.fields.put(0x05, tmpfield);

			}
			if (this.includeScatteringFactor) {
				// The new array is stored in the field, not just used locally, so the factor
				// persists for later calls on this object.
				if (scatteringFactor == null) {
					scatteringFactor = new byte[8];
				}
				FieldImpl tmpfield;
				tmpfield = new FieldImpl(scatteringFactor);
				this.fields.put(0xBF23, tmpfield);
			}
			if (this.findCardTypes != null) {
				FieldImpl tmpfield;
				// The int from getValue is cast to one byte, so only its low 8 bits are sent.
				tmpfield = new FieldImpl((byte) this.findCardTypes.getValue());
				this.fields.put(0xEF0B, tmpfield);
			}
			// The security mode is sent as ASCII only when StringUtils.isEmpty returns false for it.
			if (!StringUtils.isEmpty(this.dataSecurityModel)) {
				FieldImpl tmpfield;
				tmpfield = new FieldImpl(this.dataSecurityModel);
				// The ASCII encoding is set on the security-mode string, as is done for the card
				// number in the PIN downlink.
				tmpfield.setEncoding("ascii");
				this.fields.put(0xBF0F, tmpfield);
			}
			// Only null is tested here, not emptiness. The text is passed to
			// Converter.hexStringToByte and stored as bytes under tag 0xBF02.
			if (this.twoSecter != null) {
				FieldImpl tmpfield;
				tmpfield = new FieldImpl(Converter.hexStringToByte(this.twoSecter));
				this.fields.put(0xBF02, tmpfield);
			}
			// Handled the same way as the second-track data, under tag 0xBF03.
			if (this.threeSecter != null) {
				FieldImpl tmpfield;
				tmpfield = new FieldImpl(Converter.hexStringToByte(this.threeSecter));
				this.fields.put(0xBF03, tmpfield);
			}

			return super.serialize();
		} catch (final ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		} catch (IOException e) {
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		}
	}

	public void setDataSecurityModel(String dataSecurityModel) {
		this.dataSecurityModel = dataSecurityModel;
	}

	public void setFindCardTypes(FindCardType findCardTypes) {
		this.findCardTypes = findCardTypes;
	}

	public void setNewFindCardTypes(NewFindCardType newFindCardTypes) {
		this.newFindCardTypes = newFindCardTypes;
	}

	public void setPromptMessage(List<TrackItem> promptMessage) {
		this.promptMessage = promptMessage;
	}

	public void setScatteringFactor(byte[] scatteringFactor) {
		this.scatteringFactor = scatteringFactor;
	}

	public void setThreeSecter(String threeSecter) {
		this.threeSecter = threeSecter;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setTrackWorkKeyIndex(int trackWorkKeyIndex) {
		this.trackWorkKeyIndex = trackWorkKeyIndex;
	}

	public void setTwoSecter(String twoSecter) {
		this.twoSecter = twoSecter;
	}

}
