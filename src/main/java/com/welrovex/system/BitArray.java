package com.welrovex.system;

public class BitArray extends IntArray
{

	public BitArray()
	{
		super(8);
	}

	public void setBitCount(int n) throws Exception
	{
		// n>>5 counts whole 32-bit words and one more is added, e.g. 40 bits gives 2 words and 64
		// bits gives 3.
		int ui = n>>5; //calculate the number of unsigned ints to hold n bits
		ui += 1;
		resize(ui);
		for (int i = 0, loopTo = ui - 1; i <= loopTo; i++)
			setElement(i, 0);
	}

	public boolean isBitMarked(int n)
	{
		int ui = n>>5; //position of the needed ui element
		// Same as n & 31, e.g. bit 37 is bit 5 of word 1.
		n = n - (ui<<5); //offset of the needed bit in this element
		int uiElement = getElement(ui);
		n = uiElement>>n;
		n = n&1;
		return n != 0;
	}

	public void markBit(int n)
	{
		int ui = n>>5; //position of the needed ui element
		n = n - (ui<<5); //offset of the needed bit in this element
		int mask = 1<<n;
		mask = mask | getElement(ui);
		setElement(ui, mask);
	}

}
