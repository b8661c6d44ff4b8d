/*
 * Builds the app's calls to the place web service. Each public method fills a parameter map and a
 * path template, then passes them to a request helper that joins the path onto SERVER_URL. Reads
 * that need no login go out as GET with URL query values. Actions and logged-in reads go out as
 * form-encoded POST, with the user token in the body. Single-object replies are parsed by the
 * inherited object helpers, and list replies by the array helpers here, which stream a code,
 * error, total and objects envelope into a WebServiceResponseArray. initWithContext must run
 * first, because it sets SERVER_URL.
 */
package de.tallevik.babyplaces.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.async.AddRemovePlaceToFavourite;
import de.tallevik.babyplaces.model.AddPlace;
import de.tallevik.babyplaces.model.AddPlaceResponse;
import de.tallevik.babyplaces.model.AnonymousRating;
import de.tallevik.babyplaces.model.PaidPlace;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.model.PlaceComment;
import de.tallevik.babyplaces.model.auth.LoginResponse;
import de.tallevik.babyplaces.model.auth.RegisterResponse;
import de.tallevik.babyplaces.model.auth.User;
import de.tallevik.babyplaces.utils.LogWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WSBabyPlaces extends WebServiceBase {

	public static final String DEFAULT_ENCODING = "UTF-8";
	
	static final String TAG = "WSBabyPlaces";

	// unsere URL-Definitionen
	private static String SERVER_URL;                         

	// aktuelle Versionsnummer
	private static final String VERSION = "v2";


	/**
	 * Sends a tracking request on a new background thread and returns at once, so the caller gets
	 * no result. "Banner" must match exactly, while the other three labels match ignoring case.
	 * Any other label ends the thread without a request. A null label throws NullPointerException
	 * inside that thread, not in the caller.
	 */
	public static final void sendPromotionPixelTrackerInfos(final String pPixelLabel) {
		new Thread() {
			public void run() {
				URL pixelUrl;
				try {
					// The first two URLs end with System.nanoTime(), so each of these requests has
					// a URL that differs from the one before.
					if(pPixelLabel.equals("Banner"))
						pixelUrl = new URL("http://server.adform.net/adfserve/?bn=10331288;1x1inv=1;srctype=3;ord=" + System.nanoTime());
					else if(pPixelLabel.equalsIgnoreCase("Splashscreen"))
						pixelUrl = new URL("http://server.adform.net/adfserve/?bn=11733336;1x1inv=1;srctype=3;ord=" + System.nanoTime());
					else if(pPixelLabel.equalsIgnoreCase("Download app"))
						pixelUrl = new URL("http://server.adform.net/C/?bn=10331288;cpdir=");
					else if(pPixelLabel.equalsIgnoreCase("Open app"))
						pixelUrl = new URL("http://server.adform.net/C/?bn=11281632;cpdir=");
					else
						return;

					// get response to ensure the pixel-call took place
					Response pixelResponse =  HttpClient.get(pixelUrl, null);	
					Log.e("message", "Result from PixelURl: " + pixelResponse.status+ " "+pPixelLabel);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} 

			} }.start();
	}
	/** format 6 digits after decimal point */
	private static final DecimalFormat GeoCoordinatesFormat = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US));

	/**
	 * Paths are appended to SERVER_URL, and String.format fills %1$s with an identifier. For
	 * example, FN_PLACE_INFO with "42" gives /api/v2/babyplaces_api/places/42/info.
	 */
	private static final String FN_CATEGORIES_LIST = "/api/"+VERSION+"/babyplaces_api/categories/list/%1$s";

	private static final String FN_PLACE_INFO = "/api/"+VERSION+"/babyplaces_api/places/%1$s/info";

	private static final String FN_PLACES_LIST = "/api/"+VERSION+"/babyplaces_api/places/list";
	private static final String FN_PLACES_ADD = "/api/"+VERSION+"/babyplaces_api/places/add";
	private static final String FN_PLACES_FAVOURITE = "/api/"+ VERSION+"/babyplaces_api/favourites/list";
	private static final String FN_ADD_FAVOURITE = "/api/"+VERSION+"/babyplaces_api/favourites/add";
	private static final String FN_DELETE_FAVOURITE = "/api/"+VERSION+"/babyplaces_api/favourites/delete";
	private static final String FN_PLACE_COMMENTS = "/api/"+VERSION+"/babyplaces_api/places/%1$s/comments";
	private static final String FN_PLACE_COMMENT = "/api/"+VERSION+"/babyplaces_api/places/%1$s/comment";

	// Neue Bewertung eines Platzes speichern
	// POST
	private static final String FN_PLACE_RATE = "/api/"+VERSION+"/babyplaces_api/places/%1$s/rate";

	// Liste aller Einzelbewertungen für Kategorie eines Platzes
	// GET
	private static final String FN_PLACE_RATING_LIST_ANONYMOUS = "/api/"+VERSION+"/babyplaces_api/places/%1$s/rate/list_anonymous";
 
	private static final String FN_LOGIN = "/api/"+VERSION+"/babyplaces_api/login";

	// neuen User anlegen
	// POST
	// Parameter
	// username: Benutzername
	// email: Email-Adresse
	// displayname: Anzeigename im Kommentar
	// password: Passwort
	private static final String FN_REGISTER = "/api/"+VERSION+"/babyplaces_api/register";

	private static final String FN_PLACE_CATEGORIES_ADD = "/api/"+VERSION+"/babyplaces_api/places/%1$s/categories/add";
	
	/**
	 * Returns null until initWithContext has run. Until then the helpers cannot build a URL and
	 * report code -1 from their catch blocks.
	 */
	public static String getRootUrl() {
		return SERVER_URL;
	}

	/**
	 * Must run before any request, because it copies the application's base URL into the static
	 * SERVER_URL that every helper reads.
	 */
	public static void initWithContext(Context pContext) {
		pContext = pContext.getApplicationContext();

		SERVER_URL = BabyPlacesApplication.getInstance().getBaseUrl();
		Log.e("URL", SERVER_URL);

	}

	/**
	 * Writes the device id and the user's token into pPlace itself before serializing it, so the
	 * caller's object is changed. pUser must be non-null. Returns the parsed AddPlaceResponse. On
	 * failure the response carries the HTTP status or -1.
	 */
	public static AddPlaceResponse placeAdd(String pDeviceId, User pUser, AddPlace pPlace) {

		pPlace.setDeviceId(pDeviceId);
		pPlace.setUserToken(pUser.getToken());

		AddPlaceResponse response = null;

		String jPlaceJson = BabyPlacesApplication.getGson().toJson(pPlace);
		Map<String, String> params = new HashMap<String, String>(1);
		// The place goes as JSON in one "place" form field.
		params.put("place",jPlaceJson);

		response = doPostRequestForObject(getRootUrl(), FN_PLACES_ADD, params, AddPlaceResponse.class);


		return response;
	}



	/**
	 * Any pAddOrRemove other than AddRemovePlaceToFavourite.ADD selects the delete endpoint. Both
	 * endpoints receive a POST with the user token and the place id.
	 */
	public static WebServiceResponseBase favouriteAddRemove(int pAddOrRemove,User pUser, String pPlaceId) {
		WebServiceResponseBase response = null;

		Map<String, String> params = new HashMap<String, String>(2);
		params.put("user_token", pUser.getToken());
		params.put("place_id", pPlaceId);

		String functionName;
		if (pAddOrRemove == AddRemovePlaceToFavourite.ADD) {
			functionName = FN_ADD_FAVOURITE;
		} else {

			functionName = FN_DELETE_FAVOURITE;
		}
		
		response = doPostRequestForObject(getRootUrl(), functionName, params, WebServiceResponseBase.class);
		return response;
	}
	

	/**
	 * Sends all five values as form fields. A null value throws inside URLEncoder.encode, and
	 * doPostRequestForObject catches that and returns a result with code -1.
	 */
	public static RegisterResponse register(String pUsername, String pEmail, String pNicename, String pDisplayname, String pPassword) {

		RegisterResponse result;

		Map<String,String> params = new HashMap<String, String>(3);
		
		// buildParametersString URL-encodes each value.
		params.put("username", pUsername);
		params.put("email", pEmail);
		params.put("nicename", pNicename);
		params.put("displayname", pDisplayname);
		params.put("password", pPassword);

		result  = doPostRequestForObject(getRootUrl(), FN_REGISTER, params, RegisterResponse.class);


		return result;
	}

	/**
	 * The first argument goes out under the "email" key, so the server receives it as an email
	 * address whatever the caller passes.
	 */
	public static LoginResponse login(String pUsername, String pPassword) {

		LoginResponse result = null;

		Map<String, String> params = new HashMap<String, String>(2);
		params.put("email", pUsername);
		params.put("password", pPassword);
		result = doPostRequestForObject(getRootUrl(), FN_LOGIN,params,LoginResponse.class);
		
		return result;
	}

	/**
	 * The place id goes into the path, and the text and user token go into the POST body. pUser
	 * must be non-null.
	 */
	public static WebServiceResponseBase placeComment(String pPlaceId, User pUser, String pComment) {
		WebServiceResponseBase result = null;
		
		String functionName = String.format(FN_PLACE_COMMENT, pPlaceId);
		
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("text", pComment);
		params.put("user_token", pUser.getToken());

		result = doPostRequestForObject(getRootUrl(), functionName,params, WebServiceResponseBase.class);

		return result;
	}
	
	/**
	 * Posts one rating for one category of the place. The rating is sent as String.valueOf(float),
	 * so 4.5f becomes "4.5" and 3f becomes "3.0". Without a user, only device_id identifies the
	 * rater.
	 */
	public static WebServiceResponseBase placeRate(Place pPlace, String pCatId, String pDeviceId, User pUser, float pRating) {

		WebServiceResponseBase result = null;
		
		String functionName = String.format(FN_PLACE_RATE, pPlace.getIdentifier());
				
		Map<String, String> params = new HashMap<String, String>(4);
		params.put("cat_id", pCatId);
		params.put("rating", String.valueOf(pRating));		
		params.put("device_id", pDeviceId);
		
		if (pUser != null) {
			// Unlike places(), this sends a non-null user's token even when it is empty.
			params.put("user_token", pUser.getToken());	
		}
		
		result = doPostRequestForObject(getRootUrl(), functionName, params, WebServiceResponseBase.class);

		return result;


	}
	
	/**
	 * Posts the category's identifier as cat_id for the place named in the path. user_token is
	 * added only when pUser is non-null.
	 */
	public static WebServiceResponseBase placeAddCategory(Place pPlace, PlaceCategoryRating pCategory, String pDeviceId, User pUser) {
		WebServiceResponseBase result = null;
		
		String functionName = String.format(FN_PLACE_CATEGORIES_ADD, pPlace.getIdentifier());
				
		Map<String, String> params = new HashMap<String, String>(3);
		params.put("cat_id", pCategory.getIdentifier());
		
		params.put("device_id", pDeviceId);
		
		if (pUser != null) {
			params.put("user_token", pUser.getToken());	
		}
		
		result = doPostRequestForObject(getRootUrl(), functionName, params, WebServiceResponseBase.class);

		return result;
	}

	/**
	 * Reads the current user from the application instead of taking one as an argument. With a
	 * non-empty token the info request is a POST carrying user_token; otherwise it is a plain GET.
	 * Both pass null query values, so the URL is just root plus path. The reply is read as a list
	 * of PaidPlace.
	 */
	public static WebServiceResponseArray<PaidPlace> place(String pPlaceId) {
		WebServiceResponseArray<PaidPlace> response = new WebServiceResponseArray<PaidPlace>();

		String functionName = String.format(FN_PLACE_INFO, pPlaceId);

				User user = BabyPlacesApplication.getCurrentUser();
				if (user != null && !TextUtils.isEmpty(user.getToken())) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("user_token", user.getToken());
					response = doPostRequestForArray(functionName, null,params, response, PaidPlace.class);
				} else {
					response = doGetRequestForArray(functionName, null, response, PaidPlace.class);
				}

		return response;
	}

	/**
	 * A GET with device_id and cat_id as URL query values. The reply is parsed as a single
	 * AnonymousRating object.
	 */
	public static AnonymousRating placeListRatingsAnonymous(Place pPlace, PlaceCategoryDefinition pPlaceCat, String pDeviceId) {

		AnonymousRating result = null;


		String function = String.format(FN_PLACE_RATING_LIST_ANONYMOUS,
		pPlace.getIdentifier());

		Map<String, String> parameters = new HashMap<String, String>(2);
		parameters.put("device_id", pDeviceId);
		parameters.put("cat_id", pPlaceCat.getIdentifier());
		result = doGetRequestForObject(function, parameters, AnonymousRating.class);

		return result;
	}

	/**
	 * offset and limit go out as query values. For example, offset 20 and limit 10 become
	 * offset=20 and limit=10, in whatever order the HashMap yields them.
	 */
	public static WebServiceResponseArray<PlaceComment> placeComments(Place pPlace, int pOffset, int pLimit) {
		WebServiceResponseArray<PlaceComment> response =  new WebServiceResponseArray<PlaceComment>();

		String function = String.format(FN_PLACE_COMMENTS,pPlace.getIdentifier());

		Map<String,String> params = new HashMap<String, String>(2);
		params.put("offset", String.valueOf(pOffset));
		params.put("limit", String.valueOf(pLimit));

		response  = doGetRequestForArray(function, params, response, PlaceComment.class);

		return response;
	}

	/**
	 * The list identifier goes into the path, and the GET carries no query values.
	 */
	public static WebServiceResponseArray<PlaceCategoryDefinition> categories(String pListIdentifier) {
		WebServiceResponseArray<PlaceCategoryDefinition> response = new WebServiceResponseArray<PlaceCategoryDefinition>();

		String function = String.format(FN_CATEGORIES_LIST, pListIdentifier);
		response = doGetRequestForArray(function, null, response, PlaceCategoryDefinition.class);

		return response;
	}

	/**
	 * Searches around a point. Coordinates, radius, paging and the optional category filter all
	 * become URL query values. With a non-null user and a non-empty token, the same URL is POSTed
	 * with user_token in the body; otherwise the request is a GET.
	 */
	public static WebServiceResponseArray<Place> places(double pLatitude, double pLongitude, double pRadius,
			int pOffset, int pListCount, List<PlaceCategoryDefinition> pCatList,
			User pUser) {
		WebServiceResponseArray<Place> places = new WebServiceResponseArray<Place>();

		Map<String, String> params = new HashMap<String, String>();

		// 6 digits after the decimal point
		String latString = GeoCoordinatesFormat.format(pLatitude);
		// GeoCoordinatesFormat uses US symbols, so the separator is always a dot, and it drops
		// trailing zeros. For example, 52.5 gives "52.5", and 13.4049539 rounds to "13.404954".
		params.put("lat", latString);
		LogWrapper.d(TAG, "lat(format) = " + latString + "; lat = " + pLatitude);
		params.put("long",  GeoCoordinatesFormat.format(pLongitude));
		// Radius always gets exactly six decimals with a dot, so 2.5 becomes "2.500000".
		params.put("radius", String.format(Locale.US, "%.6f", pRadius));
		params.put("offset", String.valueOf(pOffset));
		params.put("limit", String.valueOf(pListCount));

		// include the selected categories
		if ((pCatList != null) && (pCatList.size() > 0)) {
			boolean categoryError = false;

			StringBuilder catString = new StringBuilder();
			Iterator<PlaceCategoryDefinition> catIterator = pCatList.iterator();
			while (catIterator.hasNext()) {
				PlaceCategoryDefinition cat = catIterator.next();
				if (cat.getIdentifier() != null) {
					catString.append(cat.getIdentifier());

					if (catIterator.hasNext()) {
						catString.append(",");
					}
				}
				else {
					categoryError = true;
					break;
				}
			}

			if (!categoryError) {
				params.put("cats", catString.toString());
			}
		}

		if (pUser != null && !TextUtils.isEmpty(pUser.getToken())) {
			Map<String, String> jSessionParameters = new HashMap<String, String>();
			jSessionParameters.put("user_token",pUser.getToken());
			places = doPostRequestForArray(FN_PLACES_LIST, params, jSessionParameters, places, Place.class);
		}
		else {
			places = doGetRequestForArray(FN_PLACES_LIST, params, places, Place.class);
		}

		return places;
	}
	
	

	/**
	 * Builds the same query as the category variant, but filters by name instead of by categories.
	 */
	public static WebServiceResponseArray<Place> places(double pLatitude, double pLongitude, double pRadius, int pOffset,
			int pListCount, String pName, User pUser) {
		WebServiceResponseArray<Place> places = new WebServiceResponseArray<Place>();

		Map<String, String> params = new HashMap<String, String>();

		// 6 digits after the decimal point
		String latString = GeoCoordinatesFormat.format(pLatitude);
		params.put("lat", latString);
		LogWrapper.d(TAG, "lat(format) = " + latString + "; lat = " + pLatitude);
		params.put("long",  GeoCoordinatesFormat.format(pLongitude));
		params.put("radius", String.format(Locale.US, "%.6f", pRadius));
		params.put("offset", String.valueOf(pOffset));
		params.put("limit", String.valueOf(pListCount));
		// The name is URL-encoded with the other query values; a null name throws
		// NullPointerException there, which the request helper turns into code -1.
		params.put("name", pName);
		
		if (pUser != null && !TextUtils.isEmpty(pUser.getToken())) {
			Map<String, String> jSessionParameters = new HashMap<String, String>();
			jSessionParameters.put("user_token",pUser.getToken());
			places = doPostRequestForArray(FN_PLACES_LIST, params, jSessionParameters, places, Place.class);
		}
		else {
			places = doGetRequestForArray(FN_PLACES_LIST, params, places, Place.class);
		}

		return places;
	}


	/**
	 * A POST with the token in the body and no query values. A null token throws while the body is
	 * encoded and comes back as code -1.
	 */
	public static WebServiceResponseArray<Place> favouritePlaces(String pUserToken) {

		WebServiceResponseArray<Place> places = new WebServiceResponseArray<Place>();

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_token", pUserToken);

		places = doPostRequestForArray(FN_PLACES_FAVOURITE, null,	params, places, Place.class);

		return places;
	}




	/**
	 * Streams the body as UTF-8 JSON and expects one top-level object. code, error and total are
	 * copied into pObjectArray, keys may come in any order, and unknown keys are skipped. For
	 * example, {"code":200,"total":2,"objects":[{..},{..}]} gives code 200, total 2 and two
	 * decoded objects. A body of another shape throws, and the calling helpers turn that into code
	 * -1. Returns the same pObjectArray it was given.
	 */
	public static <T extends Object> WebServiceResponseArray<T> readBabyPlacesArrayResponse(Response pResponse, WebServiceResponseArray<T> pObjectArray, Class<? extends T> pClassType) throws IOException {

		Gson gson = BabyPlacesApplication.getGson();
		JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(pResponse.body), "UTF-8"));

		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();

			if ("code".equals(name)) {
				pObjectArray.setCode(reader.nextInt());
			}
			else if ("error".equals(name)) {
				pObjectArray.setError(reader.nextString());
			}
			else if ("total".equals(name)) {
				pObjectArray.setTotal(reader.nextInt());
			}
			else if ("objects".equals(name)) {
				pObjectArray.setObjects(new ArrayList<T>());
				reader.beginArray();
				while (reader.hasNext()) {
					// An element whose decoding throws NumberFormatException is logged and not
					// added. Any other exception ends the whole parse.
					try {
						T pt = gson.fromJson(reader, pClassType);
						pObjectArray.getObjects().add(pt);
					}
					catch (NumberFormatException e) {
						// invalid JSON text - feed-back goes to developers
						LogWrapper.e(TAG, "JSON-Class: " + pClassType.getSimpleName(), e);
					}
				}
				reader.endArray();
			}
			else {
				// skip unknown values
				reader.skipValue();
			}
		}

		reader.endObject();
		reader.close();

		return pObjectArray;
	}

	/**
	 * Fills and returns the pObjectArray passed in. A 2xx reply is parsed by
	 * readBabyPlacesArrayResponse. Any other status becomes the code, with the body text prefixed
	 * by "response.body: " as the error; a 404 with body "gone" gives code 404 and error
	 * "response.body: gone". No response gives -1 with "Unknown Network Error", and an exception
	 * gives -1 with its message.
	 */
	public static <T extends Object> WebServiceResponseArray<T> doGetRequestForArray(String pRootUrl, String pFunction,Map<String,String> pQueryParameters, WebServiceResponseArray<T> pObjectArray, Class<? extends T> pClassType) {
		if (!checkConnection()) {
			return pObjectArray;
		}
		long startTime = System.currentTimeMillis();

		try {
			URL url = buildURLWithParameters(pRootUrl, pFunction, pQueryParameters);

			Response response =  HttpClient.get(url, null);


			if ((response != null) && ((response.status >= 200) && (response.status < 300))) {
				pObjectArray = readBabyPlacesArrayResponse(response, pObjectArray,pClassType);
			}
			else {
				// Server returned other than 200-OK code, will now try to read the content
				if (response != null) {
					pObjectArray.setCode(response.status);
					if (response.body != null) {
						pObjectArray.setError("response.body: " + new String(response.body, "UTF-8"));
					}
				}
				else {
					pObjectArray.setCode(-1);
					pObjectArray.setError("Unknown Network Error");
				}
			}

			debugPrintRequest(pFunction,pQueryParameters,pObjectArray,startTime,System.currentTimeMillis());

		}
		catch (Exception e) {
			LogWrapper.e(TAG, "", e);
			pObjectArray.setCode(-1);
			pObjectArray.setError(e.getLocalizedMessage());
		}

		return pObjectArray;
	}
	/**
	 * Works like the GET helper, but POSTs pPostParameters form-encoded while keeping
	 * pQueryParameters in the URL. The result codes are the same.
	 */
	public static <T extends Object> WebServiceResponseArray<T> doPostRequestForArray(String pRootUrl, String pFunction,
			Map<String,String> pQueryParameters,
			Map<String,String> pPostParameters,
			WebServiceResponseArray<T> pObjectArray,
			Class<? extends T> pClassType)
	{
		if (!checkConnection()) {
			return pObjectArray;
		}
		long startTime = System.currentTimeMillis();

		try {
			String urlString = pRootUrl + pFunction;


			// build Url with parameters
			URL url = null;
			// A null map skips buildURLWithParameters. An empty map would also produce just root
			// plus path there.
			if (pQueryParameters == null) {
				url = new URL(urlString);
			}
			else {
				url = buildURLWithParameters(pRootUrl, pFunction, pQueryParameters);
			}

			// build the request headers
			Map<String, List<String>> headers = new HashMap<String, List<String>>();
			List<String> contentType = new ArrayList<String>(1);
			contentType.add("application/x-www-form-urlencoded");
			headers.put("Content-Type", contentType);


			// build Post parameters for payload
			byte[] payload = buildParametersString(pPostParameters, null).toString().getBytes();

			Response response =  HttpClient.post(url,headers,payload);

			if ((response != null) && ((response.status >= 200) && (response.status < 300))) {
				pObjectArray = readBabyPlacesArrayResponse(response, pObjectArray,pClassType);
			}
			else {
				// Server returned other than 200-OK code, will now try to read the content
				if (response != null) {
					pObjectArray.setCode(response.status);
					if (response.body != null) {
						pObjectArray.setError("response.body: " + new String(response.body, "UTF-8"));
					}
				}
				else {
					pObjectArray.setCode(-1);
					pObjectArray.setError("Unknown Network Error");
				}
			}


			debugPrintRequest(pFunction,pQueryParameters,pObjectArray,startTime,System.currentTimeMillis());

		}
		catch (Exception e) {
			LogWrapper.e(TAG, "", e);
			pObjectArray.setCode(-1);
			pObjectArray.setError(e.getLocalizedMessage());
		}

		return pObjectArray;
	}

	/**
	 * These overloads take the root from getRootUrl(), so they depend on initWithContext having
	 * run.
	 */
	public static <T extends WebServiceResponseBase> T doGetRequestForObject(String pFunction, Map<String,String> pQueryParameters, Class<T> pClassType) {
		return doGetRequestForObject(getRootUrl(), pFunction, pQueryParameters, pClassType);
	}

	public static <T extends Object> WebServiceResponseArray<T> doGetRequestForArray(  String pFunction, Map<String,String> pQueryParameters, WebServiceResponseArray<T> pObjectArray, Class<? extends T> pClassType) {
		return doGetRequestForArray(getRootUrl(), pFunction, pQueryParameters, pObjectArray, pClassType);
	}

	public static <T extends Object> WebServiceResponseArray<T> doPostRequestForArray( String pFunction,
			Map<String,String> pQueryParameters, Map<String,String> pPostParameters, WebServiceResponseArray<T> pObjectArray,
			Class<? extends T> pClassType) {
		return doPostRequestForArray(getRootUrl(), pFunction,pQueryParameters, pPostParameters, pObjectArray, pClassType);
	}
}
