/*
 * Provides a storage that does nothing: no view, a null delegate replaced by the null delegate,
 * never available, backups and resets dropped, and restore always returns an empty iterator rather
 * than null, so callers need no null check.
 */
package com.zf.cloudstorage;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class ZNullCloudStorage extends ZCloudStorage
{
	public ZNullCloudStorage()
	{
		super(null,null);
	}

	@Override
	public String getMetaData()
	{
		return "";
	}
	
	@Override
	public boolean isAvailable()
	{
		return false;
	}
	
	@Override
	public void backup(Map<String, Object> save,int slot)
	{
	}
	
	
	@Override
	public void flush()
	{
	}

	@Override
	public void refresh(int id) {}

	@Override
	public void resetCloudData() {}

	@Override
	public Iterator<Entry<String, Object>> restore(int slot)
	{
		TreeMap<String,Object> ret = new TreeMap<String,Object>();
		return ret.entrySet().iterator();
	}
}
