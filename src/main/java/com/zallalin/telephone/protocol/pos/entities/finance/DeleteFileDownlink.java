package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

import org.apache.commons.lang3.StringUtils;

/// <summary> 删除文件 </summary>
public class DeleteFileDownlink extends DownlinkBaseDeviceProtocolInitiative {

		///<summary> 文件名称 </summary>
		private String fileName;

		/**
		 * Delete-file request: command number 0x44, command type 0xFF.
		 */
		public DeleteFileDownlink() {
			this.setCommandNumber((byte)0x44);
			this.setCommandType((byte)0xFF);
		}

		/// <summary> 获取 文件名称 </summary>
		public String getFileName() {
			return this.fileName;
		}

		@Override
		public byte[] serialize() throws ProtocolException {
			try {
			// The name is sent as ASCII under 0xBF2E unless StringUtils.isEmpty returns true for it.
			// Otherwise the request goes out without a file name.
			if (!(StringUtils.isEmpty(fileName))) {
				FieldImpl field = new FieldImpl(fileName);
				field.setEncoding("ascii");
				this.fields.put(0xBF2E, field);
			}

			return super.serialize();
			} catch (ProtocolException ex) {
				throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, ex.getMessage(), ex);
			}
	}

		/// <summary> 设置文件名称 </summary>
		public void setFileName(String value) {
			this.fileName = value;
		}
}
