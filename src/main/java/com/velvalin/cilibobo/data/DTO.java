/*
 * Serializable HashMap whose put can be locked with setReadonly, and which can drop every entry
 * whose value is null or whose string form is empty.
 */
package com.velvalin.cilibobo.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class DTO<K,V> extends HashMap<K,V> implements Serializable{
	private static final long serialVersionUID = -6377960213315892547L;
	private boolean readonly=false;
	/**
	 * Only this method checks the flag, so removals still work while the map is read-only.
	 */
	public V put(K objKey, V objValue) {
		if (readonly) {
			throw new RuntimeException("属性只读");
		}
		return super.put(objKey, objValue);
	}
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * 移除所有空值
	 */
    public void removeEmptyValueItem() {
		Iterator<K> it = keySet().iterator();
		while(it.hasNext()) {
			K key = it.next();
			// The null test comes first because String.valueOf(null) yields "null". Any value
			// whose toString returns "" is also removed.
			if(get(key) == null || "".equals(String.valueOf(get(key)))) {
				// Removing through the iterator avoids a ConcurrentModificationException during
				// the loop.
				it.remove();
			}
        }
    }

}
