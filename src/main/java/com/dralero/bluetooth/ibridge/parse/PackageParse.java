/*
 * Frames outgoing commands and parses incoming frames for two serial packet formats. Each enum
 * constant supplies its own header, tail, length prefix, packing and response checks. The shared
 * read method blocks on an input stream and slides one byte at a time until the constant's header
 * appears. It then reads getPackagePreLength bytes, asks getPackageLength how many more bytes to
 * read, and checks the tail. respondPack then validates that raw frame against the expected
 * command and turns it into a Respond. Both constants compute their checksum with the shared XOR
 * verify, starting at index 2.
 */
package com.dralero.bluetooth.ibridge.parse;

import com.dralero.bluetooth.model.Respond;
import com.dralero.bluetooth.model.RespondStatus;
import com.dralero.util.HexUtil;
import com.dralero.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 不同的协议报文封装
 */
public enum PackageParse {

	/**
	 * 拉卡拉标准A格式,
	 * 
	 * <pre>
	 * 	请求文格式=  包头（1）+包头（1）+包长度（2）+指令类型(1) + 指令（2）+包序号(1)+表示域（N）+ 包尾(1)+校验值(1)
	 * 	响应文格式 = 包头(1)+包头(1)+包长度（2）+响应类型(1) + 指令(2) + 包序号(1) + 错误码(2) + 返回域（N）+包尾(1)+校验值(1)
	 * 
	 * <pre>
	 * <br>注意= 1.当数据段大小为0的时候，包的长度数值为4
	 * <br>      2.包头包尾不算入包长度
	 * <br>      3.关于校验值
	 * 			从包长度开始到包尾逐字节异或
	 */
	LKLFormat {

		// These are the type byte at index 4 of a frame; corverType maps REQ and NOTICE to the
		// matching Respond constants and every other value to Respond.RESPOND.
		final static int REQ = 0X2F;
		final static int RESPOND = 0X4F;
		final static int NOTICE = 0X3F;

		@Override
		public byte[] header() {
			return new byte[] { 76, 75 };
		}

		@Override
		public byte[] laster() {
			return new byte[] { 0X03 };
		}

		// Only the 2-byte length field sits between the header and the body, so read fetches
		// exactly these bytes before calling getPackageLength.
		@Override
		public int getPackagePreLength() {
			return 2;
		}

		@Override
		public int getPackageLength(byte[] datas) {
			// Any other prefix size yields 0, which makes read fetch no body and return null.
			if (datas == null || datas.length != getPackagePreLength()) {
				return 0;
			}
			int length = 0;
			try {
				String preStr = HexUtil.bcd2Str(datas);
				// The field is turned into a digit string by HexUtil.bcd2Str and parsed as
				// decimal, and 2 is added for the tail and checksum bytes it does not count; e.g.
				// "0012" gives 14 more bytes, while a non-decimal string leaves 0.
				length = Integer.valueOf(preStr) + 2;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return length;
		}

		@Override
		public int corverType(int requestType) {
			int flag = Respond.RESPOND;
			switch (requestType) {
			case REQ:
				flag = Respond.REQ;
				break;
			case NOTICE:
				flag = Respond.NOTICE;
				break;
			}
			return flag;
		}

		@Override
		public byte[] requestPack(byte packageId, byte[] cmd, byte[] params)
				throws IOException {
			// Null and empty params are treated alike: no parameter bytes are written and the
			// length is 4 (type, two command bytes, sequence).
			int paramsLen = 0;
			if (params != null && params.length > 0) {
				paramsLen = params.length;
			}
			// The checksum is computed from what has already been written, so it must be the last
			// write; it covers index 2 (the length field) through the tail byte.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// 包头
			bos.write(header());
			// 包长度=请求类型+指令+序号+参数域长度
			bos.write(HexUtil.toLen(paramsLen + 4));
			// 请求类型
			bos.write(REQ);
			// 指令
			bos.write(cmd);
			// 包序号
			bos.write(packageId);
			// 参数域
			if (paramsLen > 0) {
				bos.write(params);
			}
			// 包尾
			bos.write(laster());
			// 校验值
			bos.write(verify(bos.toByteArray(), 2, 0));
			byte[] reqParams = bos.toByteArray();
			bos.close();
			return reqParams;
		}

		@Override
		public Respond respondPack(byte packageId, byte[] resultDatas, byte[] cmdBytes) {
			/**
			 * 判断包完整性
			 */
			if (resultDatas == null || resultDatas.length < 10) {
				// Ten bytes is the least that reaches the error-code bytes at indexes 8 and 9,
				// which respondHandle reads.
				return new Respond(RespondStatus.ERROR_NO_COMPLETION);
			}
			/**
			 * 判断包头
			 */
			byte[] packageHead = header();
			if ((resultDatas[0] & 0XFF) != (packageHead[0] & 0XFF)
					|| (resultDatas[1] & 0XFF) != (packageHead[1] & 0XFF)) {
				return new Respond(RespondStatus.ERROR_HEAD_FORMAT);
			}
			/**
			 * 判断数据段
			 */
			byte[] packageDateLength = new byte[] { resultDatas[2],
					resultDatas[3] };
			String lenStr = HexUtil.bcd2Str(packageDateLength);
			int dataLen = 0;
			try {
				// A non-decimal length leaves dataLen 0, and any frame of 10 or more bytes then
				// fails the range check below.
				dataLen = Integer.valueOf(lenStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			Logger.i("dataLen == " + dataLen + " ===  resultDatas === "
					+ resultDatas.length);
			// A full frame is dataLen + 6 bytes (2 header, 2 length, dataLen, tail, checksum), and
			// sizes from dataLen + 4 to dataLen + 6 pass; e.g. dataLen 6 accepts 10 to 12 bytes.
			if (dataLen + 6 < resultDatas.length
					|| dataLen + 4 > resultDatas.length) {
				return new Respond(RespondStatus.ERROR_LEN);
			}
			/**
			 * 判断验证
			 */
			byte verify = verify(resultDatas, 2, 1);
			Logger.i(" verify === " + verify + " , "+resultDatas[resultDatas.length - 1]);
			if (verify != resultDatas[resultDatas.length - 1]) {
				return new Respond(RespondStatus.ERROR_VERIFY);
			}
			/**
			 * 判断类型
			 */
			int type = 0XFF & resultDatas[4];
			/**
			 * 判断指令
			 */
			if (RESPOND == type) {
				// Only a response is matched against the requested command, and cmdBytes must hold
				// at least two bytes; the package id is not compared in this format.
				boolean isCmdOk = ((0XFF & cmdBytes[0]) == (0XFF & resultDatas[5]))
						&& ((0XFF & cmdBytes[1]) == (0XFF & resultDatas[6]));
				return isCmdOk ? respondHandle(resultDatas, dataLen,
						Respond.RESPOND) : new Respond(
						RespondStatus.ERROR_CMD_NO_FIT).setCmd(
						new byte[] { resultDatas[5], resultDatas[6] }).setAllPackageData(resultDatas);
			} else {
				// Types other than RESPOND are mapped by corverType and handled without any
				// command check.
				return respondHandle(resultDatas, dataLen, corverType(type));
			}

		}

		// The Respond is built from the two error-code bytes at indexes 8 and 9; every branch
		// takes the command from indexes 5 and 6 and attaches the whole frame.
		private Respond respondHandle(byte[] resultDatas, int dataLen, int type) {
			Respond respond;
			// The code counts as success only when both bytes are 0x30, the character '0'.
			if (0X30 == (0XFF & resultDatas[8])
					&& 0X30 == (0XFF & resultDatas[9])) {
				// dataLen counts type, command, sequence and error code (6 bytes), so the payload
				// is the remainder, copied from index 10; e.g. dataLen 9 gives 3 bytes at indexes
				// 10 to 12.
				if (dataLen - 6 > 0) {
					byte[] bytes = new byte[dataLen - 6];
					for (int i = 0; i < bytes.length; i++) {
						bytes[i] = resultDatas[10 + i];
					}
					respond = new Respond(RespondStatus.OK, type, bytes)
							.setCmd(
									new byte[] { resultDatas[5],
											resultDatas[6] }).setAllPackageData(resultDatas);
				} else {
					respond = new Respond(RespondStatus.OK, type).setCmd(
							new byte[] { resultDatas[5], resultDatas[6] }).setAllPackageData(resultDatas);
				}
			}
			else {
				// Otherwise the two bytes are read as characters and parsed as a decimal code;
				// non-digits leave code 0, which is passed to RespondStatus.valueOf with 0 as the
				// second argument.
				char[] codes = { (char) (resultDatas[8] & 0XFF),
						(char) (resultDatas[9] & 0XFF) };
				String codeStr = String.valueOf(codes);
				int code = 0;
				try {
					code = Integer.valueOf(codeStr);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				respond = new Respond(RespondStatus.valueOf(code, 0), type)
						.setCmd(
								new byte[] { resultDatas[5], resultDatas[6] }).setAllPackageData(resultDatas);
			}
			return respond;
		}
	},
	/**
	 * 中设标准解析A格式
	 * 
	 * <pre>
	 * 请求格式 =包头(2)+包类型(1)+包序号(1)+包长度(2)+指令(2)+发送值（N）+校验值+包尾(2)
	 * 响应格式= 包头(2)+包类型(1)+包序号(1)+包长度(2)+指令(2)+返回码(1)+返回值(N)+校验值+包尾(2)
	 * <pre>
	 * <br>注意 =包头55,AA 包尾CC,33
	 * <br>      1.包长度等于=指令+数据域长度
	 * <br>      2.包类型  请求51H 响应41H
	 */
	DraleroFormat {
		// These are the type byte at index 2, right after the header.
		final static int REQ = 0X51;
		final static int RESPOND = 0X41;
		final static int RESPOND_ERROR = 0X45;

		@Override
		public byte[] header() {
			return new byte[] { 0X55, (byte) 0XAA };
		}

		@Override
		public byte[] laster() {
			return new byte[] { (byte) 0XCC, 0X33 };
		}

		@Override
		public int getPackagePreLength() {
			// The 4 prefix bytes are type, sequence and the two little-endian length bytes, in
			// that order.
			return 4;
		}

		@Override
		public int getPackageLength(byte[] datas) {
			if (datas == null || datas.length != getPackagePreLength()) {
				return 0;
			}
			// The length is little-endian at prefix indexes 2 and 3, plus 3 for the checksum and
			// the 2-byte tail; e.g. {type, id, 0x05, 0x00} gives 5 + 3 = 8 more bytes.
			int lens = ((datas[3] << 8) & 0xFF00);
			lens = lens | (datas[2] & 0xFF);
			lens = lens + 3;
			return lens;
		}

		@Override
		public int corverType(int requestType) {
			int flag = Respond.RESPOND;
			switch (requestType) {
			case REQ:
				flag = Respond.REQ;
				break;
			case 2:
				flag = Respond.NOTICE;
				break;
			}
			return flag;
		}

		@Override
		public byte[] requestPack(byte packageId, byte[] cmd, byte[] params)
				throws IOException {
			int paramsLen = 0;
			if (params != null && params.length > 0) {
				paramsLen = params.length;
			}
			/**
			 * <pre>
			 * 	请求格式 =包头(2)+包类型(1)+包序号(1)+包长度(2)+指令(2)+发送值（N）+校验值+包尾(2)
			 * 
			 */
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// 包头
			bos.write(header());
			// 包类型
			bos.write(REQ);
			// 包序号
			bos.write(packageId);
			Logger.i("【包序号】"+packageId);
			// 长度=指令+参数域长度
			int len = paramsLen + 2;
			// The length covers command plus params and is written little-endian; e.g. 3 params
			// give 5, written as {0x05, 0x00}.
			byte[] parasLen = { (byte) (len & 0XFF), (byte) (len >> 8 & 0XFF) };
			// 包长度位
			bos.write(parasLen);
			// 指令
			bos.write(cmd);
			// 参数域
			if (paramsLen > 0) {
				bos.write(params);
			}
			// 校验值+包尾
			bos.write(verify(bos.toByteArray(), 2, 0));
			// The checksum is written before the tail, so verify covers only index 2 (type)
			// through the params; writing the tail first would pull its bytes into the XOR.
			bos.write(laster());
			byte[] reqParams = bos.toByteArray();
			bos.close();
			return reqParams;
		}

		@Override
		public Respond respondPack(byte packageId, byte[] resultDatas, byte[] cmdBytes) {
			Respond respond;
			// Below 10 bytes the frame counts as incomplete, but from 8 bytes on, indexes 6 and 7
			// still give the caller the command.
			if (resultDatas == null || resultDatas.length < 10) {
				if (resultDatas != null && resultDatas.length >= 8) {
					respond = new Respond(RespondStatus.ERROR_NO_COMPLETION).setCmd(new byte[]{resultDatas[6],resultDatas[7]});
				} else {
					respond = new Respond(RespondStatus.ERROR_NO_COMPLETION);
				}
				return respond;
			}
			/**
			 * 判断包头
			 */
			byte[] packageHead = header();
			if ((resultDatas[0] & 0XFF) != (packageHead[0] & 0XFF)
					|| (resultDatas[1] & 0XFF) != (packageHead[1] & 0XFF)) {
				respond = new Respond(RespondStatus.ERROR_HEAD_FORMAT).setCmd(new byte[]{resultDatas[6],resultDatas[7]});
				return respond;
			}
			/**
			 * 判断包尾
			 */
			byte[] laster = laster();
			// The last two bytes must equal the 2-byte tail.
			boolean isLaster = (byte) (0XFF & resultDatas[resultDatas.length - 2]) == (byte) (0XFF & laster[0])
					&& (byte) (0XFF & resultDatas[resultDatas.length - 1]) == (byte) (0XFF & laster[1]);
			Logger.i("【解析报文尾】"+isLaster);
			if(!isLaster){
				respond = new Respond(RespondStatus.ERROR_LASTER_FORMAT).setCmd(new byte[]{resultDatas[6],resultDatas[7]});
				return respond;
			}
			/**
			 * 判断数据段
			 */
			int dataLen = (resultDatas[5]<<8 & 0xff00) | (resultDatas[4] & 0xff);
			Logger.i("【包长度】"+dataLen);
			// A full frame is dataLen + 9 bytes (2 header, type, sequence, 2 length, dataLen,
			// checksum, 2 tail), and sizes from dataLen + 6 to dataLen + 9 pass; e.g. dataLen 4
			// accepts 10 to 13 bytes.
			if (dataLen + 9 < resultDatas.length || dataLen + 6 > resultDatas.length) {
				respond = new Respond(RespondStatus.ERROR_LEN).setCmd(new byte[]{resultDatas[6],resultDatas[7]});
				return respond;
			}
			/**
			 * 判断验证
			 */
			byte verify = verify(resultDatas, 2, 3);
			Logger.i("【校验值】"+verify+","+resultDatas[resultDatas.length - 3]);
			if (verify != resultDatas[resultDatas.length - 3]) {
				respond = new Respond(RespondStatus.ERROR_VERIFY).setCmd(new byte[]{resultDatas[6],resultDatas[7]});
				return respond;
			}
			/**
			 * 判断类型   
			 */
			byte type = (byte) (0XFF & resultDatas[2]);
			/**
			 * 判断指令 
			 */
			if ((byte) RESPOND == type) {
				// cmdBytes must hold at least two bytes.
				boolean isCmdOk = ((0XFF & cmdBytes[0]) == (0XFF & resultDatas[6]))
						&& ((0XFF & cmdBytes[1]) == (0XFF & resultDatas[7]));

				if (isCmdOk) {
					Logger.i("【包序号】"+resultDatas[3]);
					// The package id is checked only for responses; a mismatch returns
					// ERROR_PACKAGER_ID with no command or frame attached.
					if(packageId!=resultDatas[3]){
						respond = new Respond(RespondStatus.ERROR_PACKAGER_ID);
					}
					else{
						return respondHandler(true, resultDatas, dataLen,
								Respond.RESPOND);
					}
					
				} else {
					respond = new Respond(RespondStatus.ERROR_CMD_NO_FIT).setAllPackageData(resultDatas).setCmd(
							new byte[] { resultDatas[6], resultDatas[7] });
				}
				return respond;
			} else if ((byte) REQ == type) {
				// A request sent by the device is reported as a NOTICE whose data is the command
				// plus parameters, dataLen bytes from index 6; the range check above keeps this
				// copy inside the frame.
				byte[] datas = new byte[dataLen];
				System.arraycopy(resultDatas, 6, datas, 0, dataLen);
				Logger.i(datas, Logger.TYPE.CODE16);
				respond = new Respond(RespondStatus.OK, Respond.NOTICE, datas).setAllPackageData(resultDatas).setCmd(
						new byte[] { resultDatas[6], resultDatas[7] });
			}
			else {
				// Any other type, 0x45 included, is treated as an error response whose status
				// comes from byte 8.
				return respondHandler(false, resultDatas, dataLen,
						corverType(type));
			}
			return respond;
		}

		// Both branches attach the whole frame and the command at indexes 6 and 7.
		private Respond respondHandler(boolean isOk, byte[] resultDatas,
				int dataLen, int type) {
			Logger.i(" == respondHandler ==");
			Logger.i(resultDatas, Logger.TYPE.CODE16);
			Respond respond;
			if (isOk) {
				// dataLen includes the 2 command bytes, so everything after them, from index 8,
				// becomes the data; e.g. dataLen 5 gives 3 bytes at indexes 8 to 10.
				if (dataLen - 2 > 0) {
					byte[] bytes = new byte[dataLen - 2];
					System.arraycopy(resultDatas, 8, bytes, 0, bytes.length);
					Logger.i(bytes, Logger.TYPE.CODE16);
					respond = new Respond(RespondStatus.OK, type, bytes).setAllPackageData(resultDatas).setCmd(
							new byte[] { resultDatas[6], resultDatas[7] });
				} else {
					respond = new Respond(RespondStatus.OK, type).setAllPackageData(resultDatas).setCmd(
							new byte[] { resultDatas[6], resultDatas[7] });
				}
			} else {
				// Byte 8 holds the status code, which is passed to RespondStatus.valueOf with 1 as
				// the second argument.
				respond = new Respond(RespondStatus.valueOf(resultDatas[8], 1),
						type).setAllPackageData(resultDatas).setCmd(new byte[] { resultDatas[6], resultDatas[7] });
			}
			return respond;
		}

	};

	/**
	 * 包头标记
	 * 
	 * @return
	 */
	public abstract byte[] header();

	/**
	 * 包尾标记
	 * 
	 * @return
	 */
	public abstract byte[] laster();

	/**
	 * 获取第一个前缀的数据包长度
	 * 
	 * @return
	 */
	public abstract int getPackagePreLength();

	/**
	 * 当前数据包剩余需要读取长度(当前数据包-getPackagePreLength)
	 * 
	 * @return
	 */
	public abstract int getPackageLength(byte[] datas);

	/**
	 * Maps a frame's type byte to Respond.REQ, Respond.NOTICE or Respond.RESPOND.
	 */
	public abstract int corverType(int requestType);

	/**
	 * 打包
	 * 
	 * @param packageId
	 *            包序号
	 * @param cmd
	 *            指令
	 * @param params
	 *            参数
	 * @return
	 * @throws IOException
	 */
	public abstract byte[] requestPack(byte packageId, byte[] cmd,
			byte[] params) throws IOException;

	/**
	 * 解析数据报文
	 * 
	 * @param packageId
	 *            包序号
	 * @param resultDatas
	 *            所有返回数据
	 * @param cmd
	 *            请求指令
	 * @return
	 */
	public abstract Respond respondPack(byte packageId, byte[] resultDatas,
			byte[] cmd);

	/**
	 * 根据校验算法生成校验位
	 * 
	 * @param params
	 *            报文
	 * @param startPos为校验起始位
	 * @param lessLen
	 *            终止位与校验和无关
	 * @return
	 */
	public byte verify(byte[] params, int startPos, int lessLen) {
		// XORs params[startPos] up to, but excluding, index length - lessLen, so params must be
		// longer than startPos; e.g. {a, b, 0x01, 0x02, 0x04} with startPos 2 and lessLen 0 gives
		// 0x07.
		int endLen = params.length - lessLen;
		byte checksum = params[startPos];
		for (int i = startPos + 1; i < endLen; i++) {
			checksum = (byte) (params[i] ^ checksum);
		}
		return checksum;
	}

	/**
	 * 读取原始的指令
	 * 
	 * @param inStream
	 *            输入流
	 * @return 返回报文
	 * @throws IOException
	 */
	public byte[] read(InputStream inStream) throws IOException {
		boolean matched = true;
		byte[] datas = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		do {
			matched = true;
			byte[] headDatas = header();
			int headLen = headDatas.length;
			// The first pass reads a full header-sized window, and later passes read one byte
			// each, so this blocks until a header appears or the stream ends; e.g. header 0x55
			// 0xAA over 0x12 0x55 0xAA fails on {0x12, 0x55}, then matches {0x55, 0xAA}.
			if (datas == null) {
				datas = read_fixed_bytes(inStream, headLen);
			} else {
				// 未对上报文头时只后移一个字节，多出的字节不会让之后的报文头错位
				System.arraycopy(datas, 1, datas, 0, headLen - 1);
				datas[headLen - 1] = read_fixed_bytes(inStream, 1)[0];
			}
			for (int i = 0; i < headLen; i++) {
				if ((0XFF & headDatas[i]) != (0XFF & datas[i])) {
					matched = false;
					break;
				}
			}
			Logger.i("【读取报文头】" + matched);
		} while (!matched);
		/**
		 * 得到包头,读取包长度
		 */
		bos.reset();
		// The frame is accumulated in bos in order: header, prefix, then body.
		bos.write(datas);
		int prelen = getPackagePreLength();
		datas = read_fixed_bytes(inStream, prelen);
		bos.write(datas);
		/**
		 * 得到前缀长度,读取指定长度数据
		 */
		int packagelen = getPackageLength(datas);
		
		Logger.i("【报文长度】" + packagelen);
		// This blocks until the whole body arrives; a length of 0 reads nothing and leads to a
		// null result below.
		datas = read_fixed_bytes(inStream, packagelen);
		Logger.i("【读取报文长度】");
		Logger.i(datas, Logger.TYPE.CODE16);
		/**
		 * 得到数据校验包尾
		 */
		byte[] laster = laster();
		// A single-byte tail is followed by the checksum, so it is looked for at the
		// second-to-last byte of the body.
		if (laster.length == 1 && datas.length >= 2
				&& (0XFF & laster[0]) == (0XFF & datas[datas.length - 2])) {
			bos.write(datas);
		} else {
			// Otherwise the body must end with the tail, compared right to left; a body shorter
			// than the tail fails at once.
			int addPos = datas.length;
			int lasterPos = laster.length;
			matched = addPos >= lasterPos;
			for (int i = lasterPos - 1, j = addPos - 1; matched && i >= 0 && j >= 0; i--, j--) {
				if ((0XFF & datas[j]) != (0XFF & laster[i])) {
					matched = false;
					break;
				}
			}
			if (!matched) {
				// On a tail mismatch everything read is dropped, so read returns null rather than
				// a partial frame, and callers must handle null.
				bos.reset();
			} else {
				bos.write(datas);
			}

		}
		/**
		 * 返回读取的包
		 */
		byte[] resultBytes = null;
		if (bos.size() > 0) {
			resultBytes = bos.toByteArray();
			Logger.i("【接收到报文数据】");
			Logger.i(resultBytes, Logger.TYPE.CODE16);
			bos.close();
		}
		return resultBytes;
	}

	/**
	 * 重输入流中读取固定字节数据
	 * 
	 * @param in
	 *            输入流
	 * @param len
	 *            读取长度
	 * @return 读取到的固定长度的内容
	 * @throws IOException
	 */
	private byte[] read_fixed_bytes(InputStream in, int len) throws IOException {
		// Loops until exactly len bytes are copied, each read asking only for the bytes still
		// missing; len 0 returns an empty array without reading, and an early end of stream throws
		// EOFException.
		byte[] data = new byte[len];
		byte[] result = new byte[len];
		int lens;
		int data_pos = 0;
		while (len != 0) {
			lens = in.read(data);
			if (lens < 0) {
				throw new EOFException("报文未读完，流已结束");
			}
			len -= lens;
			System.arraycopy(data, 0, result, data_pos, lens);
			data_pos += lens;
			data = new byte[len];
		}
		return result;
	}
}
