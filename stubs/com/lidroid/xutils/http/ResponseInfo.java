// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry), written from its callers.
package com.lidroid.xutils.http;

/** The answer of a request: its body. */
public class ResponseInfo<T> {
	/**
	 * Only the body; xUtils 2's ResponseInfo also carries status code and headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
