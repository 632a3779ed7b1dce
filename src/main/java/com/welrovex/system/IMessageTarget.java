package com.welrovex.system;

public interface IMessageTarget {
	public Object onMessage(OMessageAddress msource, OMessageAddress mdest, byte[] data) throws Exception;
}
