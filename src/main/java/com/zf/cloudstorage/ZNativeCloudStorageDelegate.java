/*
 * Forwards each delegate callback unchanged to a static native method, so refresh results,
 * conflict resolution and change notices are handled in native code; the native methods must be
 * bound before any callback arrives, or the calls throw UnsatisfiedLinkError.
 */
package com.zf.cloudstorage;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ZNativeCloudStorageDelegate implements ZCloudStorageDelegate
{
	private static native void nativeOnRefreshed(int requestID, boolean loggedin);
	private static native Map<String, Object> nativeResolveConflict(Iterator<Entry<String, Object>> serverData,Iterator<Entry<String, Object>> localData);
	private static native void nativeCloudDataChanged();
	
	@Override
	public void onRefreshed(int requestID, boolean loggedin)
	{
		nativeOnRefreshed(requestID, loggedin);
	}

	@Override
	public Map<String, Object> resolveConflict(Iterator<Entry<String, Object>> serverData,Iterator<Entry<String, Object>> localData)
	{
		return nativeResolveConflict(serverData, localData);
	}

	@Override
	public void cloudDataChanged()
	{
		nativeCloudDataChanged();
	}
}
