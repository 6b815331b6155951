/*
 * Supplies callbacks that do nothing; conflict resolution ignores server data and copies the local
 * entries into a sorted map.
 */
package com.zf.cloudstorage;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class ZNullCloudStorageDelegate implements ZCloudStorageDelegate
{
	@Override
	public void onRefreshed(int requestID, boolean loggedin) {}

	@Override
	public Map<String, Object> resolveConflict(Iterator<Entry<String, Object>> serverData,Iterator<Entry<String, Object>> localData)
	{
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Drains localData, so that iterator can't be reused afterwards; a repeated key keeps its
		// last value.
		while(localData.hasNext())
		{
			Entry<String, Object> save = localData.next();
			map.put(save.getKey(), save.getValue());
		}
		return map;
	}

	@Override
	public void cloudDataChanged() {}
}
