// A small replacement for xUtils 2's RequestParams, written for this project: the callers create it
// and pass no parameters.
package com.lidroid.xutils.http;

public class RequestParams {
}
