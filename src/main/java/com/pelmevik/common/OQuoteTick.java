/*
 * Packs one market or account data item into a 64-bit long and unpacks it. makeTick puts a type
 * code in the top 8 bits, a 24-bit tradable ID below it and a 32-bit value in the low half, and
 * getType, getTradableID and getValue read those fields back. The constants are the type codes,
 * grouped by range. The class holds no state and cannot be instantiated.
 */
package com.pelmevik.common;

public class OQuoteTick {
	public static final int QT_TIMESTAMP 				= 0x01;
	public static final int QT_LASTSALE 				= 0x02;
	public static final int QT_LASTVOLUME 				= 0x03;
	public static final int QT_BID 						= 0x04;
	public static final int QT_ASK 						= 0x05;
	public static final int QT_BIDSIZE 					= 0x06;
	public static final int QT_ASKSIZE 					= 0x07;

	public static final int QT_L2_BID 					= 0x1f;
	/**
	 * Each level-2 bid size code is 0x10 plus its level, for levels 0 to 14, so QT_L2_BIDSIZE_9 is
	 * 0x19; QT_L2_BID takes the remaining slot, 0x1f.
	 */
	public static final int QT_L2_BIDSIZE_0 			= 0x10;
	public static final int QT_L2_BIDSIZE_1 	 		= 0x11;
	public static final int QT_L2_BIDSIZE_2 	 		= 0x12;
	public static final int QT_L2_BIDSIZE_3 			= 0x13;
	public static final int QT_L2_BIDSIZE_4 			= 0x14;
	public static final int QT_L2_BIDSIZE_5 			= 0x15;
	public static final int QT_L2_BIDSIZE_6 			= 0x16;
	public static final int QT_L2_BIDSIZE_7 			= 0x17;
	public static final int QT_L2_BIDSIZE_8 			= 0x18;
	public static final int QT_L2_BIDSIZE_9 			= 0x19;
	public static final int QT_L2_BIDSIZE_10 			= 0x1a;
	public static final int QT_L2_BIDSIZE_11 			= 0x1b;
	public static final int QT_L2_BIDSIZE_12 			= 0x1c;
	public static final int QT_L2_BIDSIZE_13 			= 0x1d;
	public static final int QT_L2_BIDSIZE_14 			= 0x1e;

	public static final int QT_L2_ASK 					= 0x2f;
	/**
	 * Ask sizes follow the same pattern at 0x20 plus the level, with QT_L2_ASK at 0x2f.
	 */
	public static final int QT_L2_ASKSIZE_0 			= 0x20;
	public static final int QT_L2_ASKSIZE_1 			= 0x21;
	public static final int QT_L2_ASKSIZE_2 			= 0x22;
	public static final int QT_L2_ASKSIZE_3 			= 0x23;
	public static final int QT_L2_ASKSIZE_4 			= 0x24;
	public static final int QT_L2_ASKSIZE_5 			= 0x25;
	public static final int QT_L2_ASKSIZE_6 			= 0x26;
	public static final int QT_L2_ASKSIZE_7 			= 0x27;
	public static final int QT_L2_ASKSIZE_8 			= 0x28;
	public static final int QT_L2_ASKSIZE_9 			= 0x29;
	public static final int QT_L2_ASKSIZE_10 			= 0x2a;
	public static final int QT_L2_ASKSIZE_11 			= 0x2b;
	public static final int QT_L2_ASKSIZE_12 			= 0x2c;
	public static final int QT_L2_ASKSIZE_13 			= 0x2d;
	public static final int QT_L2_ASKSIZE_14 			= 0x2e;

	public static final int QT_1M_OPEN 					= 0x30;
	public static final int QT_1M_HIGH 					= 0x31;
	public static final int QT_1M_LOW 					= 0x32;
	public static final int QT_1M_CLOSE 				= 0x33;
	public static final int QT_1M_VOLUME 				= 0x34;

	public static final int QT_1D_OPEN 					= 0x35;
	public static final int QT_1D_HIGH 					= 0x36;
	public static final int QT_1D_LOW 					= 0x37;
	public static final int QT_1D_CLOSE 				= 0x38;
	public static final int QT_1D_VOLUME 				= 0x39;

	public static final int QT_T_DURATION 				= 0x3a;
	public static final int QT_T_OPEN 					= 0x3b;
	public static final int QT_T_HIGH 					= 0x3c;
	public static final int QT_T_LOW 					= 0x3d;
	public static final int QT_T_CLOSE 					= 0x3e;
	public static final int QT_T_VOLUME 				= 0x3f;

	public static final int QT_OPTION_MONTH				= 0x40;
	public static final int QT_OPTION_STRIKEPRICE 		= 0x41;
	public static final int QT_OPTION_CALL_LASTSALE 	= 0x42;
	public static final int QT_OPTION_CALL_LASTVOLUME 	= 0x43;
	public static final int QT_OPTION_CALL_BID 			= 0x44;
	public static final int QT_OPTION_CALL_ASK 			= 0x45;
	public static final int QT_OPTION_CALL_BIDSIZE 		= 0x46;
	public static final int QT_OPTION_CALL_ASKSIZE 		= 0x47;
	public static final int QT_OPTION_PUT_LASTSALE 		= 0x48;
	public static final int QT_OPTION_PUT_LASTVOLUME 	= 0x49;
	public static final int QT_OPTION_PUT_BID 			= 0x4a;
	public static final int QT_OPTION_PUT_ASK 			= 0x4b;
	public static final int QT_OPTION_PUT_BIDSIZE 		= 0x4c;
	public static final int QT_OPTION_PUT_ASKSIZE 		= 0x4d;

	public static final int QT_EVENT_TYPE				= 0x50;
	public static final int QT_EVENT_TIME				= 0x51;
	public static final int QT_EVENT_VALUE				= 0x52;

	public static final int QT_INDICATOR_TYPE			= 0x60;
	public static final int QT_INDICATOR_TIME			= 0x61;
	public static final int QT_INDICATOR_PARAMETER_TYPE = 0x62;
	public static final int QT_INDICATOR_PARAMETER_VALUE= 0x63;
	public static final int QT_INDICATOR_VALUE			= 0x64;

	public static final int QT_ADVISOR_TYPE 				= 0x68;
	public static final int QT_ADVISOR_TIME 				= 0x69;
	public static final int QT_ADVISOR_URL 					= 0x6a;
	public static final int QT_ADVISOR_PARAMETER_TYPE 		= 0x6b;
	public static final int QT_ADVISOR_PARAMETER_VALUE 		= 0x6c;
	public static final int QT_ADVISOR_HOLDING 				= 0x6d;
	public static final int QT_ADVISOR_NETVALUE 			= 0x6e;
	public static final int QT_ADVISOR_PROFILEVALUE 		= 0x6f;

	public static final int ACCOUNT_ORDER_COUNT 			= 0x70;
	public static final int ACCOUNT_ORDER_TYPE 				= 0x71;
	public static final int ACCOUNT_ORDER_SIZE 				= 0x72;
	public static final int ACCOUNT_ORDER_PRICE 			= 0x73;
	public static final int ACCOUNT_ORDER_EXPIRES 			= 0x74;
	public static final int ACCOUNT_ORDER_STATUS 			= 0x3d;
	public static final int ACCOUNT_HOLDING_COUNT 			= 0x4c;
	public static final int ACCOUNT_HOLDING_SIZE 			= 0x77;
	public static final int ACCOUNT_HOLDING_AVERAGE_PRICE 	= 0x78;

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private OQuoteTick(){}
	
	public static int getType(long quotetick){
		// The shift is arithmetic, so a type byte of 0x80 or more would come back negative; every
		// code defined here is below 0x80.
		return (int)(quotetick>>56);
	}
	public static int getValue(long quotetick){
		// Masks the low 32 bits and casts to int, so a negative value stored by makeTick keeps its
		// sign: -1 is stored as 0xffffffff and returns -1.
		return (int)(quotetick&0xffffffffL);
	}
	public static int getTradableID(long quotetick){
		// Drops the low 32 bits, then masks 24 bits so the type byte above them is excluded.
		return (int)((quotetick>>32)&0x00ffffff);
	}
	/**
	 * tradableID must fit in 24 bits and type in 8; any higher bit of tradableID would be ORed
	 * into the type bits.
	 */
	public static long makeTick(int type, int tradableID, int value){
		// Type in the top 8 bits, tradable ID in the next 24, value in the low 32.
		long tick = (type<<24)|tradableID;
		// Moves the type and ID into the upper half: for makeTick(0x04, 7, 100) the int 0x04000007
		// becomes 0x0400000700000000.
		tick <<= 32;
		// Masking stops a negative value from sign-extending over the type and ID; with value 100
		// the tick ends as 0x0400000700000064, which the getters read back as 0x04, 7 and 100.
		tick |= value & 0xffffffffL;
		return tick;
	}
}
