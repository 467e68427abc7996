package com.igexin.push.core.a;

import com.igexin.push.core.bean.d;
import com.igexin.push.core.bean.e;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Stand-in for the Getui push SDK's extension parser (com.igexin.push.core.a.f): a JSON object of
 * id to file name becomes the extensions k.x holds.
 */
public class f
{
	private static f a;

	public static f a()
	{
		if (a == null)
			a = new f();
		return a;
	}

	public d a(JSONObject json)
	{
		d extensions = new d();
		Iterator<String> keys = json.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			extensions.b().put(key, new e(json.optString(key)));
		}
		return extensions;
	}
}
