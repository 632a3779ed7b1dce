/*
 * Supplies hosts through IHostContextHelper; only newWebHost builds one, passing the host, device
 * and user contexts straight to a new OWebHost, while the view, window, WAP and tool methods
 * return null.
 */
package com.welrovex.pool;

import com.welrovex.portalxp.IHost;
import com.welrovex.portalxp.IHostContextHelper;
import com.welrovex.portalxp.ODeviceContext;
import com.welrovex.portalxp.OHostContext;
import com.welrovex.portalxp.OUserContext;
import com.welrovex.webhost.OWebHost;

public class OHostContextHelperImpl implements IHostContextHelper
{

	@Override
	public Object newViewHost(OHostContext host_context,
			ODeviceContext device_context, OUserContext user_context)
	{
		return null;
	}

	@Override
	public IHost getWindowHost(Object viewhost)
	{
		return null;
	}

	@Override
	public IHost newWAPHost(OHostContext host_context,
			ODeviceContext device_context, OUserContext user_context)
	{
		return null;
	}

	@Override
	public IHost newWebHost(OHostContext host_context,
			ODeviceContext device_context, OUserContext user_context)
	{
		// Each call builds a separate OWebHost; nothing is cached or reused between callers.
		return new OWebHost(host_context,device_context,user_context);
	}

	@Override
	public IHost newToolHost(OHostContext host_context,
			ODeviceContext device_context, OUserContext user_context)
	{
		return null;
	}

}
