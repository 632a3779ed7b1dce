/*
 * Declares a byte-array store addressed by string paths, with lookup, put, move, link and remove;
 * each may throw.
 */
package com.welrovex.system;

public interface IStorageEngine
{
   public byte[] lookup(String path) throws Exception;
   public void move(String from,String to) throws Exception;
   public void link(String from,String to) throws Exception;
   public void remove(String path,boolean erase_value) throws Exception;
   public void put(String path,byte[] obj) throws Exception;
}
