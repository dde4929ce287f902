package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

/**
 * 打印数据下行
 */
public class PrintDataDownlink extends DownlinkBaseDeviceProtocolInitiative {
	
	/** 纯打印的数据包。 */
	private byte[] purePrintDataPackage = null;
	
	/** 带格式的打印数据包。 */
	private byte[] hasFormatPrintDataPackage = null;
	
	
	/** BMP图片的打印数据包。 */
	private byte[] bmpPicturePrintDataPackage = null;
	
	/** BMP图片的打印数据偏移。 */
	private Byte bmpPicturePrintDataOffset = null;
	
	/** 有MAC校验的打印数据包。 */
	private byte[] hasMacVerifyPrintDataPackage = null;
	
	
	/** 文件名。 */
	private String fileName = null;


	/**
	 * Instantiates a new print data downlink.
	 */
	public PrintDataDownlink() {
		this.setCommandNumber((byte) 0x16);
		this.setCommandType((byte) 0xFF);
	}
	
	
	/**
	 * Gets the BMP图片的打印数据偏移。.
	 *
	 * @return the BMP图片的打印数据偏移。
	 */
	public Byte getBmpPicturePrintDataOffset() {
		// Boxed so that null means no offset field. Any byte value, including 0, is sent.
		return bmpPicturePrintDataOffset;
	}


	/**
	 * Gets the BMP图片的打印数据包。.
	 *
	 * @return the BMP图片的打印数据包。
	 */
	public byte[] getBmpPicturePrintDataPackage() {
		return bmpPicturePrintDataPackage;
	}


	/**
	 * Gets the 文件名。.
	 *
	 * @return the 文件名。
	 */
	public String getFileName() {
		return fileName;
	}


	/**
	 * Gets the 带格式的打印数据包。.
	 *
	 * @return the 带格式的打印数据包。
	 */
	public byte[] getHasFormatPrintDataPackage() {
		return hasFormatPrintDataPackage;
	}


	/**
	 * Gets the 有MAC校验的打印数据包。.
	 *
	 * @return the 有MAC校验的打印数据包。
	 */
	public byte[] getHasMacVerifyPrintDataPackage() {
		return hasMacVerifyPrintDataPackage;
	}
	

	/**
	 * Gets the 纯打印的数据包。.
	 *
	 * @return the 纯打印的数据包。
	 */
	public byte[] getPurePrintDataPackage() {
		return purePrintDataPackage;
	}
	

	
	/**
	 * Each non-null property adds its own field, so several payload kinds can go out in one
	 * request. Nothing here requires exactly one payload or ties the offset to the BMP package.
	 * Fields are only added, never removed, across repeated calls.
	 */
	@Override
	public byte[] serialize() throws ProtocolException {
		try{
			if(purePrintDataPackage != null){
				//字段N：纯打印的数据包。
				FieldImpl field = new FieldImpl(purePrintDataPackage);
				downlinkFields.put(0xBF12, field);
			}
			
			if(hasFormatPrintDataPackage != null){
				//字段N：带格式的打印数据包。
				FieldImpl field = new FieldImpl(hasFormatPrintDataPackage);
				downlinkFields.put(0xBF16, field);
			}
			
			
			
			if(bmpPicturePrintDataPackage != null){
				//字段N：BMP图片的打印数据包。
				FieldImpl field = new FieldImpl(bmpPicturePrintDataPackage);
				downlinkFields.put(0xBF19, field);
			}
			
			// Sent whenever it is set, even without a BMP package.
			if(bmpPicturePrintDataOffset != null){
				//字段N：BMP图片的打印数据偏移。
				FieldImpl field = new FieldImpl(bmpPicturePrintDataOffset.byteValue());
				downlinkFields.put(0xBF18, field);
			}
			
			if(hasMacVerifyPrintDataPackage != null){
				//字段N：有MAC校验的打印数据包。
				FieldImpl field = new FieldImpl(hasMacVerifyPrintDataPackage);
				downlinkFields.put(0xBF1A, field);
			}
			
			// Passed to FieldImpl as a String with no encoding set here, unlike the fields
			// elsewhere that set ASCII explicitly.
			if(fileName != null){
				//字段N+1：文件名。
				FieldImpl field = new FieldImpl(fileName);
				downlinkFields.put(0xBF2E, field);
			}
			
			
			
			return super.serialize();
		}catch(ProtocolException e){
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage,e.getMessage(), e);
		}
	}


	
	/**
	 * Sets the BMP图片的打印数据偏移。.
	 *
	 * @param bmpPicturePrintDataOffset the BMP图片的打印数据偏移。
	 */
	public void setBmpPicturePrintDataOffset(Byte bmpPicturePrintDataOffset) {
		this.bmpPicturePrintDataOffset = bmpPicturePrintDataOffset;
	}


	/**
	 * Sets the BMP图片的打印数据包。.
	 *
	 * @param bmpPicturePrintDataPackage the BMP图片的打印数据包。
	 */
	public void setBmpPicturePrintDataPackage(byte[] bmpPicturePrintDataPackage) {
		this.bmpPicturePrintDataPackage = bmpPicturePrintDataPackage;
	}


	/**
	 * Sets the 文件名。.
	 *
	 * @param fileName the 文件名。
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


	/**
	 * Sets the 带格式的打印数据包。.
	 *
	 * @param hasFormatPrintDataPackage the 带格式的打印数据包。
	 */
	public void setHasFormatPrintDataPackage(byte[] hasFormatPrintDataPackage) {
		this.hasFormatPrintDataPackage = hasFormatPrintDataPackage;
	}


	/**
	 * Sets the 有MAC校验的打印数据包。.
	 *
	 * @param hasMacVerifyPrintDataPackage the 有MAC校验的打印数据包。
	 */
	public void setHasMacVerifyPrintDataPackage(
			byte[] hasMacVerifyPrintDataPackage) {
		this.hasMacVerifyPrintDataPackage = hasMacVerifyPrintDataPackage;
	}
	

	/**
	 * Sets the 纯打印的数据包。.
	 *
	 * @param purePrintDataPackage the 纯打印的数据包。
	 */
	public void setPurePrintDataPackage(byte[] purePrintDataPackage) {
		this.purePrintDataPackage = purePrintDataPackage;
	}
	
}
