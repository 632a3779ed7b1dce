/*
 * Packs a tick type, tradable ID and 32-bit value into one long, and unpacks them with static
 * helpers. The class holds only constants and these helpers and cannot be instantiated.
 */
package com.alvodor.common;

public class OQuoteTick {
	/**
	 * Field codes stored in the top byte of a packed tick by makeTick and read back by getType.
	 */
	public static final int QT_TIMESTAMP = 1;
	public static final int QT_LASTSALE = 2;	
	public static final int QT_LASTVOLUME = 3;	
	public static final int QT_BID = 4;
	public static final int QT_ASK = 5;
	public static final int QT_BIDSIZE = 6;
	public static final int QT_ASKSIZE = 7;
	public static final int QT_L2_BID = 31;
	public static final int QT_L2_BIDSIZE_0 = 16;
	public static final int QT_L2_BIDSIZE_1 = 17;
	public static final int QT_L2_BIDSIZE_2 = 18;
	public static final int QT_L2_BIDSIZE_3 = 19;
	public static final int QT_L2_BIDSIZE_4 = 20;
	public static final int QT_L2_BIDSIZE_5 = 21;
	public static final int QT_L2_BIDSIZE_6 = 22;
	public static final int QT_L2_BIDSIZE_7 = 23;
	public static final int QT_L2_BIDSIZE_8 = 24;
	public static final int QT_L2_BIDSIZE_9 = 25;
	public static final int QT_L2_BIDSIZE_10 = 26;
	public static final int QT_L2_BIDSIZE_11 = 27;
	public static final int QT_L2_BIDSIZE_12 = 28;
	public static final int QT_L2_BIDSIZE_13 = 29;
	public static final int QT_L2_BIDSIZE_14 = 30;
	public static final int QT_L2_ASK = 47;
	public static final int QT_L2_ASKSIZE_0 = 32;
	public static final int QT_L2_ASKSIZE_1 = 33;
	public static final int QT_L2_ASKSIZE_2 = 34;
	public static final int QT_L2_ASKSIZE_3 = 35;
	public static final int QT_L2_ASKSIZE_4 = 36;
	public static final int QT_L2_ASKSIZE_5 = 37;
	public static final int QT_L2_ASKSIZE_6 = 38;
	public static final int QT_L2_ASKSIZE_7 = 39;
	public static final int QT_L2_ASKSIZE_8 = 40;
	public static final int QT_L2_ASKSIZE_9 = 41;
	public static final int QT_L2_ASKSIZE_10 = 42;
	public static final int QT_L2_ASKSIZE_11 = 43;
	public static final int QT_L2_ASKSIZE_12 = 44;
	public static final int QT_L2_ASKSIZE_13 = 45;
	public static final int QT_L2_ASKSIZE_14 = 46;
	public static final int QT_1M_OPEN = 48;
	public static final int QT_1M_HIGH = 49;
	public static final int QT_1M_LOW = 50;
	public static final int QT_1M_CLOSE = 51;
	public static final int QT_1M_VOLUME = 52;
	public static final int QT_1D_OPEN = 53;
	public static final int QT_1D_HIGH = 54;
	public static final int QT_1D_LOW = 55;
	public static final int QT_1D_CLOSE = 56;
	public static final int QT_1D_VOLUME = 57;
	public static final int QT_T_DURATION = 58;
	public static final int QT_T_OPEN = 59;
	public static final int QT_T_HIGH = 60;
	public static final int QT_T_LOW = 61;
	public static final int QT_T_CLOSE = 62;
	public static final int QT_T_VOLUME = 63;
	public static final int QT_OPTION_MONTH = 64;
	public static final int QT_OPTION_STRIKEPRICE = 65;
	public static final int QT_OPTION_CALL_LASTSALE = 66;	
	public static final int QT_OPTION_CALL_LASTVOLUME = 67;	
	public static final int QT_OPTION_CALL_BID = 68;
	public static final int QT_OPTION_CALL_ASK = 69;
	public static final int QT_OPTION_CALL_BIDSIZE = 70;
	public static final int QT_OPTION_CALL_ASKSIZE = 71;
	public static final int QT_OPTION_PUT_LASTSALE = 72;	
	public static final int QT_OPTION_PUT_LASTVOLUME = 73;	
	public static final int QT_OPTION_PUT_BID = 74;
	public static final int QT_OPTION_PUT_ASK = 75;
	public static final int QT_OPTION_PUT_BIDSIZE = 76;
	public static final int QT_OPTION_PUT_ASKSIZE = 77;
	public static final int QT_EVENT_TYPE = 80;
	public static final int QT_EVENT_TIME = 81;
	public static final int QT_EVENT_VALUE = 82;
	
	public static final int QT_INDICATOR_TYPE = 96;
	public static final int QT_INDICATOR_TIME = 97;
	public static final int QT_INDICATOR_PARAMETER_TYPE = 98;
	public static final int QT_INDICATOR_PARAMETER_VALUE = 99;
	public static final int QT_INDICATOR_VALUE = 100;
	public static final int QT_ADVISOR_TYPE = 104;
	public static final int QT_ADVISOR_TIME = 105;
	public static final int QT_ADVISOR_URL = 106;
	public static final int QT_ADVISOR_PARAMETER_TYPE = 107;
	public static final int QT_ADVISOR_PARAMETER_VALUE = 108;
	public static final int QT_ADVISOR_HOLDING = 109;	
	public static final int QT_ADVISOR_NETVALUE = 110;	
	public static final int QT_ADVISOR_PROFILEVALUE = 111;	

	public static final int ACCOUNT_ORDER_COUNT = 112;
	public static final int ACCOUNT_ORDER_TYPE = 113;
	public static final int ACCOUNT_ORDER_SIZE = 114;
	public static final int ACCOUNT_ORDER_PRICE = 115;
	public static final int ACCOUNT_ORDER_EXPIRES = 116;
	public static final int ACCOUNT_ORDER_OK = 61;
	public static final int ACCOUNT_ORDER_CANCEL = 62;
	public static final int ACCOUNT_HOLDING_COUNT = 77;
	public static final int ACCOUNT_HOLDING_SIZE = 120;
	public static final int ACCOUNT_HOLDING_AVERAGE_PRICE = 121;
	
	private OQuoteTick() {
	}
	
	/**
	 * The shift keeps the sign, so types 0 to 127 read back as written, while a set top bit gives
	 * a negative result.
	 */
	public static int getType(long quotetick) {
		return (int)(quotetick >> 56);
	}
	
	/**
	 * The mask also keeps the tradable ID bits, but the int cast drops everything above the low 32
	 * bits, so only the value remains; e.g. 0x02000005000003E8L gives 1000.
	 */
	public static int getValue(long quotetick) {
		return (int)(quotetick & 0x00FFFFFFFFFFFFFFL);
	}

	/**
	 * Keeps the 24 bits between the type byte and the value.
	 */
	public static int getTradableID(long quotetick) {
		return (int)((quotetick >> 32) & (0x00FFFFFFL));
	}
	
	/**
	 * Layout is type in bits 56 to 63, tradable ID in bits 32 to 55 and value in bits 0 to 31.
	 * type << 24 is an int shift, so type must fit in 8 bits and tradableid in 24, or the fields
	 * overlap. Example: makeTick(2, 5, 1000) gives upper 0x02000005 and tick 0x02000005000003E8.
	 */
	public static long makeTick(int type, int tradableid, int value) {
		long upper = ( (type << 24) | (tradableid) );
		long tick = (upper << 32);
		// Masking to 32 bits keeps a negative value from sign-extending into the type and ID
		// fields; -1 adds 0xFFFFFFFF, and getValue returns -1 again.
		tick += (value & 0xFFFFFFFFL);
		return tick;
	}
}
