// Stand-in for xUtils 2's RequestParams, written from the app's calls: the body parameters, in order; a value is a String or a File.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {
	private final List<Map.Entry<String, Object>> bodyParams = new ArrayList<>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, value));
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, file));
	}

	public List<Map.Entry<String, Object>> getBodyParams() {
		return bodyParams;
	}
}
