package com.utils.notch;

/**
 * Plain holder for an OS name and version; unset fields print as "null" in toString.
 */
public class RomInfo {
    /**
     * Name of OS.
     */
    String name;
    /**
     * Version of OS.
     */
    String version;

    @Override
    public String toString() {
        return "RomInfo{name=" + name + ", version=" + version +
                "}";
    }
}
