package com.belbera.listener;

/**
 * ITickerListener can be registered with the OBelberaListener.
 * When multicast ticker receives narrowcasted ticks of the fields listed below, the 
 * onTick callback methods will be invoked.
 */
public interface ITickerListener {
	/**The bid price is the price a buyer of the security is willing to pay for a stock or other security */
	public static final int BIDPRICE=0;
	/**An ask price is the price a seller of the security is willing to accept. */
	public static final int ASKPRICE=1;
	/**number of Bid trading units */
	public static final int BIDSIZE=2;
	/**number of Ask trading units */
	public static final int ASKSIZE=3;  
	/**last trade price */
	public static final int LASTPRICE=4;
	/**last trade trading unit */
	public static final int LASTSIZE=5;
	/**day volume */
	public static final int DAYVOLUME=6;
	
	/**
	 * called when the tick is received. The epochtime is seconds past the 1970-1-1 12:00 AM.
	 * @param epochtime past in second since 1970
	 * @param tickerid integer id of the ticker symbol
	 * @param ticktype see ITickerListener
	 * @param value the price or volume 
	 */
	public void onTick(int epochtime, int tickerid, int ticktype, double value);
}
