package com.welrovex.system;

/**
 * Prime generator
 */
public class Prime {
	static int[] m_Series = null;

	/**
	 * Fills 1024 odd primes starting at 3, so 2 is never in the table. Each odd n is trial-divided
	 * by 2 up to below n/2.
	 */
	public static void generateSeries() {
		m_Series = new int[1024];

		// generate prime series
		int n = 3, count = 0;
					while (count < 1024) 
					{
						// determine if it is prime
						boolean prime = true;
						for (int i = 2, k = n / 2; i < k; i++) 
						{
							if (n % i == 0) 
							{
								prime = false;
								break;
							}
						}
						if (!prime)
							n += 2;
						else 
						{
							m_Series[count++] = n;
							n += 2;
						}
					}
	}

	public static int getSeries1(int i) {
		if (m_Series == null)
			generateSeries();

		// second and first byte of i
		int hi = ((i >> 8) & 0x000000FF);
		int lo = ((i) & 0x000000FF);

		// Only the low 16 bits of i are used. Each byte picks a group of four entries: hi 255
		// gives index 1020, and +3 reaches 1023, the last slot. getSeries1 uses slots 0 and 1 of
		// the groups, getSeries2 slots 2 and 3.
		return m_Series[hi << 2] * m_Series[(lo << 2) + 1];
	}

	public static int getSeries2(int i) {
		if (m_Series == null)
			generateSeries();

		// second and first byte of i
		int hi = ((i >> 8) & 0x000000FF);
		int lo = ((i) & 0x000000FF);

		return m_Series[(hi << 2) + 2] * m_Series[(lo << 2) + 3];
	}

}
