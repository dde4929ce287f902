/*
 * Decodes the delete-file reply. It reads no fields of its own; it only runs the base class
 * parsing and rethrows its errors as DeserializePosMessage.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/// <summary> 删除文件 </summary>
public class DeleteFileUplink extends UplinkBaseDeviceProtocolInitiative {

		/// <inheritdoc /> 
		@Override
		public void deserialize(byte[] datas) throws ProtocolException {
			try {
				super.deserialize(datas);
			} catch (ProtocolException ex) {
				throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, ex.getMessage(), ex);
			}
		}
}
