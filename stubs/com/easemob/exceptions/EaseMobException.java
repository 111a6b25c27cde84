// Stand-in for the chat SDK (not served), written from its callers: a refused chat call.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
