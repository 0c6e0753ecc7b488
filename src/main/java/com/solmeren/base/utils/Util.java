package com.solmeren.base.utils;

public class Util {
    /**
     * True for a number with a fractional part, e.g. "2.5" or "-3.14"; "3" and "3." are not.
     */
    public static boolean isDecimal(String str) {
        return str != null && str.matches("[-+]?\\d+\\.\\d+");
    }
}
