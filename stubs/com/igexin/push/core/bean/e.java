package com.igexin.push.core.bean;

/**
 * Stand-in for the Getui push SDK's extension entry (com.igexin.push.core.bean.e): c() is the
 * name of its file.
 */
public class e
{
	private final String a;

	public e(String fileName)
	{
		this.a = fileName;
	}

	public String c()
	{
		return a;
	}
}
