package com.quanotra.mitube.data;

import java.util.HashMap;

public class AppDataMgr {
	HashMap<String, Object> classMap = new HashMap<String, Object>();
	
	public AppDataMgr() {
		classMap.clear();
	}
	
	/**
	 * Replaces any object already registered under cls_id, then reports whether the id is present.
	 */
	public boolean registerClass(String cls_id, Object cls_obj) {
		if ( classMap.containsKey(cls_id) ) {
			classMap.remove(cls_id);
		}
		classMap.put(cls_id, cls_obj);
		return classMap.containsKey(cls_id);
	}
}
