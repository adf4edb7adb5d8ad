package com.jalsavik.zhaimao.http;

import com.jalsavik.zhaimao.util.DebugLog;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Sends requests with one shared Apache HttpClient, synchronously on the calling thread (NetService
 * calls it on its executor). Every send method calls exactly one of the callback's onSuccess(body,
 * id) or onFailure(e, msg, id): a reply other than 200 and any error, of any kind, are failures with
 * a non-null exception. Forms and replies are UTF-8.
 */
public class NetManager {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int SOCKET_TIMEOUT = 20000;

	private static NetManager instance;

	private final CloseableHttpClient httpClient;

	private NetManager() {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT)
				.setConnectionRequestTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(SOCKET_TIMEOUT)
				.build();
		PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(socketFactories());
		connManager.setMaxTotal(20);
		connManager.setDefaultMaxPerRoute(10);
		httpClient = HttpClients.custom()
				.setConnectionManager(connManager)
				.setDefaultRequestConfig(config)
				.build();
	}

	/**
	 * http, and https where HttpClient's TLS factory can load. The Android framework jar carries
	 * old copies of some org.apache.http.conn.ssl classes; when those shadow HttpClient's own,
	 * SSLConnectionSocketFactory fails to initialise (NoSuchFieldError), and only http is offered.
	 */
	private static Registry<ConnectionSocketFactory> socketFactories() {
		RegistryBuilder<ConnectionSocketFactory> builder = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory());
		try {
			builder.register("https", SSLConnectionSocketFactory.getSocketFactory());
		} catch (LinkageError e) {
			DebugLog.e("NetManager: no https: " + e);
		}
		return builder.build();
	}

	public static synchronized NetManager getInstance() {
		if (instance == null) {
			instance = new NetManager();
		}
		return instance;
	}

	/** POSTs the pairs as an application/x-www-form-urlencoded UTF-8 form. */
	public void sendPostRequest(int id, String url, List<BasicNameValuePair> nameValuePairs, HttpCallBack callback) {
		HttpPost post;
		try {
			post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, UTF_8));
		} catch (Throwable t) {
			fail(id, url, t, callback);
			return;
		}
		execute(id, post, callback);
	}

	/** GETs url with the pairs appended as a UTF-8 query string. */
	public void sendGetRequest(int id, String url, List<BasicNameValuePair> nameValuePairs, HttpCallBack callback) {
		HttpGet get;
		try {
			String query = URLEncodedUtils.format(nameValuePairs, UTF_8);
			if (query.length() > 0) {
				url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			get = new HttpGet(url);
		} catch (Throwable t) {
			fail(id, url, t, callback);
			return;
		}
		execute(id, get, callback);
	}

	/**
	 * GETs url and returns the entity of a 200 reply, still open: the caller reads its content
	 * and closes the stream. Returns null on any other reply or on an error.
	 */
	public HttpEntity doDownloadFile(String url) {
		try {
			CloseableHttpResponse response = httpClient.execute(new HttpGet(url));
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK && response.getEntity() != null) {
				return response.getEntity();
			}
			DebugLog.e("doDownloadFile " + url + ": " + response.getStatusLine());
			response.close();
		} catch (Throwable t) {
			DebugLog.e("doDownloadFile " + url + ": " + t);
		}
		return null;
	}

	/** Uploads the file at path as the multipart part "file". */
	public void sendPostFile(int id, String path, String url, HttpCallBack callback) {
		sendLoadFile(id, path, url, null, callback);
	}

	/** Uploads the file at path as the multipart part "file", with the map's entries as text parts. */
	public void sendLoadFile(int id, String path, String url, Map<String, String> params, HttpCallBack callback) {
		HttpPost post;
		try {
			File file = new File(path);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(UTF_8);
			builder.addBinaryBody("file", file, ContentType.DEFAULT_BINARY, file.getName());
			if (params != null) {
				ContentType text = ContentType.create("text/plain", UTF_8);
				for (Map.Entry<String, String> entry : params.entrySet()) {
					builder.addTextBody(entry.getKey(), entry.getValue() == null ? "" : entry.getValue(), text);
				}
			}
			post = new HttpPost(url);
			post.setEntity(builder.build());
		} catch (Throwable t) {
			fail(id, url, t, callback);
			return;
		}
		execute(id, post, callback);
	}

	/**
	 * Runs the request and reports once. The callback runs outside the try, so an exception
	 * thrown by onSuccess is not turned into a second report.
	 */
	private void execute(int id, HttpUriRequest request, HttpCallBack callback) {
		String body = null;
		Throwable error = null;
		CloseableHttpResponse response = null;
		try {
			response = httpClient.execute(request);
			int code = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (code == HttpStatus.SC_OK) {
				body = entity == null ? "" : new String(EntityUtils.toByteArray(entity), UTF_8);
			} else {
				EntityUtils.consume(entity);
				error = new Exception("server replied " + response.getStatusLine() + " for " + request.getURI());
			}
		} catch (Throwable t) {
			error = t;
		} finally {
			if (response != null) {
				try {
					response.close();
				} catch (Throwable ignored) {
					// the body, if any, is already read
				}
			}
		}
		if (error == null) {
			callback.onSuccess(body, id);
		} else {
			fail(id, String.valueOf(request.getURI()), error, callback);
		}
	}

	private void fail(int id, String url, Throwable t, HttpCallBack callback) {
		Exception e = t instanceof Exception ? (Exception) t : new Exception(t.toString(), t);
		String msg = t.getMessage() != null ? t.getMessage() : t.toString();
		DebugLog.e("request " + url + " failed: " + msg);
		callback.onFailure(e, msg, id);
	}
}
