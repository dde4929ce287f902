/*
 * Decodes the device status reply. The base class parses the bytes into tagged fields, then three
 * single-byte fields fill in the keypad position, the keypad counter and whether a PSAM card is
 * in. Each tag is optional, and a missing one leaves its property unchanged: null, 0 or false on a
 * new object.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.pos.entity.KeypadPositionValues;

/// <summary> 设备状态信息查询 </summary>
public class DeviceStatusInquiryUplink extends UplinkBaseDeviceProtocolInitiative {

		/// <summary> 获取或设置 键盘位置 </summary>
		private KeypadPositionValues keypadPosition;
		/// <summary> 键盘计数器 </summary>
		private int keypadCounter;
		/// <summary> PSAM卡 </summary>
		private boolean psamCardIsIn;

		@Override
		public void deserialize(byte[] datas) throws ProtocolException {
			try {
				super.deserialize(datas);

				Field field;
				field = this.fields.get(0xBF21);
				// KeypadPositionValues.fromValue maps the byte to a keypad position.
				if (field != null) this.setKeypadPosition(KeypadPositionValues.fromValue(field.getByteValue()));

				field = this.fields.get(0xBF20);
				if (field != null) this.setKeypadCounter(field.getByteValue());

				field = this.fields.get(0xBF24);
				// Only a byte of exactly 0x01 counts as a card being present. Any other value,
				// such as 0x00 or 0x02, gives false.
				if (field != null) this.setPsamCardIsIn(field.getByteValue() == 0x01);
			} catch (ProtocolException ex) {
				// Parse errors are rethrown as DeserializePosMessage.
				throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, ex.getMessage(), ex);
			}
	}

		/// <summary> 获取键盘计数器 </summary>
		public int getKeypadCounter() {
			return keypadCounter;
		}

		/// <summary> 获取键盘位置 </summary>
		public KeypadPositionValues getKeypadPosition() {
			return keypadPosition;
		}

		/// <summary> PSAM卡 </summary>
		public boolean getPsamCardIsIn() {
			return psamCardIsIn;
		}

		/// <summary> 设置 键盘计数器 </summary>
		public void setKeypadCounter(int value) {
			keypadCounter = value;
		}

		/// <summary> 设置 键盘位置 </summary>
		public void setKeypadPosition(KeypadPositionValues value) {
			keypadPosition = value;
		}

		/// <summary> PSAM卡 </summary>
		public void setPsamCardIsIn(boolean value) {
			psamCardIsIn = value;
		}
}
