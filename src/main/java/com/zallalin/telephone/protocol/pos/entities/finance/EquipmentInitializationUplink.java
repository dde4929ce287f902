/*
 * Decodes the terminal's initialization reply into identity strings, record-storage counts,
 * capability flags and key-load status. deserialize lets the base class fill receivedFields and
 * then reads each tag only if it is present. Most text tags are decoded as ASCII, except the
 * merchant name, which is GBK. Three tags hold two-byte counts that Converter.calculateLength
 * combines. Tags 0x0D and 0x0E are bitmaps: byteToBit turns each byte into an eight-character 0/1
 * string, and the parse helpers set one boolean per position. A tag that is absent leaves its
 * default: null for strings, -1 for counts and false for flags.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.error.ProtocolErrorCode;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/**
 * 终端初始化<br>
 * 用来获取终端的基本信息
 */
public class EquipmentInitializationUplink extends UplinkBaseDeviceProtocolInitiative {

	/**
	 * Every string field below stays null unless deserialize finds its tag.
	 */
	private String merchantNumber;    // 商户号
	private String terminalNumber;    // 终端号
	private String serialNumber;      // 硬件设备序列号
	private String secretKeyUpdateTime;  // 密钥更新时间
	private String terminalTime;       //终端时间
	private String merchantName;      // 商户名  GBK
	private String posProgramVersion;   //终端软件版本
	/**
	 * This and the next two counts start at -1, and they keep that value when tags 0xEF14, 0xEF15
	 * or 0xEF16 are missing, so -1 tells you the field was absent.
	 */
	private int recordSize =-1;           //流水记录固定大小
	private int effectiveRecordNumber=-1;   //有效流水记录条数
	private int remainSpaceRecordNumber =-1;  //剩余流水记录存储空间，流水记录的个数
	private String posSN;//SN号
	private String CSN;  //CSN号
	private String KSN;        //KSN号
	private String bootVerSion;    //终端Bootloader版本号
	private String PID;           //终端应用PID
	private String FN;            //流水号
	private String CID;
	private String batteryLevel;       //电池电量
	private String batteryPercentage;  // 显示电池电量百分比
	private String hardVersion;   // 终端硬件版本号
	/**
	 * Each flag is false both when its bit is 0 and when tag 0x0D or 0x0E was absent, so a false
	 * value alone cannot tell you which.
	 */
	private boolean supportQuickPass;   // 是否支持QuickPass
	private boolean supportOffLine;     //是否支持脱机交易
	private boolean supportLCD;    //是否支持LCD显示
	private boolean supportPrint;   //是否支持打印
	private boolean supportMagCard;    //是否支持磁卡
	private boolean supportICCard;    //是否支持IC卡（接触式）
	private boolean supportBlueTooth;    //是否支持蓝牙
	private boolean supportAudio;    //是否支持音频
	private boolean supportUSB;   //是否支持USB
	private boolean factoryModel;   // 是否是出厂模式  1 有效
	private boolean mainkeyLoaded;  //是否已下载主密钥
	private boolean workingkeyLoaded;   //是否已下载PIN、MAC、TRACK工作密钥
	private boolean DUKPTkeyLoaded;  // 是否已下载DUKPT密钥

	/**
	 * Expects the eight-character string from byteToBit, where index 0 is the most significant
	 * bit. That bit maps to QuickPass and index 7 maps to audio. For example, 0x81 gives
	 * "10000001", so only QuickPass and audio become true. A shorter string makes substring throw.
	 */
	private void parseSupportFlags(String status) {
		setSupportAudio(parseFlag(status.substring(7, 8)));		
		setSupportBlueTooth(parseFlag(status.substring(6, 7)));
		setSupportICCard(parseFlag(status.substring(5, 6)));
		setSupportLCD(parseFlag(status.substring(4, 5)));
		setSupportMagCard(parseFlag(status.substring(3, 4)));
		setSupportOffLine(parseFlag(status.substring(2, 3)));
		setSupportPrint(parseFlag(status.substring(1, 2)));
		setSupportQuickPass(parseFlag(status.substring(0, 1)));
		
	}
	
	/**
	 * Only the least significant bit of the second capability byte is read. For example, 0x01 sets
	 * USB true, and the other seven bits are ignored.
	 */
	private void parseUsbFlag(String status) {
		setSupportUSB(parseFlag(status.substring(7, 8)));
	}
	/**
	 * The leading "" forces string concatenation; without it, the eight 0/1 ints would be added as
	 * numbers. Masking with 0x1 after each shift drops the sign extension of negative bytes. For
	 * example, (byte)0xA5 gives "10100101", and (byte)0x80 gives "10000000".
	 */
	public static String byteToBit(byte b) {
		return ""
				+ ((b >> 7) & 0x1) + ((b >> 6) & 0x1)
				+ ((b >> 5) & 0x1) + ((b >> 4) & 0x1)
				+ ((b >> 3) & 0x1) + ((b >> 2) & 0x1)
				+ ((b >> 1) & 0x1) + ((b >> 0) & 0x1);
	}
	/**
	 * Reads the four low bits, counting from the least significant: factory mode, main key,
	 * working keys, DUKPT key. The upper four bits are ignored. For example, 0x0B gives
	 * "00001011", which makes factory mode, main key and DUKPT true and working keys false.
	 */
	private void parseStatusFlags(String status) {
		setFactoryModel(parseFlag(status.substring(7, 8)));		
		setMainkeyLoaded(parseFlag(status.substring(6, 7)));
		setWorkingkeyLoaded(parseFlag(status.substring(5, 6)));
		setDUKPTkeyLoaded(parseFlag(status.substring(4, 5)));
		
	}

	/**
	 * Only the exact string "1" is true; any other character is false.
	 */
	private boolean parseFlag(String status) {
		return status.equals("1");
	}

	@SuppressWarnings("unused")
	@Override
	public void deserialize(byte[] messageBuff) throws ProtocolException {
		try {
			// This fills receivedFields and must run before any lookup below.
			super.deserialize(messageBuff);

			Field field = receivedFields.get(0xbf05);
			if (field != null) {
				// The encoding must be set before getStringValue, because it decides how the bytes
				// are turned into text.
				field.setEncoding("ascii");
				setMerchantNumber(field.getStringValue());
			}

			field = receivedFields.get(0xbf06);
			if (field != null) {
				field.setEncoding("ascii");
				setTerminalNumber(field.getStringValue());
			}
			field = receivedFields.get(0xbf07);
			if (field != null) {
				field.setEncoding("ascii");
				setSerialNumber(field.getStringValue());
			}

			// Mixed-case hex such as 0xBf0d is the same int as 0xBF0D, so the letter case of these
			// map keys does not matter.
			field = receivedFields.get(0xBf0d);
			if (field != null) {
				field.setEncoding("ascii");
				setSecretKeyUpdateTime(field.getStringValue());
			}

			field = receivedFields.get(0xBf0e);
			if (field != null) {
				field.setEncoding("ascii");
				setTerminalTime(field.getStringValue());
			}

			field = receivedFields.get(0xBf13);
			if (field != null) {
				// The merchant name is the only field decoded as GBK, so it can hold Chinese
				// characters that ASCII cannot.
				field.setEncoding("gbk");
				setMerchantName( field.getStringValue());
			}

			field = receivedFields.get(0xbf1c);
			if (field != null) {
				field.setEncoding("ascii");
				setPosProgramVersion( field.getStringValue());
			}

			field = receivedFields.get(0xef14);
			if (field != null) {
				byte[] bytes =field.getBytes();
				// Only bytes[0] and bytes[1] are passed to Converter.calculateLength, which forms
				// the count; any extra bytes are ignored, and a field shorter than two bytes
				// throws ArrayIndexOutOfBoundsException.
				setRecordSize(Converter.calculateLength( bytes[0],bytes[1]));
			}

			field = receivedFields.get(0xef15);
			if (field != null) {
				byte[] bytes =field.getBytes();
				setEffectiveRecordNumber(Converter.calculateLength( bytes[0],bytes[1]));
			}

			field = receivedFields.get(0xef16);
			if (field != null) {
				byte[] bytes =field.getBytes();
				setRemainSpaceRecordNumber(Converter.calculateLength( bytes[0],bytes[1]));
			}

			// One-byte tags such as 0x0b share the same receivedFields map as the two-byte 0xBFxx
			// and 0xEFxx tags.
			field = receivedFields.get(0x0b);
			if (field != null) {
				field.setEncoding("ascii");
				setPosSN( field.getStringValue());
			}

			field = receivedFields.get(0x0d);
			if (field != null) {
				byte[] bytes =field.getBytes();
				// Tag 0x0D needs at least two bytes: the first holds the eight capability bits,
				// and the second holds the USB bit.
				parseSupportFlags(byteToBit(bytes[0]));
				parseUsbFlag(byteToBit(bytes[1]));
			}
			field = receivedFields.get(0x0e);
			if (field != null) {
				// Only the first byte of tag 0x0E is read, for the four key-status bits.
				parseStatusFlags(byteToBit(field.getBytes()[0]));
			}

			field = receivedFields.get(0x0f);
			if (field != null) {
				field.setEncoding("ascii");
				setCSN(field.getStringValue());
			}

			field = receivedFields.get(0x10);
			if (field != null) {
				field.setEncoding("ascii");
				setKSN(field.getStringValue());
			}

			field = receivedFields.get(0x11);
			if (field != null) {
				field.setEncoding("ascii");
				setBootVerSion( field.getStringValue());
			}

			field = receivedFields.get(0x12);
			if (field != null) {
				field.setEncoding("ascii");
				setPID(field.getStringValue());
			}

			field = receivedFields.get(0x13);
			if (field != null) {
				field.setEncoding("ascii");
				setFN( field.getStringValue());
			}

			field = receivedFields.get(0x14);
			if (field != null) {
				field.setEncoding("ascii");
				setCID( field.getStringValue());
			}

			field = receivedFields.get(0x15);
			if (field != null) {
				field.setEncoding("ascii");
				// The battery level is kept as the text the device sent and is not parsed into a
				// number.
				setBatteryLevel( field.getStringValue());
			}

			// 显示剩余电池电量
			field = receivedFields.get(0x16);
			if (field != null) {
				field.setEncoding("ascii");
				setBatteryPercentage( field.getStringValue());
			}

			field = receivedFields.get(0x17);
			if (field != null) {
				field.setEncoding("ascii");
				setHardVersion(field.getStringValue());
			}
		} catch (ProtocolException e) {
			// Only a ProtocolException is rewrapped as DeserializePosMessage; an index error from
			// a field that is too short passes through unwrapped.
			throw new ProtocolException(ProtocolErrorCode.DeserializePosMessage,
					e.getMessage(), e);
		}
	}

	public String getBatteryLevel() {
		return batteryLevel;
	}

	public String getBatteryPercentage() {
		return batteryPercentage;
	}

	public String getBootVerSion() {
		return bootVerSion;
	}

	public String getCID() {
		return CID;
	}

	public String getCSN() {
		return CSN;
	}

	public int getEffectiveRecordNumber() {
		return effectiveRecordNumber;
	}

	public String getFN() {
		return FN;
	}

	public String getHardVersion() {
		return hardVersion;
	}

	public String getKSN() {
		return KSN;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMerchantNumber() {
		return merchantNumber;
	}

	public String getPID() {
		return PID;
	}

	public String getPosProgramVersion() {
		return posProgramVersion;
	}

	public String getPosSN() {
		return posSN;
	}

	public int getRecordSize() {
		return recordSize;
	}

	public int getRemainSpaceRecordNumber() {
		return remainSpaceRecordNumber;
	}

	public String getSecretKeyUpdateTime() {
		return secretKeyUpdateTime;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getTerminalNumber() {
		return terminalNumber;
	}

	public String getTerminalTime() {
		return terminalTime;
	}

	public boolean isDUKPTkeyLoaded() {
		return DUKPTkeyLoaded;
	}

	public boolean isFactoryModel() {
		return factoryModel;
	}

	public boolean isMainkeyLoaded() {
		return mainkeyLoaded;
	}

	public boolean isSupportAudio() {
		return supportAudio;
	}

	public boolean isSupportBlueTooth() {
		return supportBlueTooth;
	}

	public boolean isSupportICCard() {
		return supportICCard;
	}

	public boolean isSupportLCD() {
		return supportLCD;
	}

	public boolean isSupportMagCard() {
		return supportMagCard;
	}

	public boolean isSupportOffLine() {
		return supportOffLine;
	}

	public boolean isSupportPrint() {
		return supportPrint;
	}

	public boolean isSupportQuickPass() {
		return supportQuickPass;
	}

	public boolean isSupportUSB() {
		return supportUSB;
	}

	public boolean isWorkingkeyLoaded() {
		return workingkeyLoaded;
	}

	public void setBatteryLevel(String batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public void setBatteryPercentage(String batteryPercentage) {
		this.batteryPercentage = batteryPercentage;
	}

	public void setBootVerSion(String bootVerSion) {
		this.bootVerSion = bootVerSion;
	}

	public void setCID(String cID) {
		CID = cID;
	}

	public void setCSN(String cSN) {
		CSN = cSN;
	}

	public void setDUKPTkeyLoaded(boolean dUKPTkeyLoaded) {
		DUKPTkeyLoaded = dUKPTkeyLoaded;
	}

	public void setEffectiveRecordNumber(int effectiveRecordNumber) {
		this.effectiveRecordNumber = effectiveRecordNumber;
	}

	public void setFN(String fN) {
		FN = fN;
	}

	public void setFactoryModel(boolean factoryModel) {
		this.factoryModel = factoryModel;
	}

	public void setHardVersion(String hardVersion) {
		this.hardVersion = hardVersion;
	}

	public void setKSN(String kSN) {
		KSN = kSN;
	}

	public void setMainkeyLoaded(boolean mainkeyLoaded) {
		this.mainkeyLoaded = mainkeyLoaded;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setMerchantNumber(String merchantNumber) {
		this.merchantNumber = merchantNumber;
	}

	public void setPID(String pID) {
		PID = pID;
	}

	public void setPosProgramVersion(String posProgramVersion) {
		this.posProgramVersion = posProgramVersion;
	}

	public void setPosSN(String posSN) {
		this.posSN = posSN;
	}

	public void setRecordSize(int recordSize) {
		this.recordSize = recordSize;
	}

	public void setRemainSpaceRecordNumber(int remainSpaceRecordNumber) {
		this.remainSpaceRecordNumber = remainSpaceRecordNumber;
	}

	public void setSecretKeyUpdateTime(String secretKeyUpdateTime) {
		this.secretKeyUpdateTime = secretKeyUpdateTime;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSupportAudio(boolean supportAudio) {
		this.supportAudio = supportAudio;
	}

	public void setSupportBlueTooth(boolean supportBlueTooth) {
		this.supportBlueTooth = supportBlueTooth;
	}

	public void setSupportICCard(boolean supportICCard) {
		this.supportICCard = supportICCard;
	}

	public void setSupportLCD(boolean supportLCD) {
		this.supportLCD = supportLCD;
	}

	public void setSupportMagCard(boolean supportMagCard) {
		this.supportMagCard = supportMagCard;
	}

	public void setSupportOffLine(boolean supportOffLine) {
		this.supportOffLine = supportOffLine;
	}

	public void setSupportPrint(boolean supportPrint) {
		this.supportPrint = supportPrint;
	}

	public void setSupportQuickPass(boolean supportQuickPass) {
		this.supportQuickPass = supportQuickPass;
	}

	public void setSupportUSB(boolean supportUSB) {
		this.supportUSB = supportUSB;
	}

	public void setTerminalNumber(String terminalNumber) {
		this.terminalNumber = terminalNumber;
	}

	public void setTerminalTime(String terminalTime) {
		this.terminalTime = terminalTime;
	}

	public void setWorkingkeyLoaded(boolean workingkeyLoaded) {
		this.workingkeyLoaded = workingkeyLoaded;
	}

	
}
