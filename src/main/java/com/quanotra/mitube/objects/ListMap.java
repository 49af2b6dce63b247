/*
 * List of string-keyed maps where every method locks the internal list for the whole operation.
 */
package com.quanotra.mitube.objects;

import java.util.ArrayList;
import java.util.Map;

public class ListMap  {
	private final ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	
	/**
	 * Returns null for an index past the end; a negative index still throws.
	 */
	public Map<String, Object> get(int index) {
		synchronized(data){
			Map<String, Object> aMap = null;
			if (index < data.size()) {
				aMap = data.get(index);
			}
			return aMap;
		}
	}
	
	public int size() {
		synchronized(data){
			return data.size();
			}
	}
	
	public void clear() {
		synchronized(data) {
			data.clear();
			}
	}
	
	public void add(Map<String, Object> aData) {
		synchronized(data) {
			data.add(aData);
			}
	}
	
	/**
	 * Replaces the contents rather than appending; a null or empty argument just empties this
	 * list.
	 */
	public void addAll(ListMap aData) {
		synchronized(data) {
			data.clear();
			if (aData != null && aData.size() > 0) {
				synchronized(aData.data) {
					data.addAll(aData.data);
				}
			} 
		}
	}
}
