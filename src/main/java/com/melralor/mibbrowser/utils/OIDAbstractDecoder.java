package com.melralor.mibbrowser.utils;

/**
 * OIDAbstractDecoder : common interface of all decoders: ToString, parse, ... 
 */
interface OIDAbstractDecoder {
	/**
	 * Turns a raw value string into display text. OIDCustomDecode passes the value unchanged.
	 */
	String decode(final String inp);
}
