// Stand-in for the ActiveTick feed API (see at.shared.ATServerAPIDefines).
package at.shared.TickerPlant;

public class Price
{
	public static double ToDouble(TickerPlantDefines.PRICE price)
	{
		return price.value / Math.pow(10, price.precision);
	}
}
