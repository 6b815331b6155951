/*
 * Declares the callbacks a storage implementation makes to its client: a finished refresh with
 * login state, merging server and local entries during restore, and notice that stored data
 * changed.
 */
package com.zf.cloudstorage;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public interface ZCloudStorageDelegate
{
	/** Called by the implementation if a refresh was successfully got */
	public void onRefreshed(int requestID, boolean loggedin);
	/** Called to resolve conflicts when restoring data */
	public Map<String,Object> resolveConflict(Iterator<Entry<String, Object>> serverData,Iterator<Entry<String, Object>> localData);
	/** Called when cloud data has changed and has to be refreshed */
	public void cloudDataChanged();
}
