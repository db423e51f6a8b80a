/*
 * Lets a caller receive a string message, such as the response text from MessageSender.
 */
package com.ht.callback;

public interface Callback {
	public void onMessage(String message);
}
