/*
 * Builds the card reset request, command number 0x34 with command type 0xFF. The chosen
 * card-search type is added as tag 0xEF0B before the base class encodes the message.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.track.FindCardType;

/// <summary> 卡复位 </summary>
public class CardRestorationDownlink extends DownlinkBaseDeviceProtocolInitiative {

		/// <summary> 寻卡类型 </summary>
		private FindCardType findCardTypes=null;

		public CardRestorationDownlink() {
			this.setCommandNumber((byte)0x34);
			this.setCommandType((byte)0xFF);
		}

		/// <summary> 获取卡类型 </summary>
		public FindCardType getFindCardTypes() {
			return findCardTypes;
		}

		@Override
		public byte[] serialize() throws ProtocolException {

			try {
				// With no search type set the tag is left out. Otherwise only the low 8 bits of
				// value() are sent, as one byte.
				if (this.findCardTypes != null) {
					FieldImpl field = new FieldImpl((byte) findCardTypes.value());
					this.fields.put(0xEF0B, field);
					}

				return super.serialize();
			} catch (ProtocolException ex) {
				// Base encoding errors are rethrown as SerializePosMessage.
				throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, ex.getMessage(), ex);
			}
	}

		/// <summary> 设置卡寻卡类型 </summary>
		public void setFindCardTypes(FindCardType value) {
			findCardTypes = value;
		}


}
