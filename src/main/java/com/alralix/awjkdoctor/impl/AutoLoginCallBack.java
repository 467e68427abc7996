/*
 * Receives the boolean result of a login attempt.
 */
package com.alralix.awjkdoctor.impl;

public interface AutoLoginCallBack {
	void loginResult(boolean isLogin);
}
