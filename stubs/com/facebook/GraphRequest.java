// Stands in for the Facebook SDK (com.facebook.GraphRequest): a Graph request for a user answers
// from the registered account (FacebookAccount) when the token was issued for it, with the
// requested "fields" only. No network call; the callback runs on the main looper, as the SDK's
// does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * This executeAsync returns nothing, unlike the Facebook SDK's, which returns a
     * GraphRequestAsyncTask; the response is built at once from the registered account, with no
     * network call, and only the callback is posted.
     */
    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute() {
        JSONObject user = FacebookAccount.registered();
        if (accessToken == null || user == null || !accessToken.getUserId().equals(user.optString("id"))) {
            return new GraphResponse(null, new FacebookRequestError("Invalid OAuth access token."));
        }
        if (!graphPath.equals("me") && !graphPath.equals(accessToken.getUserId())) {
            return new GraphResponse(null, new FacebookRequestError("Unknown path components: /" + graphPath));
        }
        JSONObject result = new JSONObject();
        try {
            result.put("id", user.get("id"));
            String fields = parameters.getString("fields");
            if (fields != null) {
                for (String field : fields.split(",")) {
                    if (user.has(field.trim())) {
                        result.put(field.trim(), user.get(field.trim()));
                    }
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(result, null);
    }
}
