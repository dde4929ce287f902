/*
 * Checked exception carrying a CancelReason code that every constructor stores and getCode
 * returns; CharacterDevice and BluetoothConnection throw it with CancelReason.Pad when a read is
 * cancelled.
 */
package com.zallalin.device.error;

public class ChannelException extends Exception
{

    private static final long serialVersionUID = 7450025862759511946L;
    private CancelReason code;

    public ChannelException(CancelReason code)
    {
        super();
        this.code = code;
    }

    public ChannelException(CancelReason code, String message)
    {
        super(message);
        this.code = code;
    }

    public ChannelException(CancelReason code, String message, Throwable cause)
    {
        super(message, cause);
        this.code = code;
    }

    public ChannelException(CancelReason code, Throwable cause)
    {
        super(cause);
        this.code = code;
    }

    public CancelReason getCode()
    {
        return code;
    }
}
