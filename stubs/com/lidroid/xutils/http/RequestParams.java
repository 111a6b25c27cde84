// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry), written from its callers.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Headers, query parameters and body (form fields, files or one entity) of a request. */
public class RequestParams {
	private final List<String[]> headers = new ArrayList<String[]>();
	private final List<String[]> queryParams = new ArrayList<String[]>();
	// {name, String value} or {name, File, mime, charset}
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();
	private HttpEntity bodyEntity;

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file, String mimeType) {
		addBodyParameter(name, file, mimeType, null);
	}

	public void addBodyParameter(String name, File file, String mimeType, String charset) {
		bodyParams.add(new Object[] { name, file, mimeType, charset });
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public List<String[]> getHeaders() {
		return headers;
	}

	public List<String[]> getQueryStringParams() {
		return queryParams;
	}

	public List<Object[]> getBodyParams() {
		return bodyParams;
	}

	public HttpEntity getBodyEntity() {
		return bodyEntity;
	}
}
