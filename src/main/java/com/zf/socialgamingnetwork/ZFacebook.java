/*
 * Connects the Facebook Android SDK to native game code for login, logout, profile and friends
 * requests, and app invites. Profile and friends requests are moved onto the activity's UI thread,
 * and most results reach native code through native methods queued with queueEvent on the
 * GLSurfaceView's render thread; logout calls onLoggedOut directly. The login and invite dialogs
 * report through a single CallbackManager, so the host activity must forward activity results to
 * onActivityResult or those callbacks never fire. The SDK's current access token decides whether
 * login can skip the dialog and whether Graph requests run at all.
 */
package com.zf.socialgamingnetwork;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.zf.ZOnActivityResultListener;
import com.zf.utils.ZLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZFacebook implements ZOnActivityResultListener {
    
    private static final String TAG = "ZFacebook";
    /**
     * Hosts the login and invite dialogs and supplies the UI thread for Graph requests.
     */
    protected final Activity activity;
    
    /**
     * Shared by the login callback registered in the constructor and by every invite dialog; it
     * receives dialog results only through onActivityResult.
     */
    private CallbackManager callbackManager;
    /**
     * Results are posted to this view with queueEvent so the native callbacks run on its render
     * thread rather than the UI or network thread.
     */
    protected GLSurfaceView view;
    
    public ZFacebook(Activity activity, final GLSurfaceView view) {
        ZLog.i(TAG, "onCreate");
        
        this.activity = activity;
        this.view = view;
        
        FacebookSdk.setLegacyTokenUpgradeSupported(true);
        // The SDK is initialized with the application context before the CallbackManager and
        // LoginManager are used below.
        FacebookSdk.sdkInitialize(this.activity.getApplicationContext());
        
        this.callbackManager = CallbackManager.Factory.create();
        
        // Registered once for the object's lifetime. Cancel and error both report onFailedToLogin,
        // and success reports the token; all three are queued on the render thread.
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            
            @Override
            public void onCancel() {
                view.queueEvent(new Runnable() {
                    
                    @Override
                    public void run() {
                        onFailedToLogin();
                    }
                });
            }
            
            @Override
            public void onError(FacebookException error) {
                view.queueEvent(new Runnable() {
                    
                    @Override
                    public void run() {
                        onFailedToLogin();
                    }
                });
                
            }
            
            @Override
            public void onSuccess(final LoginResult loginResult) {
                view.queueEvent(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Passes the access token string itself to onLoggedIn.
                        onLoggedIn(loginResult.getAccessToken().getToken());
                    }
                });
            }
            
        });
        
    }
    
    /**
     * Loads the current user's profile. With no current token it returns without calling any
     * native callback.
     */
    private void fetchUserInfo() {
        ZLog.i(TAG, "fetchUserInfo");
        
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            GraphRequest.GraphJSONObjectCallback callback;
            // A Graph error reports userDataLoadError; on success, id, name, birthday and gender
            // go to userInfoLoaded. optString gives an empty string for any field the response
            // lacks.
            callback = new GraphRequest.GraphJSONObjectCallback() {
                
                @Override
                public void onCompleted(final JSONObject user, GraphResponse response) {
                    try {
                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            ZLog.e(TAG, error.toString());
                            invokeUserDataLoadError();
                        } else {
                            ZLog.i(TAG,
                                    "Yes! I'm " + user.optString("first_name") + ", id == " + user.optString("id"));
                            
                            final String birthday = user.optString("birthday");
                            final String gender = user.optString("gender");
                            
                            view.queueEvent(new Runnable() {
                                
                                @Override
                                public void run() {
                                    userInfoLoaded(user.optString("id"), user.optString("name"), birthday, gender);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Exceptions, such as a null user object, are only logged here; native
                        // code receives no callback.
                        ZLog.e(TAG, "Failed to load user data", e);
                    }
                }
            };
            Bundle params = new Bundle();
            // The Graph API returns only the fields listed here.
            params.putString("fields", "id,name,location,first_name,birthday,gender");
            
            GraphRequest request;
            // Adapts the plain callback to the JSON-object callback above by passing the
            // response's JSON object together with the response.
            request = new GraphRequest(token, "me", params, null, new GraphRequest.Callback() {
                
                @Override
                public void onCompleted(GraphResponse response) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            });
            // Runs asynchronously, so this method returns before any result arrives.
            GraphRequestBatch batch = new GraphRequestBatch(request);
            batch.executeAsync();
        }
    }
    
    /**
     * Each of these invoke helpers moves an SDK callback onto the render thread, so the native
     * method it calls runs there.
     */
    private void invokeInviteError() {
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                inviteError();
            }
        });
    }
    
    private void invokeInviteSent() {
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                inviteSent();
            }
        });
    }
    
    private void invokeUserDataLoadError() {
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                userDataLoadError();
            }
        });
    }
    
    /**
     * Sends the requested id back to native code together with the loaded name.
     */
    private void invokeUserDataLoaded(final String id, final String name) {
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                userDataLoaded(id, name);
            }
        });
    }
    
    /**
     * True whenever the SDK holds any current token; this code does not check whether the token
     * has expired.
     */
    private boolean isTokenCached() {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null;
    }
    
    /**
     * Reports whether the SDK can show the app invite dialog; inviteFriends does not call this
     * check itself.
     */
    public boolean canPresentInviteFriendDialog() {
        return AppInviteDialog.canShow();
    };
    
    /**
     * Also reached through requestUserFriendsInfo, which runs it on the UI thread. With no token,
     * or on a Graph error, native code receives no callback.
     */
    public void fetchUserFriendsInfo() {
        ZLog.i(TAG, "fetchUserFriendsInfo");
        
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            
            GraphRequest request = GraphRequest.newMyFriendsRequest(token, new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        ZLog.e(TAG, error.toString());
                        // TODO handle error
                        
                    } else {
                        ZLog.i(TAG, "Friends list loaded!");
                        // The list is built on the callback thread, and native code then gets an
                        // iterator over it on the render thread; nothing touches the list after it
                        // is queued.
                        final List<ZFacebookFriend> result = new ArrayList<ZFacebookFriend>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject user = jsonArray.optJSONObject(i);
                            ZFacebookFriend current = new ZFacebookFriend(user.optString("id"), user.optString("name"));
                            result.add(current);
                        }
                        
                        view.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                friendsListLoaded(result.iterator());
                            }
                        });
                    }
                }
            });
            
            GraphRequestBatch batch = new GraphRequestBatch(request);
            batch.executeAsync();
        }
        
    }
    
    public native void friendsListLoaded(final Iterator<ZFacebookFriend> collection);
    
    public native void inviteError();
    
    /**
     * Registers a new callback on the shared CallbackManager for each dialog. Cancel and error
     * both report inviteError and success reports inviteSent, each on the render thread.
     */
    public void inviteFriends(final String linkForGame, final String linkToImage) {
        
        AppInviteDialog dialog = new AppInviteDialog(activity);
        
        dialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onCancel() {
                invokeInviteError();
            }
            
            @Override
            public void onError(FacebookException error) {
                invokeInviteError();
            }
            
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                invokeInviteSent();
            }
        });
        
        // The app link URL and preview image URL are passed to the dialog unchanged.
        AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(linkForGame)
                .setPreviewImageUrl(linkToImage).build();
        dialog.show(content);
    }
    
    public native void inviteSent();
    
    /**
     * There are three cases. With no cached token and requestType false, it fails at once without
     * showing any UI. With a cached token, it reports onLoggedIn with that token whatever
     * requestType is. Otherwise it opens the login dialog, whose outcome arrives through the
     * constructor's callback.
     */
    public void login(final ArrayList permissions, boolean requestType) {
        if (!isTokenCached() && !requestType) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onFailedToLogin();
                }
            });
        } else if (isTokenCached()) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onLoggedIn(AccessToken.getCurrentAccessToken().getToken());
                }
            });
        } else {
            
            ZLog.i(TAG, "login");
            
            // permissions is a raw list, and each element is cast to String, so its elements must
            // be Strings.
            String[] perms = new String[permissions.size()];
            
            for (int i = 0; i < permissions.size(); i++)
                perms[i] = (String) permissions.get(i);
            
            // Requests read permissions only; the result reaches the login callback once
            // onActivityResult forwards it.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(perms));
        }
    }
    
    public void logout() {
        ZLog.i(TAG, "logout");
        LoginManager.getInstance().logOut();
        // Called directly on the caller's thread, not queued on the render thread like the other
        // results.
        this.onLoggedOut();
    }
    
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ZLog.i(TAG, "onActivityResult");
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
        return false;
    }
    
    public native void onFailedToLogin();
    
    public native void onLoggedIn(final String userId);
    
    public native void onLoggedOut();
    
    /**
     * Loads the name of the object at Graph path id; the request is created on the UI thread. A
     * missing token, a failed response or a missing name field each report userDataLoadError.
     */
    public void requestUserData(final String id) {
        ZLog.i(TAG, "requestUserData");
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token == null) {
                    invokeUserDataLoadError();
                } else {
                    GraphRequest request = GraphRequest.newGraphPathRequest(token, id, new GraphRequest.Callback() {
                        
                        @Override
                        public void onCompleted(GraphResponse response) {
                            try {
                                // get throws when "name" is absent, and getJSONObject is null on a
                                // failed request; both cases end in the catch.
                                invokeUserDataLoaded(id, (String) response.getJSONObject().get("name"));
                            } catch (Exception e) {
                                invokeUserDataLoadError();
                            }
                        }
                    });
                    
                    request.executeAsync();
                }
                
            }
        });
    }
    
    /**
     * Moves to the UI thread before issuing the friends request.
     */
    public void requestUserFriendsInfo() {
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fetchUserFriendsInfo();
            }
        });
        
    }
    
    /**
     * Moves to the UI thread before issuing the profile request.
     */
    public void requestUserInfo() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fetchUserInfo();
            }
        });
    }
    
    public native void userDataLoadError();
    
    public native void userDataLoaded(final String id, final String name);
    
    /**
     * birthday and gender are empty strings when the profile response does not include them.
     */
    public native void userInfoLoaded(final String id, final String name, String birthday, String gender);
    
}
