package com.alvodor.solleren;

import com.alvodor.common.OTradable;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.FileReader;
import java.util.ArrayList;

/**
 * Queue of import tasks, processed in order by a single background thread that is started on
 * demand.
 */
public class OSolleRenImportManager implements Runnable
{
	public static void main(String[] args)
	{
		try
		{
			OSolleRenImportManager manager = new OSolleRenImportManager();
			manager.queueTaskList("c:\\dayswing\\quotetape\\importer\\tasklist.xml");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	ArrayList<OSolleRenImportTask> m_Tasks = new ArrayList<OSolleRenImportTask>();
	boolean m_Running;

	public void queueTaskList(String tasklist_filepath) throws Exception
	{
        ODOM dom = new ODOM();
        dom.load(new FileReader(tasklist_filepath));
        XMLCursor tasklist = dom.newCursor();
        // Walks the root's children; non-element nodes are skipped.
        XMLCursor task = tasklist.getChild(0);
        while (!task.isNull())
        {
        	if (task.isElement())
        	{
	            String importer = task.getAttributeStringValue("Importer");
	            String src = task.getAttributeStringValue("Path");
	            String tradable_type = task.getAttributeStringValue("Type");
	            // Type names other than Stock or Future give 0 rather than an error.
	            int type = 0;
	            if (tradable_type.equals("Stock"))
	            {
	            	type = OTradable.TYPE_STOCK;
	            }
	            else if (tradable_type.equals("Future"))
	            {
	            	type = OTradable.TYPE_FUTURE;
	            }
	            String exchange = task.getAttributeStringValue("Exchange");
	            String symbol = task.getAttributeStringValue("Symbol");
	            OSolleRenImportTask qtimporttask = new OSolleRenImportTask(
	            		importer,
	            		src,
	            		type,
	            		exchange,
	            		symbol
	            );
	            queueTask(qtimporttask);
        	}
        	task.gotoNextSibling();
        }

        // if was not running then start up running threading to process import tasks
        if (!isRunning())
        {
        	// Set before the thread starts, so a second call that arrives early does not start
        	// another worker.
        	synchronized (this) {m_Running = true;}
        	Thread t = new Thread(this);
        	t.start();
        }

	}

	private synchronized void queueTask(OSolleRenImportTask qtimporttask)
	{
		m_Tasks.add(qtimporttask);
	}

	private synchronized OSolleRenImportTask nextTask()
	{
		if (m_Tasks.size() == 0) {
			return null;
		}
		// First in, first out.
		return m_Tasks.remove(0);
	}

	private synchronized boolean isRunning()
	{
		return m_Running;
	}

	@Override
	public void run()
	{
		while (true)
		{
			// get next task or break if nothing to process
			OSolleRenImportTask task;
			synchronized (this)
			{
				task = nextTask();
				if (task == null)
				{
					// The worker exits on an empty queue. Tasks queued later need another
					// queueTaskList call to start a worker.
					m_Running = false;
					return;
				}
			}

			try
        	{
				// parse the importer class name and create the importer class instance
				String importer = task.m_Importer;
				// Needs a fully qualified class name that implements ISolleRenImporter and has a
				// no-argument constructor. Any failure is printed and the worker moves on to the
				// next task.
				Class c = Class.forName(importer);
				ISolleRenImporter importer_instance = (ISolleRenImporter)c.newInstance();

				// request importer instance to process task
				importer_instance.doImport(task);

            } catch (Exception e)
            {
            	e.printStackTrace();
            }

		}
	}


}
