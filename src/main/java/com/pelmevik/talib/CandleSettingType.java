/*
 * Names the candle settings; the ordinals 0 to 10 match the trailing comments, and
 * AllCandleSettings is 11.
 */
package com.pelmevik.talib;

public enum CandleSettingType {
  BodyLong,        //0
  BodyVeryLong,    //1
  BodyShort,       //2
  BodyDoji,        //3
  ShadowLong,      //4
  ShadowVeryLong,  //5
  ShadowShort,     //6
  ShadowVeryShort, //7
  Near,            //8
  Far,             //9
  Equal,           //10
  AllCandleSettings
}
