package com.igexin.push.core.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Getui push SDK's extension list (held in com.igexin.push.a.k.x): b() maps each
 * id to its extension e.
 */
public class d
{
	private final Map<String, e> a = new HashMap<String, e>();

	public Map<String, e> b()
	{
		return a;
	}
}
