package com.samemarket.ebay;

import com.welrovex.p2p.OReflectServerChannel;

/**
 * The reflect server's channel class for the channel "EBay" (see OReflectServerPage);
 * it keeps its items as any other channel does.
 */
public class OEBayReflectServerChannel extends OReflectServerChannel
{
}
