/*
 * Wraps one Apache HttpClient to send form, multipart and JSON requests and return the body, all
 * response headers or the raw stream. Every sender stores its request in hur and the response in
 * hr, then calls ifRedirect, which may replace both with a follow-up GET, so getLastUrl and
 * release act on the latest request. Cookies build up in the client's store across calls and
 * getCurrentCookie reads them. Because hur and hr are shared fields, one instance should run one
 * request at a time. The charset field sets how parameters are encoded and how bodies are decoded
 * when the server names no charset.
 */
package com.alralix.awjkdoctor.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class CzqHttp {
	/**
	 * Keeps its cookie store for the object's lifetime, so a cookie set by one response is sent on
	 * later calls.
	 */
	private HttpClient hc;
	/**
	 * Used to encode form, multipart text and JSON bodies and as the fallback when decoding
	 * response bodies.
	 */
	private String charset = "gbk";
	private String clientUserAgent = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; EmbeddedWB 14.52 from: http://www.bsalsa.com/ EmbeddedWB 14.52; .NET4.0C; .NET4.0E; .NET CLR 2.0.50727; 360SE)";
	/**
	 * Response of the latest request, after any redirect hop.
	 */
	private HttpResponse hr;
	/**
	 * Latest request sent; ifRedirect replaces it with the redirect GET.
	 */
	private HttpUriRequest hur;

	public CzqHttp() {
		hc = new DefaultHttpClient();
		// 设置连接超时为60秒 60*1000=60秒
		hc.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				60000);
		// 设置读取数据超时时间为60秒
		hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
		// 禁止自动跳转，默认是跳转的，跳转后会清除流，这样就不进一步获取到HttpResponse对象，就没法获取cookie
		hc.getParams().setBooleanParameter(
				ClientPNames.HANDLE_REDIRECTS, false);
		// Cookie策略
		hc.getParams().setParameter("http.protocol.cookie-policy",
				CookiePolicy.RFC_2965);
		// Only the last value set for a key is kept, so cookies follow the browser-compatible
		// policy, not RFC 2965.
		hc.getParams().setParameter("http.protocol.cookie-policy",
				CookiePolicy.BROWSER_COMPATIBILITY);
	}

	/**
	 * 带文件的请求
	 * 
	 * @param url
	 * @param paramater
	 *            除了file以外的其它参数
	 * @param file
	 *            文件参数
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String uploadFile(String url, Map<String, String> paramater,
			Map<String, File> file) throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		// 设置参数
		if (paramater != null && !paramater.isEmpty()) {
			// Blank values are skipped: {a=" ", b="x"} sends only the b part. Text parts use the
			// current charset.
			for (Entry<String, String> entry : paramater.entrySet()) {
				if (entry.getValue() != null
						&& entry.getValue().trim().length() > 0) {
					mEntity.addPart(entry.getKey(), new StringBody(
							entry.getValue(), java.nio.charset.Charset.forName(charset)));
				}
			}
		}

		// 设置附件对象
		Set<String> set = file.keySet();
		for (String key : set) {
			mEntity.addPart(key, new FileBody(file.get(key)));
		}
		post.setEntity(mEntity);
		// No extra headers are applied here; only User-Agent is set.
		hur = post;
		// 设置请求头信息
		hur.setHeader("User-Agent", clientUserAgent);
		hr = hc.execute(hur);// 执行
		ifRedirect();// 如果有跳转则进行跳转
		HttpEntity entity = hr.getEntity();// 获取内容
		String htmlContent = EntityUtils.toString(entity, charset);// 转化为字符串
		// Aborting after the body is read frees the connection for the next call.
		hur.abort();
		return htmlContent;
	}

	/**
	 * 发送请求，有参数时POST，否则GET
	 * 
	 * @param url 请求的地址
	 * @param paramater 提交的参数
	 * @param header 额外的头信息
	 * @return 响应内容
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public String sendRequest(String url, Map<String, String> paramater,
			Map<String, ?> header) throws ClientProtocolException,
			IOException {
		// Any non-empty parameter map makes a POST with a form body; a null or empty map makes a
		// GET, so GET parameters must already be in the URL.
		if (paramater != null && paramater.size() > 0) {
			// 提交
			HttpPost post = new HttpPost(url);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			Set<String> set = paramater.keySet();
			for (String key : set) {
				list.add(new BasicNameValuePair(key, paramater.get(key)));
			}
			post.setEntity(new UrlEncodedFormEntity(list, charset));// 设置编码
			hur = post;
		} else {
			// 获取
			HttpGet get = new HttpGet(url);
			hur = get;
		}
		// 设置请求头信息
		hur.setHeader("User-Agent", clientUserAgent);
		// Called after User-Agent, so a User-Agent entry in header replaces the default.
		setHeader(header);
		hr = hc.execute(hur);// 执行
		ifRedirect();// 如果有跳转则进行跳转
		HttpEntity entity = hr.getEntity();// 获取内容
		String htmlContent = EntityUtils.toString(entity, charset);// 转化为字符串
		hur.abort();
		return htmlContent;
	}

	/**
	 * 发送请求，但返回完整消息头
	 * 
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public Map<String, String> sendRequestRetHeader(String url,
			Map<String, String> paramater, Map<String, String> header)
			throws ClientProtocolException, IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (paramater != null && paramater.size() > 0) {
			// 提交
			HttpPost post = new HttpPost(url);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			Set<String> set = paramater.keySet();
			for (String key : set) {
				list.add(new BasicNameValuePair(key, paramater.get(key)));
			}
			post.setEntity(new UrlEncodedFormEntity(list, charset));// 设置编码
			hur = post;
		} else {
			// 获取
			HttpGet get = new HttpGet(url);
			hur = get;
		}
		// 设置请求头信息
		hur.setHeader("User-Agent", clientUserAgent);
		setHeader(header);
		hr = hc.execute(hur);// 执行
		ifRedirect();// 如果有跳转则进行跳转
		// Headers go into a HashMap by name, so repeated names such as several Set-Cookie lines
		// keep only the last value. The body is not read.
		Header[] headers = hr.getAllHeaders();
		for (int i = 0; i < headers.length; i++) {
			map.put(headers[i].getName(), headers[i].getValue());
		}
		hur.abort();
		return map;
	}

	/**
	 * 发送json请求，并返回结果
	 * 
	 * @param url
	 * @param jsonPara
	 * @param header
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String sendRequest(String url, String jsonPara,
			Map<String, String> header) throws ClientProtocolException,
			IOException {
		// 提交
		HttpPost post = new HttpPost(url);
		@SuppressWarnings("deprecation")
		StringEntity entity = new StringEntity(jsonPara, charset);
		// 发送Json格式的数据请求
		entity.setContentType("application/json;charset=" + charset);
		post.setEntity(entity);
		hur = post;

		// 设置请求头信息
		hur.setHeader("User-Agent", clientUserAgent);
		setHeader(header);
		hr = hc.execute(hur);// 执行
		ifRedirect();// 如果有跳转则进行跳转
		HttpEntity hEntity = hr.getEntity();// 获取内容
		String htmlContent = EntityUtils.toString(hEntity, charset);// 转化为字符串
		hur.abort();
		return htmlContent;
	}

	/**
	 * 发送json请求，并返回完整的响应头
	 * 
	 * @param url
	 * @param jsonPara
	 * @param header
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public Map<String, String> sendRequestRetHeader(String url,
			String jsonPara, Map<String, String> header)
			throws ClientProtocolException, IOException {
		Map<String, String> map = new HashMap<String, String>();

		// 提交
		HttpPost post = new HttpPost(url);

		@SuppressWarnings("deprecation")
		StringEntity entity = new StringEntity(jsonPara, charset);

		// 发送Json格式的数据请求
		entity.setContentType("application/json;charset=" + charset);
		post.setEntity(entity);
		hur = post;

		// 设置请求头信息
		hur.setHeader("User-Agent", clientUserAgent);
		setHeader(header);
		hr = hc.execute(hur);// 执行

		ifRedirect();// 如果有跳转则进行跳转
		Header[] headers = hr.getAllHeaders();
		for (int i = 0; i < headers.length; i++) {
			map.put(headers[i].getName(), headers[i].getValue());
		}
		hur.abort();
		return map;
	}

	public InputStream sendRequestRetIO(String url,
			Map<String, String> paramater, Map<String, ?> header)
			throws ClientProtocolException, IOException {
		if (paramater != null && paramater.size() > 0) {
			// 提交
			HttpPost post = new HttpPost(url);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			Set<String> set = paramater.keySet();
			for (String key : set) {
				list.add(new BasicNameValuePair(key, paramater.get(key)));
			}
			post.setEntity(new UrlEncodedFormEntity(list, charset));// 设置编码
			hur = post;
		} else {
			// 获取
			HttpGet get = new HttpGet(url);
			hur = get;
		}
		// 设置请求头信息
		hur.setHeader("User-Agent", clientUserAgent);
		setHeader(header);
		hr = hc.execute(hur);// 执行
		ifRedirect();// 如果有跳转则进行跳转
		HttpEntity entity = hr.getEntity();// 获取内容
		// Unlike the other senders, the request is not aborted, so the connection stays held until
		// the caller closes this stream or calls release().
		return entity.getContent();
	}

	/**
	 * 获取最后刷新的url
	 */

	public String getLastUrl() {
		// Reports the URI after any redirect, since ifRedirect swaps hur; hur is null until the
		// first request.
		return hur.getURI().toString();
	}

	/**
	 * 是否需要跳转
	 * 
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	private void ifRedirect() throws ClientProtocolException, IOException {
		// Follows a single redirect hop for 301, 302, 303 and 307, always as a GET; if that
		// response is itself a redirect, it is returned as is.
		int statusCode = hr.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY || // 301
				statusCode == HttpStatus.SC_MOVED_TEMPORARILY || // 302
				statusCode == HttpStatus.SC_SEE_OTHER || // 303
				statusCode == HttpStatus.SC_TEMPORARY_REDIRECT) // 307
		{
			// The first response is aborted before the second request; its Location header was
			// already received and stays readable.
			release();
			String newUri = hr.getLastHeader("Location").getValue();
			HttpGet get = new HttpGet(newUri);

			hur = get;
			hr = hc.execute(hur);
		}
	}

	/**
	 * 结果包含的cookie
	 * 
	 * @return
	 */
	public Map<String, String> getCurrentCookie() {
		// Lists every cookie the client has stored across all requests, not only the latest
		// response; cookies sharing a name keep the later one in list order. Empty when none are
		// stored.
		Map<String, String> map = new HashMap<String, String>();
		DefaultHttpClient httpclient = (DefaultHttpClient) hc;
		List<Cookie> cookies = httpclient.getCookieStore().getCookies();
		if (!cookies.isEmpty()) {
			for (int i = 0; i < cookies.size(); i++) {
				Cookie ck = cookies.get(i);
				map.put(ck.getName(), ck.getValue());
			}
			return map;
		}
		return map;
	}

	/**
	 * 设置额外的头信息
	 * 
	 * @param header
	 *            头信息
	 */
	private void setHeader(Map<String, ?> header) {
		if (header != null && header.size() > 0) {
			Set<String> set = header.keySet();
			for (String key : set) {
				// String.valueOf turns any value into text, so an Integer 5 sends 5 and a null
				// value sends the text null.
				hur.setHeader(key, String.valueOf(header.get(key)));
			}
		}
	}

	/**
	 * 中止当前请求
	 */
	public void release() {
		// Does nothing before the first request, when hur is still null.
		if (hur != null)
			hur.abort();
	}

	/**
	 * 设置连接超时时间
	 * 
	 * @param value
	 *            时间(毫秒)
	 */
	public void setClientTimeout(int value) {
		// Sets both the connect and the read timeout to the same number of milliseconds; 0 means
		// no timeout for HttpClient.
		hc.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				value);
		hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, value);

	}

	/**
	 * 设置编码
	 * 
	 * @param charset
	 */
	public void setCharset(String charset) {
		// Affects only later requests; also sets the client's default content charset parameter.
		this.charset = charset;
		hc.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET,
				charset);
	}

	/**
	 * 设置客户端的UserAgent
	 * 
	 * @param clientUserAgent
	 */
	public void setClientUserAgent(String clientUserAgent) {
		// Applies to requests sent after this call.
		this.clientUserAgent = clientUserAgent;
	}

}
