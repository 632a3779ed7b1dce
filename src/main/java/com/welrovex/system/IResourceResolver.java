package com.welrovex.system;

import com.welrovex.client.OPropertyBag;

/**
 * Resolves a name to a string using two property bags, parameters and settings.
 */
public interface IResourceResolver {
	public String resolve(String name, OPropertyBag parameters, OPropertyBag settings);
}
