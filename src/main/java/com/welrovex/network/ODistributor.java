/*
 * Distributor with a catalog URL, the applications it lists and its LanviTec.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class ODistributor extends XMLEntity
{
    public int m_DistributorID;
    public String m_CatalogURL;
   
    public ArrayList<ORef<OApplication>> m_Applications;
    public ORef<OLanviTec> m_LanviTec;
}
