/*
 * Contract for a persistent store of named maps from string keys to objects, read or written whole
 * or one named entry at a time, with save, dirty check, erase and close for the store itself.
 */
package com.tallarix.camera.common.device;

import java.util.Map;

public interface ICameraStore {
	
	boolean save();
	boolean isDirty();
	void erase();
	void close();
	Map<String, Object> loadStoreData(String storeName);
	void saveStoreData(String storeName, Map<String, Object> data);
	boolean updateStoreData(String storeName, Map<String, Object> data);
	boolean addStoreEntry(String storeName, String entryName, Map<String, Object> entry);
	boolean updateStoreEntry(String storeName, String entryName, Map<String, Object> entry);
	boolean removeStoreEntry(String storeName, String entryName);

}
