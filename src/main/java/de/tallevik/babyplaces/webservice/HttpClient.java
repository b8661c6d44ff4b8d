package de.tallevik.babyplaces.webservice;

import android.accounts.Account;
import android.content.Context;
import android.os.Build;

import de.tallevik.babyplaces.utils.LogWrapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class HttpClient {

	private static final String TAG = "HttpClient";
	private Context mContext;
	private String mErrorMessage;


	
	public HttpClient(URL baseUri, Account account, Context context) {
		// Before API level 8, HTTP keep-alive is switched off for the whole process, not just this
		// client.
		if (Integer.parseInt(Build.VERSION.SDK) < 8)
			System.setProperty("http.keepAlive", "false");

	  mContext = context.getApplicationContext();
	}

	public HttpClient(URL baseUri, String deviceRegId, Context context) {
			mContext = context;
	}
	
	public static Response get(URL url, Map<String, List<String>> headers) {
		return getOrPost(new GET(url, headers));
	}
	
	public static Response post(URL url, Map<String, List<String>> headers, byte[] body) {
		return getOrPost(new POST(url, headers,body));
	}
	
	public String errorMessage() {
		return mErrorMessage;
	}
	
	/**
	 * Never returns null: an error status comes back as it is; a network failure becomes a Response
	 * with status -1 and the exception message, or null content if that message is null.
	 */
	private static Response getOrPost(Request r) {		
		HttpURLConnection connection = null;
		IOException exception = null;
		
		try {
			connection = (HttpURLConnection) r.uri.openConnection();
			// Asking the server to close the connection keeps connections from being reused on API
			// levels above 13.
			if(Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) 
				connection.setRequestProperty("Connection", "close");  

			if (r.headers != null) {
				for (String header : r.headers.keySet()) {
					List<String> values = r.headers.get(header);
					for (String value : values) {
						connection.addRequestProperty(header, value);
					}
				}
			}


      // If the request method is POST, we attach the specified body
      Response response = null;
      if ((r instanceof POST)) {
        byte[] body = ((POST) r).body;

        connection.setDoOutput(true);
        // Fixed-length streaming needs the exact body size up front; a null body throws here,
        // outside the IOException catch.
        connection.setFixedLengthStreamingMode(body.length);
        connection.getOutputStream().write(body);

        // For POST, a non-2xx status is returned with the status message as body (empty when the
        // status line has none) and no headers, so the error stream is never read.
        int status = connection.getResponseCode();
        if (status / 100 != 2) {
          String message = connection.getResponseMessage();
          response = new Response(status, new Hashtable<String, List<String>>(),
              message != null ? message.getBytes() : new byte[0]);
        }
      }

      // If the response is null, we attempt to read the response body.
      if (response == null) {
        // An error status (400 and up) has its body on the error stream, which is null when the
        // server sent none; the status is kept either way.
        int status = connection.getResponseCode();
        InputStream is;
        is = status < 400 ? connection.getInputStream() : connection.getErrorStream();

        // The whole body is buffered in memory, so very large responses use matching heap.
        byte[] responseBody = is != null ? readStream(new BufferedInputStream(is)) : new byte[0];

        response = new Response(status, connection.getHeaderFields(),
            responseBody);
      }

			return response;
		} catch (IOException e) {
			LogWrapper.w(TAG, "Network Error: " + e.getMessage(), e);
			exception = e;
		} finally {
			// The connection is released on every path, including after the response has been
			// fully read into memory.
			if (connection != null) {
				connection.disconnect();
			}
		}

		// Only reached from the catch block, so exception is set here; status -1 marks a network
		// failure rather than an HTTP status.
		String message = exception.getMessage();
		byte[] content = message != null ? message.getBytes() : null;
		return new Response(-1, new Hashtable<String, List<String>>(),
        content);
	}

	

	private static class GET extends Request {

		public GET(URL uri, Map<String, List<String>> headers) {
			super(uri, headers);
		}

	}

	private static class POST extends Request {

		public byte[] body;

		public POST(URL uri, Map<String, List<String>> headers, byte[] body) {
			super(uri, headers);

			this.body = body;
		}

		@Override
		public String toString() {
			String bodyText = "";
			try {
				bodyText = new String(body, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogWrapper.w(TAG, "", e);
			}

			return "POST [" + "uri=" + uri + ", headers=" + headers + ", body=" + bodyText + "]";
		}

	}

	private static class Request {

		public URL uri;
		public Map<String, List<String>> headers;

		public Request(URL uri, Map<String, List<String>> headers) {
			this.uri = uri;
			this.headers = headers;
		}

		@Override
		public String toString() {
			return "Request [" + "uri=" + uri + ", headers=" + headers + "]";
		}
	}
	
  private static byte[] readStream(InputStream inputStream) throws IOException {
      byte[] buffer = new byte[1024];
      ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
      int bytesRead = 0;
      while ((bytesRead = inputStream.read(buffer)) != -1) {
          baos.write(buffer, 0, bytesRead);
      }
      return baos.toByteArray();
  }
  
  private String getString(int resourceId) {
      return mContext.getString(resourceId);
  }
}
