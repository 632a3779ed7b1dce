/*
 * Converts between singular and plural entity names by removing or appending one trailing "s",
 * passing null through.
 */
package com.welrovex.network;

public class EntityUtil
{
    public static String getCollectibleName(String collection_name)
    {
        if (collection_name == null) {
            return null;
        }
        // The check is case-sensitive, so "spots" gives "spot", while "SPOTS" and "spot" come back
        // unchanged.
        if (collection_name.endsWith("s")) {
            return collection_name.substring(0, collection_name.length() - 1);
        }
        else {
            return collection_name;
        }
    }
    
    public static String getCollectionName(String collectible_name)
    {
        if (collectible_name == null) {
            return null;
        }
        // For example, "spot" becomes "spots".
        return collectible_name + "s";
    }
}
