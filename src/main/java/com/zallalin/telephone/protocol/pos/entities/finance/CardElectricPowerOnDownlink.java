/*
 * Builds the card power-on request, command number 0x32 with command type 0xFF. Before the base
 * class encodes the message, serialize adds the chosen card-search type as one tagged field.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.track.FindCardType;

/// <summary> 卡上电 </summary>
public class CardElectricPowerOnDownlink extends DownlinkBaseDeviceProtocolInitiative {

		/// <summary> 寻卡类型 </summary>
		private FindCardType findCardTypes=null;

		public CardElectricPowerOnDownlink() {
			this.setCommandNumber((byte)0x32);
			this.setCommandType((byte)0xFF);
		}

		/// <summary> 获取卡类型 </summary>
		public FindCardType getFindCardTypes() {
			return findCardTypes;
		}

		@Override
		public byte[] serialize() throws ProtocolException {

			try {
				// The tag is added only when a search type was set, so with null the request
				// carries no 0xEF0B field. The cast keeps only the low 8 bits of value().
				if (this.findCardTypes != null) {
					FieldImpl field = new FieldImpl((byte)findCardTypes.value());
					this.fields.put(0xEF0B, field);
				}

				return super.serialize();
			} catch (ProtocolException ex) {
				// Encoding errors are rethrown as SerializePosMessage, keeping the message and
				// cause.
				throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, ex.getMessage(), ex);
			}
			
		}

		/// <summary> 设置卡寻卡类型 </summary>
		public void setFindCardTypes(FindCardType value) {
			findCardTypes = value;
		}



}
