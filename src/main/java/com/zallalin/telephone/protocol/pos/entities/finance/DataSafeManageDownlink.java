package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.pos.entity.MacArithmeticType;

import org.apache.commons.lang3.StringUtils;

/// <summary> 数据安全管理 </summary>
public class DataSafeManageDownlink extends DownlinkBaseDeviceProtocolInitiative {

	/// <summary> 是否使用离散因子 </summary>
	private boolean scatteringFactorEnabled =true;
	/// <summary> 源数据包 </summary>
	private String sourceDataPackage =null;
	/// <summary> 离散因子 </summary>
    private byte[] scatteringFactor =null;
	/// <summary> 指定用于TPK加密的工作密钥索引号(默认:-1) </summary>
    private int tpkWorkKeyIndex=-1;
	/// <summary> 指定用于TAK验证MAC的工作密钥索引号(默认:-1) </summary>
    private int takWorkKeyIndex=-1;
	/// <summary> 指定用于TDK加解密数据的工作密钥索引号(默认:-1) </summary>
    private int tdkWorkKeyIndex=-1;
	/// <summary> 数据安全模式(默认:"0") </summary>
    private String dataSafePattern;
	/// <summary> MAC验证类型(默认:ECB) </summary>
    private MacArithmeticType macArithmeticFlag;


    /**
     * Defaults are pattern "0", MAC type ECB and scattering factor on. All three are sent unless
     * they are changed before serialize.
     */
    public DataSafeManageDownlink() {
		this.setCommandNumber((byte)0x14);
		this.setCommandType((byte)0xFF);
		this.dataSafePattern = "0";
		this.scatteringFactorEnabled=true;
		this.macArithmeticFlag=MacArithmeticType.ECB;
	}

    /// <param name="scatteringFactorEnabled"> 是否启用离散因子 </param> 
	public DataSafeManageDownlink(boolean scatteringFactorEnabled) {
		// Same defaults as the no-argument constructor, except that the caller chooses whether the
		// scattering factor is sent.
		this.setCommandNumber((byte)0x14);
		this.setCommandType((byte)0xFF);
		this.dataSafePattern = "0";
		this.macArithmeticFlag=MacArithmeticType.ECB;
		this.scatteringFactorEnabled = scatteringFactorEnabled;
	}

	/// <summary> 获取数据安全模式 </summary>
	public String getDataSafePattern() {
		return dataSafePattern;
	}

	/// <summary> 获取 MAC验证类型 </summary>
	public MacArithmeticType getMacArithmeticFlag() {
		return macArithmeticFlag;
	}

	/// <summary> 获取离散因子 </summary>
	public byte[] getScatteringFactor() {
		return scatteringFactor;
	}

	/// <summary> 获取源数据包 </summary>
	public String getSourceDataPackage() {
		return sourceDataPackage;
	}

	/// <summary> 指定用于TAK验证MAC的工作密钥索引号 </summary>
	public int getTakWorkKeyIndex() {
		return takWorkKeyIndex;
	}

	/// <summary> 指定用于TDK加解密数据的工作密钥索引号 </summary>
	public int getTdkWorkKeyIndex() {
		return tdkWorkKeyIndex;
	}

	/// <summary> 指定用于TPK加密的工作密钥索引号 </summary>
	public int getTpkWorkKeyIndex() {
		return tpkWorkKeyIndex;
	}

	@Override
	public byte[] serialize() throws ProtocolException {

		try {
		// A key index of -1 means not given, and its field is left out. Any other value is cast to
		// one byte, so only 0..255 arrive unchanged; for example, 256 is sent as 0.
		if (this.takWorkKeyIndex != -1) {
			FieldImpl field = new FieldImpl((byte) takWorkKeyIndex);
			this.fields.put(0xBF27, field);
		}

		if (this.tdkWorkKeyIndex != -1) {
			FieldImpl field = new FieldImpl((byte) tdkWorkKeyIndex);
			this.fields.put(0xBF28, field);
		}

		if (this.tpkWorkKeyIndex != -1) {
			FieldImpl field = new FieldImpl((byte) tpkWorkKeyIndex);
			this.fields.put(0xBF26, field);
		}

		// The MAC type goes under 0xBF29 only when it is non-null; setting it to null drops the
		// field.
		if (this.macArithmeticFlag != null) {
			FieldImpl field = new FieldImpl((byte) macArithmeticFlag.value());
			this.fields.put(0xBF29, field);
		}

		// The pattern is sent as ASCII text under 0xBF0F unless StringUtils.isEmpty returns true for it.
		if (!(StringUtils.isEmpty(dataSafePattern))) {
			FieldImpl field = new FieldImpl(dataSafePattern);
			field.setEncoding("ascii");
			this.fields.put(0xBF0F, field);
		}

		if (this.scatteringFactorEnabled) {
			// When the factor is enabled but was never set, a new 8-byte array is created and
			// kept, so getScatteringFactor returns it afterwards.
			if (this.scatteringFactor==null) this.scatteringFactor =new byte[8];
			FieldImpl field = new FieldImpl(scatteringFactor);
			this.fields.put(0xBF23, field);
		}

		if (sourceDataPackage != null) {
			// sourceDataPackage holds hex text, which is converted to bytes for 0xBF10.
			FieldImpl field = new FieldImpl(Converter.hexStringToByte(sourceDataPackage));
			this.fields.put(0xBF10, field);
		}

		return super.serialize();
		} catch (ProtocolException ex) {
			// Rethrown as SerializePosMessage, keeping the message and cause.
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, ex.getMessage(), ex);
		}
    }

	/// <summary> 设置数据安全模式 </summary>
	public void setDataSafePattern(String value) {
		dataSafePattern = value;
	}

	/// <summary> 设置 MAC验证类型 </summary>
	public void setMacArithmeticFlag(MacArithmeticType value) {
		macArithmeticFlag = value;
	}

	/// <summary> 设置离散因子 </summary>
	public void setScatteringFactor(byte[] value) {
		scatteringFactor = value;
	}

	/// <summary> 设置源数据包 </summary>
	public void setSourceDataPackage(String value) {
		sourceDataPackage = value;
	}

	/// <summary> 指定用于TAK验证MAC的工作密钥索引号 </summary>
	public void setTakWorkKeyIndex(int value) {
		takWorkKeyIndex = value;
	}

	/// <summary> 指定用于TDK加解密数据的工作密钥索引号 </summary>
	public void setTdkWorkKeyIndex(int value) {
		tdkWorkKeyIndex = value;
	}

	/// <summary> 指定用于TPK加密的工作密钥索引号 </summary>
	public void setTpkWorkKeyIndex(int value) {
		tpkWorkKeyIndex = value;
	}


}
