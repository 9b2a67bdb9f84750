// Stands in for the two-party signing library's status: a code (0 is success) and its message.
package com.dyadicsec.mobile;

public class DYStatus {

    public static final int DY_SUCCESS = 0;
    public static final int DY_ERR_NOT_AVAILABLE = -1;

    private final int code;
    private final String message;

    public DYStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
