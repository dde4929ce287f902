/*
 * A checked exception for link failures whose getMessage never returns null: when no message was
 * given, or the message is empty, callers get an empty string instead.
 */
package com.zallalin.device.link;

import org.apache.commons.lang3.StringUtils;

public class LinkException extends Exception {

    private static final long serialVersionUID = -6938868557700675779L;

    public LinkException() {}

    public LinkException(String message) {
        super(message);
    }

    public LinkException(String message, Throwable cause) {
        super(message, cause);
    }

    public LinkException(Throwable cause) {
        super(cause);
    }

    @Override
    public String getMessage() {
        return StringUtils.isEmpty(super.getMessage()) ? "" : super.getMessage();
    }

}
