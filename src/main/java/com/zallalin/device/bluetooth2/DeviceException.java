/*
 * Checked exception for device open, write and close failures, tagged with an ErrorType and an
 * optional detail that getMessage appends to the message.
 */
package com.zallalin.device.bluetooth2;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

public class DeviceException extends Exception {
    private static final long serialVersionUID = 7096492434441101564L;
    private ErrorType errorType;
    /**
     * Extra context shown in brackets by getMessage; null unless a constructor taking a detail, or
     * setDetail, supplies it.
     */
    private String detail;

    public DeviceException(ErrorType errorType) {
        super();
        setErrorType(errorType);
    }

    public DeviceException(ErrorType errorType, String message) {
        super(message);
        setErrorType(errorType);
    }

    /**
     * Detail comes before message here, while the three-argument constructor below takes message
     * then cause.
     */
    public DeviceException(ErrorType errorType, String detail, String message) {
        super(message);
        setDetail(detail);
        setErrorType(errorType);
    }

    public DeviceException(ErrorType errorType, String detail, String message, Throwable cause) {
        super(message, cause);
        setDetail(detail);
        setErrorType(errorType);
    }

    public DeviceException(ErrorType errorType, String message, Throwable cause) {
        super(message, cause);
        setErrorType(errorType);
    }

    /**
     * super(cause) makes the message the cause's toString, or null when cause is null, so
     * getMessage falls back to errorType only in that case.
     */
    public DeviceException(ErrorType errorType, Throwable cause) {
        super(cause);
        setErrorType(errorType);
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String getMessage() {
        // When the message is empty, errorType's toString stands in, so errorType
        // must be set in that case. A non-empty detail is appended in brackets:
        // message "open failed" with detail "COM1" gives "open failed[COM1]".
        String message = super.getMessage();
        if (StringUtils.isEmpty(message)) {
            message = this.getErrorType().toString();
        }
        if (!StringUtils.isEmpty(detail)) {
            message = MessageFormat.format("{0}[{1}]", message, this
                    .getDetail());
        }
        return message;
    }

}
