// Stand-in for the ActiveTick feed API (see at.shared.ATServerAPIDefines): a price as it travels
// in a quote-database field.
package at.shared.TickerPlant;

public class TickerPlantDefines
{
	public static class PRICE
	{
		/** decimal places of value */
		public byte precision;
		public int value;
	}
}
