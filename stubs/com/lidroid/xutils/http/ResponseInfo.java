// A small replacement for xUtils 2's ResponseInfo, written for this project: the reply body.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
