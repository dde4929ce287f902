/*
 * The same two stages as PosProtocolErrorType, taken by the second ProtocolException constructor.
 */
package com.zallalin.telephone.protocol.error;

/**
 * 协议报文处理出错的错误码
 */
public enum ProtocolErrorCode {
	SerializePosMessage, // 组包(下行指令)
	DeserializePosMessage; // 解包(终端应答)
}
