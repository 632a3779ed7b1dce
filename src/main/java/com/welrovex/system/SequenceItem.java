package com.welrovex.system;

/**
 * A sequence item is just a structure containing one element of data 
 * from a sequence.
 * 
 */
public class SequenceItem 
{
  /**
   * The position of the element in the sequence. 
   */
  public int index;
  /**
   * The key of the object in the sequence. 
   */
  public Object key;
  
  /**
   * The value of the object in the sequence. 
   */
  public Object value;

  /**
   * Create a sequence item from values in the sequence.
   * 
   * @param i the index of the element into the sequence.
   * 
   * @param k the value of the key.
   * 
   * @param v the value of the element in the sequence.
   */
  public SequenceItem(int i,Object k,Object v)
  {
      // Stored as given, with no check that i matches the element's actual position in the
      // sequence.
      index = i;
      key = k;
      value = v;
  }
  
}
