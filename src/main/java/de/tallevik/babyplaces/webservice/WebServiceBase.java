/*
 * Shared request helpers that send one request synchronously and turn the reply into a
 * WebServiceResponseBase subclass with Gson. Object POSTs go through OkHttp with a form-encoded
 * body, and object GETs go through HttpClient with the values in the URL query.
 * buildURLWithParameters and buildParametersString build that query or body text with
 * URL-encoding. On a non-2xx status or an exception, the object helpers create an empty instance
 * of the target class and set its code to the status or -1, plus an error text.
 */
package de.tallevik.babyplaces.webservice;

import com.google.gson.stream.JsonReader;

import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.utils.LogWrapper;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceBase {
	private static final String TAG = "WebServiceBase";

	public static final MediaType JSON
	= MediaType.parse("application/json; charset=utf-8");



	/**
	 * Content type of the body that doPostRequestForObject sends.
	 */
	public static final MediaType FORM 
	= MediaType.parse("application/x-www-form-urlencoded");	

	/**
	 * Runs the call on the caller's thread and blocks until the reply arrives. A 2xx body is
	 * parsed into pClassType. Otherwise newInstance() builds an object, which needs an accessible
	 * no-argument constructor, and gives it the status and body text; a 500 with body "fail" gives
	 * code 500 and error "fail". On an exception the object gets -1 and the message. If
	 * newInstance itself fails, null is returned.
	 */
	public static <T extends WebServiceResponseBase> T doPostRequestForObject(String pRootUrl, String pFunction, Map<String,String> pPostParameters, Class<T> pClassType) {
		T pObject = null;
		okhttp3.Response response = null;
		try {
			long startTime = System.currentTimeMillis();

            URL url = new URL(pRootUrl + pFunction);
            
            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(FORM, buildParametersString(pPostParameters, null).toString());
            final Request request = new Request.Builder()
            .url(url)
            .post(body)
            .build();

            response = client.newCall(request).execute();


			if ((response != null) && ((response.code() >= 200) && (response.code() < 300))) {
				// InputStreamReader without a charset uses the platform default, which is UTF-8 on
				// Android.
				pObject = BabyPlacesApplication.getGson().fromJson(new JsonReader(new InputStreamReader(response.body().byteStream())), pClassType);

			}
			else {
				// Server returned other than 200-OK code, will now try to read the content
				pObject = pClassType.newInstance();
				if (response != null) {
					pObject.setCode(response.code());
					if (response.body() != null) {
						pObject.setError(new String(response.body().bytes(), "UTF-8"));
					}
				}
				else {
					pObject.setCode(-1);
					pObject.setError("Unknown Network Error");
				}
			}

			debugPrintRequest(pFunction,pPostParameters,response,startTime,System.currentTimeMillis());

		}catch (Exception e) {
			LogWrapper.e(TAG, "", e);
			try {
				pObject = pClassType.newInstance();
				pObject.setCode(-1);
				pObject.setError(e.getLocalizedMessage());
			}
			catch (Exception ex) {
				LogWrapper.e(TAG, "", ex);
			}
		} finally {
			// Closing the response releases its body stream and connection.
			if (response != null) {
				response.close();
			}
		}

		return pObject;
	}


	private static String buildParametersJson(Map<String, String> parameters) {

		JSONObject jsonObject = new JSONObject();
		for(Map.Entry<String, String> entry : parameters.entrySet()) {

			try {
				jsonObject.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return jsonObject.toString();
	}

	public static <T> void debugPrintRequest(String pFunction, Map<String,String> pQueryParameters,
			Object  pObjectArray, long pRequestStarted, long pRequestFinished)
	{
	}

	/**
	 * The GET counterpart, with values in the URL query and the request made by HttpClient. On a
	 * non-2xx status the error is response.toString(), not the body text as in the POST helper.
	 */
	public static <T extends WebServiceResponseBase> T doGetRequestForObject(String pRootUrl, String pFunction, Map<String,String> pQueryParameters, Class<T> pClassType) {
		T pObject = null;
		try {
			long startTime = System.currentTimeMillis();

			URL url = buildURLWithParameters(pRootUrl, pFunction, pQueryParameters);


			
			Response response =  HttpClient.get(url, null);
			


			if ((response != null) && ((response.status >= 200) && (response.status < 300))) {
				pObject = BabyPlacesApplication.getGson().fromJson(new JsonReader(new InputStreamReader(new ByteArrayInputStream(response.body))), pClassType);

			}
			else {
				// Server returned other than 200-OK code, will now try to read the content
				pObject = pClassType.newInstance();
				if (response != null) {
					pObject.setCode(response.status);
					pObject.setError(response.toString());
				}
				else {
					pObject.setCode(-1);
					pObject.setError("Unknown Network Error");
				}
			}

			debugPrintRequest(pFunction,pQueryParameters,response,startTime,System.currentTimeMillis());

		}
		catch (Exception e) {
			LogWrapper.e(TAG, "", e);
			try {
				pObject = pClassType.newInstance();
				pObject.setCode(-1);
				pObject.setError(e.getLocalizedMessage());
			}
			catch (Exception ex) {
				LogWrapper.e(TAG, "", ex);
			}
		}

		return pObject;
	}

	/**
	 * append query parameters to root url and function
	 */
	public static URL buildURLWithParameters(String pRootUrl, String pFunction, Map<String,String> pParameters) throws MalformedURLException, UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(pRootUrl);
		sb.append(pFunction);

		if (pParameters!=null && pParameters.size()>0) {
			sb.append("?");
			buildParametersString(pParameters, sb);
		}
		

		return new URL(sb.toString());
	}

	/**
	 * Joins entries as key=value with '&' between them and no trailing separator, in HashMap
	 * order; names and values are URL-encoded as UTF-8. With a non-null pResult the pairs are
	 * appended to it. A null map throws NullPointerException.
	 */
	public static StringBuilder buildParametersString(Map<String,String> pParameters, StringBuilder pResult) throws UnsupportedEncodingException {
		if (pResult == null) {
			pResult = new StringBuilder();
		}

		Iterator<Map.Entry<String,String>> iterator = pParameters.entrySet().iterator();

		while(iterator.hasNext())
		{
			Map.Entry<String, String> parameter = iterator.next();
			// URLEncoder turns a space into "+" and "&" into "%26", so {"text": "a b&c"} gives
			// "text=a+b%26c". A null key or value throws NullPointerException here.
			pResult.append(URLEncoder.encode(parameter.getKey(), "UTF-8"));
			pResult.append("=");
			pResult.append(URLEncoder.encode(parameter.getValue(), "UTF-8"));

			if(iterator.hasNext()){
				pResult.append("&");
			}
		}

		return pResult;
	}



	/**
	 * Check if we have a general network connection available
	 */
	static boolean checkConnection() {
		// Always returns true, so the early returns in the array helpers never happen.
		return true;
	}
	
	
}
