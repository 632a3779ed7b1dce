package com.solroza.common;

/*
 * An item of a catalog, representing an object in a folder.
 */
public class OCatalogItem
{
}
