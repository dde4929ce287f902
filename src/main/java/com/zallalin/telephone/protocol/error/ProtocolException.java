/*
 * Unchecked exception for build or parse failures, tagged with one of two stage enums.
 * getErrorType returns whichever enum the constructor received.
 */
package com.zallalin.telephone.protocol.error;

/**
 * 协议报文组包、解包异常
 */
public class ProtocolException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** PosProtocolErrorType 或 ProtocolErrorCode */
	private final Enum<?> errorType;

	public ProtocolException(PosProtocolErrorType errorType, String message, Throwable cause) {
		super(message, cause);
		this.errorType = errorType;
	}

	public ProtocolException(ProtocolErrorCode errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorType = errorCode;
	}

	/**
	 * Callers must check the enum's class, because either enum type can come back.
	 */
	public Enum<?> getErrorType() {
		return errorType;
	}
}
