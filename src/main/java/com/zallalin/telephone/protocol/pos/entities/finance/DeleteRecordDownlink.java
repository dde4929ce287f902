/*
 * Builds the delete-transaction-record request, command number 0x08 with command type 0xFF.
 * serialize packs the record type and key into one 0xBF10 field, then the base class encodes the
 * message.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

/// <summary> 删除交易记录 </summary>
public class DeleteRecordDownlink extends DownlinkBaseDeviceProtocolInitiative {

		/// <summary> 交易记录类型 </summary>
		private int type = -1;
		/// <summary> 交易记录关键信息 </summary>
		private int key = -1;

		public DeleteRecordDownlink() {
			this.setCommandNumber((byte)0x08);
			this.setCommandType((byte)0xFF);
		}

		/// <summary> 获取交易记录关键信息 </summary>
		public int getKey() {
			return key;
		}

		/// <summary> 获取交易记录类型 </summary>
		public int getType() {
			return type;
		}

		@Override
		public byte[] serialize() throws ProtocolException {

			try {
				// Both values must be set, since -1 marks a value as unset. If either one is -1,
				// the request goes out with no 0xBF10 field at all.
				if (this.type != -1 && this.key != -1) {
					byte[] datas, temps;
					// Converter.intToHex turns each int into bytes with width 4. The type bytes
					// come first and the key bytes follow, so two 4-byte results make an 8-byte
					// field.
					temps = Converter.intToHex(this.type, 4, false);
					datas = new byte[temps.length];
					System.arraycopy(temps, 0, datas, 0, temps.length);

					temps = Converter.intToHex(this.key, 4, false);
					byte[] newDatas = new byte[datas.length + temps.length];
					System.arraycopy(datas, 0, newDatas, 0, datas.length);
					System.arraycopy(temps, 0, newDatas, datas.length, temps.length);

					FieldImpl field = new FieldImpl(newDatas);
					this.fields.put(0xBF10, field);
				}

				return super.serialize();
			} catch (ProtocolException ex) {
				throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, ex.getMessage(), ex);
			}
	}

		/// <summary> 设置交易记录关键信息 </summary>
		public void setKey(int value) {
			key = value;
		}

		/// <summary> 设置交易记录类型 </summary>
		public void setType(int value) {
			type = value;
		}


}
