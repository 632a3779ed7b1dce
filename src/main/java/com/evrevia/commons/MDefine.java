/*
 * Defines the integer codes used across the package: execution states and instruction opcodes. The
 * opcodes run from 1 to 208 with no gaps, grouped into families whose members differ only by a
 * type suffix. Each family keeps a fixed suffix order, so a member's value is the family's first
 * value plus its suffix offset. State and opcode values overlap (1 is both STATE_WAITTHIS and
 * I2L), so a value has meaning only in the context where it is used.
 */
package com.evrevia.commons;

//--------------------------------------------------------------
//  定義クラス
//--------------------------------------------------------------
public class MDefine
{
	/**
	 * The base states use 1 to 5; 6 to 9 are unused.
	 */
	public static final int STATE_WAITTHIS  = 1;
	public static final int STATE_CALL      = 2;
	public static final int STATE_RETURN    = 3;
	public static final int STATE_WAIT      = 4;
	public static final int STATE_THROW     = 5;

	/**
	 * Each CALLX_ state is its base state plus 10, e.g. STATE_CALLX_RETURN 13 = STATE_RETURN 3 +
	 * 10. STATE_CALLX itself is 10 and has no base counterpart.
	 */
	public static final int STATE_CALLX            = 10;
	public static final int STATE_CALLX_WAITTHIS   = 11;
	public static final int STATE_CALLX_CALL       = 12;
	public static final int STATE_CALLX_RETURN     = 13;
	public static final int STATE_CALLX_WAIT       = 14;
	public static final int STATE_CALLX_THROW      = 15;

	/**
	 * The first twelve conversion codes cover every ordered pair of I, L, F and D, three per
	 * leading letter. So I2 codes are 1 to 3, L2 codes 4 to 6, F2 codes 7 to 9 and D2 codes 10 to
	 * 12.
	 */
	public static final int I2L  = 1;
	public static final int I2F  = 2;
	public static final int I2D  = 3;

	public static final int L2I  = 4;
	public static final int L2F  = 5;
	public static final int L2D  = 6;

	public static final int F2I  = 7;
	public static final int F2L  = 8;
	public static final int F2D  = 9;

	public static final int D2I  = 10;
	public static final int D2L  = 11;
	public static final int D2F  = 12;

	public static final int I2B  = 13;
	public static final int I2C  = 14;
	public static final int I2S  = 15;

	public static final int literalNull  = 16;
	public static final int literalI      = 17;

	/**
	 * From here the I, L, F, D, O families take five consecutive values each. const starts at 18,
	 * var at 23 and get at 28, so for example getD is 28 + 3 = 31.
	 */
	public static final int constI  = 18;
	public static final int constL  = 19;
	public static final int constF  = 20;
	public static final int constD  = 21;
	public static final int constO  = 22;

	public static final int varI  = 23;
	public static final int varL  = 24;
	public static final int varF  = 25;
	public static final int varD  = 26;
	public static final int varO  = 27;

	public static final int getI  = 28;
	public static final int getL  = 29;
	public static final int getF  = 30;
	public static final int getD  = 31;
	public static final int getO  = 32;

	/**
	 * Arithmetic families take four values each, in I, L, F, D order, stepping by 4: add 33, sub
	 * 37, mul 41, div 45, rem 49, neg 53. For example, mulD = 41 + 3 = 44.
	 */
	public static final int addI  = 33;
	public static final int addL  = 34;
	public static final int addF  = 35;
	public static final int addD  = 36;

	public static final int subI  = 37;
	public static final int subL  = 38;
	public static final int subF  = 39;
	public static final int subD  = 40;
	
	public static final int mulI  = 41;
	public static final int mulL  = 42;
	public static final int mulF  = 43;
	public static final int mulD  = 44;
	
	public static final int divI  = 45;
	public static final int divL  = 46;
	public static final int divF  = 47;
	public static final int divD  = 48;
	
	public static final int remI  = 49;
	public static final int remL  = 50;
	public static final int remF  = 51;
	public static final int remD  = 52;
	
	public static final int negI  = 53;
	public static final int negL  = 54;
	public static final int negF  = 55;
	public static final int negD  = 56;
	
	public static final int shlI  = 57;
	public static final int shlL  = 58;
	public static final int shrI  = 59;
	public static final int shrL  = 60;
	public static final int ushrI  = 61;
	public static final int ushrL  = 62;
	
	public static final int andI  = 63;
	public static final int andL  = 64;
	public static final int orI   = 65;
	public static final int orL   = 66;
	public static final int xorI  = 67;
	public static final int xorL  = 68;
	
	/**
	 * incI has no companion code for any other suffix.
	 */
	public static final int incI  = 69;
	
	/**
	 * The elem, static and field families take ten values each, in the suffix order I, L, F, D, O,
	 * T, B, C, S, X. elem starts at 70, static at 80 and field at 90, so for example fieldC is 90
	 * + 7 = 97.
	 */
	public static final int elemI  = 70;
	public static final int elemL  = 71;
	public static final int elemF  = 72;
	public static final int elemD  = 73;
	public static final int elemO  = 74;
	public static final int elemT  = 75;
	public static final int elemB  = 76;
	public static final int elemC  = 77;
	public static final int elemS  = 78;
	public static final int elemX  = 79;
	
	public static final int staticI  = 80;
	public static final int staticL  = 81;
	public static final int staticF  = 82;
	public static final int staticD  = 83;
	public static final int staticO  = 84;
	public static final int staticT  = 85;
	public static final int staticB  = 86;
	public static final int staticC  = 87;
	public static final int staticS  = 88;
	public static final int staticX  = 89;

	public static final int fieldI  = 90;
	public static final int fieldL  = 91;
	public static final int fieldF  = 92;
	public static final int fieldD  = 93;
	public static final int fieldO  = 94;
	public static final int fieldT  = 95;
	public static final int fieldB  = 96;
	public static final int fieldC  = 97;
	public static final int fieldS  = 98;
	public static final int fieldX  = 99;
	
	/**
	 * newO stands alone. The array codes 101 to 110 follow the same ten-suffix order as elem, and
	 * newMArray is an extra member after them.
	 */
	public static final int newO       = 100;
	public static final int newIArray  = 101;
	public static final int newLArray  = 102;
	public static final int newFArray  = 103;
	public static final int newDArray  = 104;
	public static final int newOArray  = 105;
	public static final int newTArray  = 106;
	public static final int newBArray  = 107;
	public static final int newCArray  = 108;
	public static final int newSArray  = 109;
	public static final int newXArray  = 110;
	public static final int newMArray  = 111;
	
	public static final int arrayLen  = 112;
	public static final int instanceOf  = 113;
	
	/**
	 * Compare codes have a g variant only for F and D; L has a single code.
	 */
	public static final int cmpL   = 114;
	public static final int cmpF   = 115;
	public static final int cmpgF  = 116;
	public static final int cmpD   = 117;
	public static final int cmpgD  = 118;
	
	
	/**
	 * The set families mirror the loads. set (from 119) and setVar (from 124) use the five-suffix
	 * order. setElem, setStatic and setField use the ten-suffix order from 129, 139 and 149, so
	 * for example setStaticO is 139 + 4 = 143.
	 */
	public static final int setI  = 119;
	public static final int setL  = 120;
	public static final int setF  = 121;
	public static final int setD  = 122;
	public static final int setO  = 123;

	public static final int setVarI  = 124;
	public static final int setVarL  = 125;
	public static final int setVarF  = 126;
	public static final int setVarD  = 127;
	public static final int setVarO  = 128;

	public static final int setElemI  = 129;
	public static final int setElemL  = 130;
	public static final int setElemF  = 131;
	public static final int setElemD  = 132;
	public static final int setElemO  = 133;

	public static final int setElemT  = 134;
	public static final int setElemB  = 135;
	public static final int setElemC  = 136;
	public static final int setElemS  = 137;
	public static final int setElemX  = 138;

	public static final int setStaticI  = 139;
	public static final int setStaticL  = 140;
	public static final int setStaticF  = 141;
	public static final int setStaticD  = 142;
	public static final int setStaticO  = 143;

	public static final int setStaticT  = 144;
	public static final int setStaticB  = 145;
	public static final int setStaticC  = 146;
	public static final int setStaticS  = 147;
	public static final int setStaticX  = 148;

	public static final int setFieldI  = 149;
	public static final int setFieldL  = 150;
	public static final int setFieldF  = 151;
	public static final int setFieldD  = 152;
	public static final int setFieldO  = 153;

	public static final int setFieldT  = 154;
	public static final int setFieldB  = 155;
	public static final int setFieldC  = 156;
	public static final int setFieldS  = 157;
	public static final int setFieldX  = 158;

	public static final int ifEq  = 159;
	public static final int ifNe  = 160;
	public static final int ifLt  = 161;
	public static final int ifGe  = 162;
	public static final int ifGt  = 163;
	public static final int ifLe  = 164;

	public static final int ifEqI  = 165;
	public static final int ifNeI  = 166;
	public static final int ifLtI  = 167;
	public static final int ifGeI  = 168;
	public static final int ifGtI  = 169;
	public static final int ifLeI  = 170;

	/**
	 * These four codes fall outside the plus-6 pairing above.
	 */
	public static final int ifEqO    = 171;
	public static final int ifNeO    = 172;
	public static final int ifNull   = 173;
	public static final int ifNotNull  = 174;
	
	public static final int gotoP      = 175;
	public static final int jsr        = 176;
	public static final int ret        = 177;
	public static final int tableSwitch    = 178;
	public static final int lookupSwitch    = 179;
	
	/**
	 * setArg uses the ten-suffix order without X, so it has nine codes, 180 to 188.
	 */
	public static final int setArgI       = 180;
	public static final int setArgL       = 181;
	public static final int setArgF       = 182;
	public static final int setArgD       = 183;
	public static final int setArgO       = 184;

	public static final int setArgT       = 185;
	public static final int setArgB       = 186;
	public static final int setArgC       = 187;
	public static final int setArgS       = 188;

	/**
	 * The call kinds go in the order Virtual, NonVirtual, Interface, Static, Dynamic. Each X form
	 * is its plain form plus 5, e.g. callStaticX 197 = callStatic 192 + 5.
	 */
	public static final int callVirtual       = 189;
	public static final int callNonVirtual    = 190;
	public static final int callInterface     = 191;
	public static final int callStatic        = 192;
	public static final int callDynamic       = 193;

	public static final int callVirtualX        = 194;
	public static final int callNonVirtualX     = 195;
	public static final int callInterfaceX      = 196;
	public static final int callStaticX         = 197;
	public static final int callDynamicX        = 198;
	
	
	/**
	 * Returns use the five-suffix order, with returnV added at 204, so returnD is 199 + 3 = 202.
	 */
	public static final int returnI            = 199;
	public static final int returnL            = 200;
	public static final int returnF            = 201;
	public static final int returnD            = 202;
	public static final int returnO            = 203;
	public static final int returnV            = 204;

	public static final int throwException     = 205;
	
	public static final int checkCast     = 206;
	
	/**
	 * exitMonitor is the highest code, 208. A new opcode added at 209 leaves every existing number
	 * unchanged.
	 */
	public static final int enterMonitor     = 207;
	public static final int exitMonitor     = 208;
	
	
}
