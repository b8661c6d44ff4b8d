// Stand-in for the Facebook SDK 4.x GraphRequest (no network): "me" answers with the stand-in
// identity's fields (FacebookStandIn.identity); any other request, or one without a valid token,
// answers with an error of the stand-in's own. Answers arrive later on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private String graphPath;
    private HttpMethod httpMethod = HttpMethod.GET;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setGraphPath(String graphPath) {
        this.graphPath = graphPath;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    answer = answer();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                if (callback != null) {
                    // On an error the callback still gets the error JSON as its object, where the
                    // SDK passes a null object and puts the error on the response.
                    callback.onCompleted(answer, new GraphResponse(answer.toString()));
                }
            }
        });
    }

    private JSONObject answer() throws JSONException {
        AccessToken token = accessToken != null ? accessToken : AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            return error("The stand-in has no valid login token");
        }
        // Only a GET of me is answered; any other path or method gets an error object instead of a
        // Graph API result.
        if ("me".equals(graphPath) && httpMethod == HttpMethod.GET) {
            String fields = parameters.getString("fields");
            JSONObject me = new JSONObject();
            for (Map.Entry<String, String> field : FacebookStandIn.identity.entrySet()) {
                if (field.getValue() != null && (fields == null || ("," + fields + ",").contains("," + field.getKey() + ","))) {
                    me.put(field.getKey(), field.getValue());
                }
            }
            return me;
        }
        return error("The stand-in answers only a request for me, not " + httpMethod + " " + graphPath);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", message).put("code", 1));
    }
}
