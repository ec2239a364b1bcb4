// A stand-in for the Facebook SDK's GraphResponse (sign-in and share service), written for this project: the answer to a Graph request.
package com.facebook;

public class GraphResponse {

	private final String error;

	GraphResponse(String error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "{GraphResponse: error: " + error + "}";
	}
}
