package org.talleto.common;

import lombok.RequiredArgsConstructor;

/**
 * Tunables: each is read from the system property of its own name, else from its default.
 */
@RequiredArgsConstructor
public enum ConstantValues {
    /**
     * Constant names double as system property names, so renaming a constant changes which
     * property is read.
     */
    binaryStorePruneBatchSize("500"),
    binaryStoreCacheEnabled("true"),
    binaryStoreCheckIntervalMillis("60000");

    private final String defaultValue;

    private String getString() {
        return System.getProperty(name(), defaultValue);
    }

    /**
     * Throws NumberFormatException for a non-integer value such as "7.5"; unset, this yields 500.
     */
    public int getInt() {
        return Integer.parseInt(getString());
    }

    /**
     * Never throws: any value other than "true", case ignored, reads as false.
     */
    public boolean getBoolean() {
        return Boolean.parseBoolean(getString());
    }

    public long getLong() {
        return Long.parseLong(getString());
    }
}
