package de.tallevik.babyplaces.webservice;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * Raw result of an HttpClient request: HTTP status (-1 for a network failure), response headers
 * and the whole body (the exception text for a network failure, may be null).
 */
public class Response {

	public int status;
	public Map<String, List<String>> headers;
	public byte[] body;

	public Response(int status, Map<String, List<String>> headers, byte[] body) {
		this.status = status;
		this.headers = headers;
		this.body = body;
	}

	@Override
	public String toString() {
		String bodyText = null;
		if (body != null) {
			try {
				bodyText = new String(body, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				bodyText = new String(body);
			}
		}

		return "Response [" + "status=" + status + ", headers=" + headers + ", body=" + bodyText + "]";
	}
}
