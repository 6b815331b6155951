/*
 * Declares the operations all storage backends share, with data as a String-keyed map saved per
 * numbered slot; ZCloudStorage supplies the queued backup, marker-checked restore and flush, and
 * subclasses supply refresh and the storage.
 */
package com.zf.cloudstorage;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public interface ZCloudStorageInterface
{
	/** save the set with the given slot */
	void backup(Map<String,Object> save, int slot);

	/** Ensures that all pending writes are finished */
	void flush();
	
	/** Returns meta data like cloud state */
	public String getMetaData();

	/** Get availability */
	boolean isAvailable();

	/** Refresh server data state */
	void refresh(int id);

	/** Clear server data */
	void resetCloudData();

	/** sanity check if its the right data and return data */
	Iterator<Entry<String, Object>> restore(int slot);

	/** Hook to setup the cloudstorage */
	void setup();
}
