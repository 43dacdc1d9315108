package com.melralor.mibbrowser.utils;

/**
 * Decoder of prtAlertLocation values.
 */
final class prtAlertLocation implements OIDAbstractDecoder {

    /**
     * @param in is a value of prtAlertLocation
     */
    @Override
    public String decode(String in) {

        // Non-numeric input throws NumberFormatException. "255" gives "0xFF" and "-1" gives
        // "0xFFFFFFFF".
        int iNum = Integer.parseInt(in);
        return String.format("0x%X", iNum);
    }
}
