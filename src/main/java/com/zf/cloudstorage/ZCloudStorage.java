/*
 * Provides the shared base for slot-based save storage: backup() tags a map with a marker and
 * queues a task that calls the writeToSlot hook, while restore() reads a slot synchronously
 * through readFromSlot and returns its entries only when the marker matches, with the marker
 * removed. Subclasses supply the slot hooks and refresh, and flush() blocks until every queued
 * backup has run. The delegate is never null, because a null client is replaced by
 * ZNullCloudStorageDelegate.
 */
package com.zf.cloudstorage;

import android.opengl.GLSurfaceView;

import com.zf.utils.ZLog;
import com.zf.utils.ZUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class ZCloudStorage implements ZCloudStorageInterface
{
	private static final String TAG = "ZCloudStorage";
	protected final GLSurfaceView view;
	protected ZCloudStorageDelegate delegate;
	protected ThreadPoolExecutor exe;

	/**
	 * Slot numbers must lie in 0..SLOTS-1, because ZFileStorage writes exactly SLOTS objects and
	 * indexes an array of this size.
	 */
	public final static int SLOTS = 2;
	public final static int SLOT_PROGRESS = 0;
	public final static int SLOT_PURCHASES = 1;

	public ZCloudStorage(GLSurfaceView view,ZCloudStorageDelegate client)
	{
		// Every backup task runs on this executor, and flush() waits on its task counters.
		exe = ZUtils.executor(1, 59);
		this.view = view;
		setDelegate(client);
	}

	/** Hook to save backup data to a set slot */
	protected boolean writeToSlot(int slot,Map<String,Object> data)
	{
		return false;
	}
	/** Hook to read backup data from a set slot */
	protected Map<String,Object> readFromSlot(int slot)
	{
		return null;
	}
	public void backup(final Map<String,Object> save,final int slot)
	{
		ZLog.i(TAG,"Backup called "+ slot);
		
		// The map is changed on the worker thread after backup() returns, so the caller must not
		// modify it until the task has run.
		exe.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ZLog.i(TAG,"Real backup called"+slot);
				// Marker checked by restore() to recognise valid data
				save.put("CATS", "ZhYgv3XDPkFgIyco7QNG4Yy52X847OYF7zrT1AaMDvVV7VFzw735vwJOBwHAXpga");
				boolean res = writeToSlot(slot,save);
				if(res)
				{
					ZLog.i(TAG,"Backup done "+ slot);
				}
				else
				{
					ZLog.i(TAG,"Backup failed "+ slot);
				}
			}
		});
	}
	
	@Override
	public void flush()
	{
		try
		{
			// Polls every 500 ms until completed tasks equal all tasks ever submitted; for
			// example, 3 submitted and 2 completed keeps it waiting.
			while(exe.getTaskCount() != exe.getCompletedTaskCount())
			{
				Thread.sleep(500);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public String getMetaData()
	{
		return null;
	}
	
	public boolean isAvailable()
	{
		return false;
	}

	/** Clear server data */
	@Override
	public void resetCloudData()
	{
		// Both slots get the same empty map, and each backup only adds the marker, so a later
		// restore yields an empty iterator rather than null.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		backup(map, SLOT_PROGRESS);
		backup(map, SLOT_PURCHASES);
	}

	@Override
	public Iterator<Entry<String, Object>> restore(int slot)
	{
		ZLog.i(TAG,"Restore called "+ slot);
		
		Map<String, Object> read = readFromSlot(slot);
		Iterator<Entry<String, Object>> restored = null;
		if(read != null)
		{
			// Copying lets the marker be removed without touching the map that readFromSlot
			// returned.
			Map<String,Object> priv = new HashMap<String, Object>(read);
			// A missing or different marker is treated as broken and gives null, the same result
			// as an unreadable slot.
			if(priv.containsKey("CATS") && priv.get("CATS").equals("ZhYgv3XDPkFgIyco7QNG4Yy52X847OYF7zrT1AaMDvVV7VFzw735vwJOBwHAXpga"))
			{
				ZLog.i(TAG,"Restore done "+ slot);
				priv.remove("CATS");
				restored = priv.entrySet().iterator();
			}
			else
			{
				ZLog.i(TAG,"Restore broken "+ slot);
				restored = null;
			}
		}
		else
		{
			restored = null;
		}
		return restored;
	}
	
	public ZCloudStorageDelegate getDelegate()
	{
		return delegate;
	}

	public void setDelegate(ZCloudStorageDelegate client)
	{
		this.delegate = client;
		if(this.delegate == null)
		{
			this.delegate = new ZNullCloudStorageDelegate();
		}
	}

	@Override
	public void setup() {}
	
	public abstract void refresh(int slot);
}
