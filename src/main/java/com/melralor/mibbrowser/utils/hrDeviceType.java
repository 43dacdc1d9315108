/*
 * Turns a device-type OID string into a readable label by looking it up in a fixed table of OID
 * and name pairs; an OID not in the table comes back unchanged.
 */
package com.melralor.mibbrowser.utils;

/**
 * Values of OID: 1.3.6.1.2.1.25.3.1.
 */
final class hrDeviceType implements OIDAbstractDecoder {

    /**
     * Each row is {OID, name}; decode compares only the first column and appends the second in
     * parentheses.
     */
    static final String[][] s_tbl = {
        {"1.3.6.1.2.1.25.3.1.1", "hrDeviceOther"},
        {"1.3.6.1.2.1.25.3.1.2", "hrDeviceUnknown"},
        {"1.3.6.1.2.1.25.3.1.3", "hrDeviceProcessor"},
        {"1.3.6.1.2.1.25.3.1.4", "hrDeviceNetwork"},
        {"1.3.6.1.2.1.25.3.1.5", "hrDevicePrinter"},
        {"1.3.6.1.2.1.25.3.1.6", "hrDeviceDiskStorage"},

        {"1.3.6.1.2.1.25.3.1.10", "hrDeviceVideo"},
        {"1.3.6.1.2.1.25.3.1.11", "hrDeviceAudio"},
        {"1.3.6.1.2.1.25.3.1.12", "hrDeviceCoprocessor"},
        {"1.3.6.1.2.1.25.3.1.13", "hrDeviceKeyboard"},
        {"1.3.6.1.2.1.25.3.1.14", "hrDeviceModem"},
        {"1.3.6.1.2.1.25.3.1.15", "hrDeviceParallelPort"},
        {"1.3.6.1.2.1.25.3.1.16", "hrDevicePointing"},
        {"1.3.6.1.2.1.25.3.1.17", "hrDeviceSerialPort"},
        {"1.3.6.1.2.1.25.3.1.18", "hrDeviceTape"},
        {"1.3.6.1.2.1.25.3.1.19", "hrDeviceClock"},
        {"1.3.6.1.2.1.25.3.1.20", "hrDeviceVolatileMemory"},
        {"1.3.6.1.2.1.25.3.1.21", "hrDeviceNonVolatileMemory"}
    };

    /**
     * @param in is a value of hrDeviceType
     */
    @Override
    public String decode(String in) {

        for (String i[] : s_tbl) {
            // Exact, case-sensitive match on the whole string, so a trailing dot or an extra arc
            // finds no row; e.g. "1.3.6.1.2.1.25.3.1.5" becomes "1.3.6.1.2.1.25.3.1.5
            // (hrDevicePrinter)".
            if (i[0].compareTo(in) == 0) {
                in = i[0] + " (" + i[1] + ")";
                break;
            }
        }

        // Input with no matching row falls through to here as given.
        return in;
    }
}
