// Stand-in for the Singsound SDK's provider type: scoring in the cloud or on the device.
package com.constraint;

public enum CoreProvideTypeEnum {
    NATIVE("native"),
    CLOUD("cloud");

    private final String value;

    CoreProvideTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
