package com.wellaza.sdk.core.param;

/** One named configuration value, kept as text. */
public class Param {

    private String name;
    private String value;
    private boolean flag;

    public Param(String name, String value, boolean flag) {
        this.name = name;
        this.value = value;
        this.flag = flag;
    }

    public String getStringValue() {
        return value;
    }

    /**
     * True only for the text "true", ignoring case; null and anything else give false.
     */
    public boolean getBooleanValue() {
        return Boolean.parseBoolean(value);
    }
}
