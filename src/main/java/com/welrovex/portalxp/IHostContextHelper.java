package com.welrovex.portalxp;

// Factories creating Host instances of the appropriate type

public interface IHostContextHelper
{
	
		// Factory method to create a Window 'View' representation of the Host. 
	public Object newViewHost(OHostContext host_context,ODeviceContext device_context,OUserContext user_context);
	
		// Returns the IHost instance for the given view host
	public IHost getWindowHost(Object viewhost);
	
		// Factory method to create WAP Host 
	public IHost newWAPHost(OHostContext host_context,ODeviceContext device_context,OUserContext user_context);

		// Factory method to create a Web Host
	public IHost newWebHost(OHostContext host_context,ODeviceContext device_context,OUserContext user_context);

		// Factory method to create a Tool Host
	public IHost newToolHost(OHostContext host_context,ODeviceContext device_context,OUserContext user_context);
	
	
}
