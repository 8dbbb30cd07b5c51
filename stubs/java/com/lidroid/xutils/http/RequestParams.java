// Stand-in for xUtils' RequestParams: body parameters, written as a form or (with a file) multipart body.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no addQueryStringParameter or addHeader, unlike xUtils, so on a GET the text body parameters
 * become the query string.
 */
public class RequestParams {
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();
	private final String boundary = "----xb" + Long.toHexString(System.nanoTime());
	private boolean multipart;

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
		multipart = true;
	}

	/** The text parameters, URL-encoded (UTF-8) as name=value&... */
	public String toQuery() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			if (values.get(i) instanceof File) continue;
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=');
			if (values.get(i) != null) sb.append(URLEncoder.encode((String) values.get(i), "UTF-8"));
		}
		return sb.toString();
	}

	public String getContentType() {
		return multipart ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	public void writeTo(OutputStream out) throws IOException {
		if (!multipart) {
			out.write(toQuery().getBytes("UTF-8"));
			return;
		}
		for (int i = 0; i < names.size(); i++) {
			Object v = values.get(i);
			StringBuilder head = new StringBuilder("--").append(boundary)
					.append("\r\nContent-Disposition: form-data; name=\"").append(names.get(i)).append('"');
			if (v instanceof File) {
				head.append("; filename=\"").append(((File) v).getName())
						.append("\"\r\nContent-Type: application/octet-stream");
			} else {
				head.append("\r\nContent-Type: text/plain; charset=UTF-8");
			}
			out.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
			if (v instanceof File) {
				InputStream in = new FileInputStream((File) v);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
				} finally {
					in.close();
				}
			} else if (v != null) {
				out.write(((String) v).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}
}
