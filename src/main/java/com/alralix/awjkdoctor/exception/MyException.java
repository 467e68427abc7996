/*
 * Checked exception that carries only a message string, handed unchanged to Exception, so callers
 * must catch or declare it.
 */
package com.alralix.awjkdoctor.exception;

/**
 * 服务器返回的错误（Ret_Code非0），消息为服务器的Msg
 */
public class MyException extends Exception {

	private static final long serialVersionUID = 1L;

	public MyException(String msg) {
		super(msg);
	}
}
