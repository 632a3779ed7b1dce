// Stand-in for the ActiveTick feed API (see at.shared.ATServerAPIDefines).
package at.feedapi;

import at.shared.TickerPlant.TickerPlantDefines;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FeedParser
{
	/** A price field: one byte of precision, then the scaled value as a little-endian int. */
	public static TickerPlantDefines.PRICE ParsePrice(byte[] data, int offset)
	{
		TickerPlantDefines.PRICE price = new TickerPlantDefines.PRICE();
		price.precision = data[offset];
		price.value = ByteBuffer.wrap(data, offset + 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		return price;
	}
}
