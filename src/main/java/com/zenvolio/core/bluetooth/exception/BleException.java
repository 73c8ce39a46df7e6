package com.zenvolio.core.bluetooth.exception;

import java.io.Serializable;

/**
 * Why a BLE operation failed: a code and a readable description. It is handed to callbacks, never
 * thrown.
 */
public abstract class BleException implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int code;
    private final String description;

    protected BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", description='" + description + "'}";
    }
}
