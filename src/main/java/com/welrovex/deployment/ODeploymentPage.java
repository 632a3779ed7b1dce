package com.welrovex.deployment;

import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

/**
 * Base of a product's page: ?op=&lt;operation&gt; runs that IDeployment operation, taking its
 * argument from the request value of the same name as the operation's parameter (configurl,
 * settingsdir, statedir), and answers the deployment's stage and last status XML. ?op=status runs
 * nothing.
 */
public abstract class ODeploymentPage extends OPage
{
	public abstract IDeployment getDeployment(String id);

	protected boolean isDeploymentOp(String op)
	{
		if (op == null) return false;
		String ops = " status importConfig importSettings install importState start stop exportState exportSettings uninstall ";
		return ops.contains(" " + op + " ");
	}

	protected int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply) throws Exception
	{
		Hashtable args = broker.getRequestArgs();
		String op = (String) args.get("op");
		IDeployment deployment = getDeployment((String) args.get("id"));
		boolean result = true;
		if (op.equals("importConfig")) result = deployment.importConfig((String) args.get("configurl"));
		else if (op.equals("importSettings")) result = deployment.importSettings((String) args.get("settingsdir"));
		else if (op.equals("install")) result = deployment.install();
		else if (op.equals("importState")) result = deployment.importState((String) args.get("statedir"));
		else if (op.equals("start")) result = deployment.start();
		else if (op.equals("stop")) result = deployment.stop();
		else if (op.equals("exportState")) result = deployment.exportState((String) args.get("statedir"));
		else if (op.equals("exportSettings")) result = deployment.exportSettings((String) args.get("settingsdir"));
		else if (op.equals("uninstall")) result = deployment.uninstall();

		OutputStreamWriter writer = new OutputStreamWriter(reply);
		writer.write("<deployment op='" + (isDeploymentOp(op) ? op : "") + "' result='" + result + "' stage='" + deployment.getStage()
			+ "' autostart='" + deployment.isAutostart() + "'>" + deployment.getLastStatusXML() + "</deployment>");
		writer.flush();
		return 200;
	}
}
