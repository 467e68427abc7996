package com.alralix.awjkdoctor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alralix.awjkdoctor.exception.MyException;

import org.junit.Test;

public class NetServiceParaTest {

	@Test
	public void nonZeroRetCodeBecomesMyExceptionWithServerMsg() throws Exception {
		NetService ns = new NetService();
		assertTrue(ns.para("{\"Ret_Code\":0,\"Msg\":\"ok\"}"));
		try {
			ns.para("{\"Ret_Code\":-1,\"Msg\":\"密码错误\"}");
			fail();
		} catch (MyException e) {
			assertEquals("密码错误", e.getMessage());
		}
	}
}
