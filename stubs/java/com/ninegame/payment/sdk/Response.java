package com.ninegame.payment.sdk;

/**
 * Stand-in for the 9Game SDK's answer: a type code and its data.
 */
public class Response {

	private final int type;
	private final String data;
	private String message = "";

	public Response(int type, String data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public String getData() {
		return data;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "Response{type=" + type + ", message=" + message + ", data=" + data + "}";
	}
}
