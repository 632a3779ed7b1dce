// Stand-in for the ActiveTick feed API (see at.shared.ATServerAPIDefines).
package at.feedapi;

import at.shared.ATServerAPIDefines;

import java.util.Arrays;

public class Helpers
{
	static final ATServerAPIDefines DEFINES = new ATServerAPIDefines();

	/** The symbol's bytes, NUL-terminated. */
	public static ATServerAPIDefines.ATSYMBOL StringToSymbol(String symbol)
	{
		ATServerAPIDefines.ATSYMBOL at = DEFINES.new ATSYMBOL();
		byte[] bytes = symbol.getBytes();
		at.symbol = Arrays.copyOf(bytes, bytes.length + 1);
		return at;
	}

	/** yyyyMMddHHmmss */
	public static ATServerAPIDefines.SYSTEMTIME StringToATTime(String time)
	{
		ATServerAPIDefines.SYSTEMTIME t = DEFINES.new SYSTEMTIME();
		t.year = Short.parseShort(time.substring(0, 4));
		t.month = Short.parseShort(time.substring(4, 6));
		t.day = Short.parseShort(time.substring(6, 8));
		t.hour = Short.parseShort(time.substring(8, 10));
		t.minute = Short.parseShort(time.substring(10, 12));
		t.second = Short.parseShort(time.substring(12, 14));
		return t;
	}

	public static byte ConvertBooleanToByte(boolean b)
	{
		return (byte) (b ? '1' : '0');
	}

	public static byte TickerPlantPrecisionToATPrecision(byte precision)
	{
		return precision;
	}
}
