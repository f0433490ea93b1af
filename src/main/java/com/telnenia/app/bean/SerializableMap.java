/*
 * Wraps a raw Map so it can travel as a Serializable Intent extra; serializing succeeds only if
 * the map's contents are serializable.
 */
package com.telnenia.app.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 可序列化的Map，用于在Intent中传递Map
 */
@SuppressWarnings("rawtypes")
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map map;

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}
}
