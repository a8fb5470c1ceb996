package com.lanvebex.parameter_modeler;

/**
 * Format patterns of the formatted string parameters, by format name (the dimension name
 * without "FormattedStringParameter"). Each pattern matches a whole value, and each of its
 * groups always takes part: one group per component.
 */
public class PlmParameterStringFormats {

	private static final String DECIMAL = "\\s*(\\d+(?:\\.\\d+)?)\\s*";
	private static final String BYTE = "\\s*(25[0-5]|2[0-4]\\d|1?\\d?\\d)\\s*";
	private static final String HEX_BYTE = "([0-9A-Fa-f]{2})";

	/**
	 * @param formatName "RGB", "CMYK" or "HEX"
	 * @return the regular expression of the format, null for an unknown format
	 */
	public static String getPattern(String formatName) {
		switch (formatName) {
		case "RGB":
			return BYTE + "," + BYTE + "," + BYTE;
		case "CMYK":
			return DECIMAL + "," + DECIMAL + "," + DECIMAL + "," + DECIMAL;
		case "HEX":
			return "#" + HEX_BYTE + HEX_BYTE + HEX_BYTE;
		default:
			return null;
		}
	}
}
