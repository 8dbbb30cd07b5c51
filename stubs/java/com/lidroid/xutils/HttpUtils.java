// Stand-in for xUtils' HttpUtils: send/download over HttpURLConnection on worker threads, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
	static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xhttp");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Returns nothing here, unlike xUtils, whose send and download return an HttpHandler that can
	 * cancel the request; this stub also uses HttpURLConnection where xUtils uses Apache
	 * HttpClient.
	 */
	public void send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		execute(method, url, params, null, callBack);
	}

	public void download(HttpMethod method, String url, String target, RequestParams params,
			RequestCallBack<File> callBack) {
		execute(method, url, params, target, callBack);
	}

	private <T> void execute(final HttpMethod method, final String url, final RequestParams params,
			final String target, final RequestCallBack<T> cb) {
		final Handler main = new Handler(Looper.getMainLooper());
		POOL.execute(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				HttpURLConnection c = null;
				try {
					String u = url;
					RequestParams p = params != null ? params : new RequestParams();
					boolean post = method == HttpMethod.POST;
					String q = p.toQuery();
					if (!post && q.length() > 0) u += (u.indexOf('?') < 0 ? "?" : "&") + q;
					c = (HttpURLConnection) new URL(u).openConnection();
					c.setConnectTimeout(15000);
					c.setReadTimeout(30000);
					c.setRequestMethod(method.name());
					if (post) {
						c.setDoOutput(true);
						c.setRequestProperty("Content-Type", p.getContentType());
						OutputStream out = c.getOutputStream();
						p.writeTo(out);
						out.close();
					}
					final int code = c.getResponseCode();
					if (code < 200 || code > 299) throw new HttpException(code, code + " " + c.getResponseMessage());
					InputStream in = c.getInputStream();
					final long total = c.getContentLength();
					ByteArrayOutputStream mem = new ByteArrayOutputStream();
					File file = target == null ? null : new File(target);
					if (file != null && file.getParentFile() != null) file.getParentFile().mkdirs();
					OutputStream out = file == null ? mem : new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						long done = 0, last = 0;
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
							done += n;
							long now = System.currentTimeMillis();
							if (file != null && now - last >= 100) {
								last = now;
								final long d = done;
								main.post(new Runnable() {
									public void run() {
										cb.onLoading(total, d, false);
									}
								});
							}
						}
						if (file != null) {
							final long d = done;
							main.post(new Runnable() {
								public void run() {
									cb.onLoading(total < 0 ? d : total, d, false);
								}
							});
						}
					} finally {
						out.close();
						in.close();
					}
					final Object result = file != null ? file : mem.toString(charset(c.getContentType()));
					main.post(new Runnable() {
						public void run() {
							cb.onSuccess(new ResponseInfo<T>((T) result, code));
						}
					});
				} catch (Exception e) {
					final HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
					main.post(new Runnable() {
						public void run() {
							cb.onFailure(he, msg);
						}
					});
				} finally {
					if (c != null) c.disconnect();
				}
			}
		});
	}

	private static String charset(String contentType) {
		int i = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
		return i < 0 ? "UTF-8" : contentType.substring(i + 8).split(";")[0].trim().replace("\"", "");
	}
}
