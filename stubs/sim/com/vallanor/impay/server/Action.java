package com.vallanor.impay.server;

/**
 * Stand-in for the payment server: one doAction of the server. It reads the request and the
 * user's state and fills the reply; an exception makes an HTTP 500.
 */
public interface Action {
	void handle(Request request, Reply reply) throws Exception;
}
