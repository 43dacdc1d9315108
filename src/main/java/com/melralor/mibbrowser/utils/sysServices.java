/*
 * Expands a sysServices integer into its decimal text plus the name of each set bit among the low
 * seven, e.g. "72" becomes "72 ( end-to-end | applications )".
 */
package com.melralor.mibbrowser.utils;

/**
 * Decoder of sysServices values.
 */
final class sysServices implements OIDAbstractDecoder {

    /**
     * @param in is a value of sysServices
     */
    @Override
    public String decode(String in) {

        // Non-numeric input makes parseInt throw NumberFormatException.
        int sts = Integer.parseInt(in);
        in += " (";
        if ((sts & 0x01) == 0x01)
            in += " physical |";
        if ((sts & 0x02) == 0x02)
            in += " datalink |";
        if ((sts & 0x04) == 0x04)
            in += " internet |";
        if ((sts & 0x08) == 0x08)
            in += " end-to-end |";
        if ((sts & 0x10) == 0x10)
            in += " ISO-layer5 |";
        if ((sts & 0x20) == 0x20)
            in += " ISO-layer6 |";
        if ((sts & 0x40) == 0x40)
            in += " applications |";
        in = in.replaceFirst("\\|$", "");   // remove last '|'
        in += ")";

        // With no listed bit set, e.g. "0", nothing is stripped and the result is "0 ()".
        return in;
    }
}
