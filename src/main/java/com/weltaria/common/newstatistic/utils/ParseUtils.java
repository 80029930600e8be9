package com.weltaria.common.newstatistic.utils;

public class ParseUtils {

    /**
     * The number in value, or defaultValue when value is null, empty or not a number.
     */
    public static int parseInt(String value, int defaultValue) {
        // A leading '+' or '-' is accepted; surrounding spaces are not.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
