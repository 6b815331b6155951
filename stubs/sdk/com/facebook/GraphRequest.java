// Stand-in for the Facebook SDK's Graph request: answers "me", "me/friends" and a user id from a small roster.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    /** id, name, first_name, gender, birthday; the first is the signed-in player, the others its friends. */
    private static final String[][] ROSTER = {
            {"100001", "Alex Player", "Alex", "male", "01/02/1990"},
            {"100002", "Bea Friend", "Bea", "female", "03/04/1991"},
            {"100003", "Cem Friend", "Cem", "male", "05/06/1992"}};

    private final AccessToken token;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    /**
     * httpMethod is ignored, so every request is answered as a read.
     */
    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, String httpMethod, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String graphPath, Callback callback) {
        return new GraphRequest(token, graphPath, null, null, callback);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, final GraphJSONArrayCallback callback) {
        return new GraphRequest(token, "me/friends", null, null, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject object = response.getJSONObject();
                callback.onCompleted(object == null ? null : object.optJSONArray("data"), response);
            }
        });
    }

    /** Answers on the main thread. */
    public void executeAsync() {
        // The answer comes from the roster and the current token with no network call, unlike the
        // SDK, which sends the request to the Graph API.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer());
            }
        });
    }

    private GraphResponse answer() {
        if (token == null || token != AccessToken.getCurrentAccessToken()) {
            return new GraphResponse(null, new FacebookRequestError(190, "invalid access token"));
        }
        try {
            if (graphPath.equals("me/friends")) {
                JSONArray friends = new JSONArray();
                for (int i = 1; i < ROSTER.length; i++) {
                    friends.put(new JSONObject().put("id", ROSTER[i][0]).put("name", ROSTER[i][1]));
                }
                return new GraphResponse(new JSONObject().put("data", friends), null);
            }
            for (String[] user : ROSTER) {
                if (graphPath.equals(user[0]) || graphPath.equals("me") && user == ROSTER[0]) {
                    return new GraphResponse(user(user), null);
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(1, e.toString()));
        }
        return new GraphResponse(null, new FacebookRequestError(803, "unknown object: " + graphPath));
    }

    /** The fields asked for (id and name by default); birthday only with the user_birthday permission. */
    private JSONObject user(String[] user) throws JSONException {
        JSONObject all = new JSONObject().put("id", user[0]).put("name", user[1]).put("first_name", user[2])
                .put("gender", user[3]);
        if (token.permissions.contains("user_birthday")) {
            all.put("birthday", user[4]);
        }
        String fields = parameters == null ? null : parameters.getString("fields");
        JSONObject asked = new JSONObject();
        // A field the roster lacks is dropped silently, where the Graph API answers an unknown
        // field with an error.
        for (String field : (fields == null ? "id,name" : fields).split(",")) {
            asked.putOpt(field, all.opt(field));
        }
        return asked;
    }
}
