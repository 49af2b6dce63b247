/*
 * Static helpers around the Facebook SDK: checking and requesting permissions, fetching the
 * signed-in user's profile, posting to the user's feed, opening the web share dialog, logging out
 * and turning a profile response into an Account.AccountInfo. Each call works from the SDK's
 * current AccessToken or Profile, so a login through LoginManager must have completed before the
 * requesting or posting methods do anything. Network work runs asynchronously; profile results
 * reach callers only through the callback, and the feed post only logs its outcome.
 */
package com.quanotra.mitube.objects;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.quanotra.mitube.data.FacebookMessage;
import com.quanotra.mitube.interfaces.auth.Account;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils {
    public static final String PUBLISH_PERMISSION = "publish_actions";
    public static final String READ_EMAIL_PERMISSION = "email";
            
    /**
     * Private constructor, so no instance can be created.
     */
    private FacebookUtils() {}

    /**
     * False when no one is logged in or the token lacks the publish permission.
     */
    public static boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return false;
        }
        Set<String> permissions = accessToken.getPermissions();
        return (permissions != null) && permissions.contains(PUBLISH_PERMISSION);
    }

    public static void requestPublishPermission(Activity activity) {
        LoginManager.getInstance().logInWithPublishPermissions(
        		activity,
                Arrays.asList(PUBLISH_PERMISSION));
    }
    
    /**
     * Login only starts here when no Profile exists; the SDK finishes it later, so the token read
     * right after may still be null, in which case the overload sends nothing.
     */
    public static void requestUserInfo(Activity activity, GraphRequest.GraphJSONObjectCallback callback) {
    	if (activity != null) {
	    	if (!isConnected()) {
	    		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(READ_EMAIL_PERMISSION));
	    	}
	    	
    		AccessToken accessToken = AccessToken.getCurrentAccessToken();
    		requestUserInfo(accessToken, callback);
    	}
    }

    /**
     * Asks the Graph me endpoint for id, name, link, email and picture; the callback runs when the
     * response arrives. A null token or callback means no request.
     */
    public static void requestUserInfo(AccessToken accessToken, GraphRequest.GraphJSONObjectCallback callback) {
    	if (accessToken != null && callback != null) {
	    	GraphRequest request = GraphRequest.newMeRequest(accessToken, callback);
	
	    	Bundle params = new Bundle();
	    	params.putString("fields", "id,name,link,email,picture");
	    	request.setParameters(params);
	    	request.executeAsync();
    	}
    }

    public static boolean isConnected() {
        Profile profile = Profile.getCurrentProfile();
        return profile != null;
    }

    /**
     * Builds the text as the title, then a newline and the location, each only when non-empty:
     * title Lunch with location Park gives Lunch\nPark, while a missing title gives \nPark. Does
     * nothing without an unexpired token; exceptions while building are caught and printed.
     */
    public static void sendMessage(FacebookMessage msg) {
    	if (msg != null) {
    		try {
		    	AccessToken accessToken = AccessToken.getCurrentAccessToken();
		    	if (accessToken != null && !accessToken.isExpired()) {
	    			JSONObject json = new JSONObject();
	    			String message = "";
	    			if (msg.getTitle() != null && !msg.getTitle().isEmpty()) {
	    				message += msg.getTitle();
	    			}
	    			if (msg.getLocation() != null && !msg.getLocation().isEmpty()) {
	    				message += "\n" + msg.getLocation();
	    			}

	    			json.put("message", message);
	    			if (msg.getPhotoUrl() != null && !msg.getPhotoUrl().isEmpty()) {
	    				json.put("picture", msg.getPhotoUrl());
	    			}
	    			
	    			if (msg.getLinkUrl() != null && !msg.getLinkUrl().isEmpty()) {
	    				json.put("link", msg.getLinkUrl());
	    			}

	    			GraphRequest request = GraphRequest.newPostRequest(accessToken, "me/feed", json, new GraphRequest.Callback() {

	    				@Override
	    				public void onCompleted(GraphResponse response) {
	    					FacebookRequestError error = response.getError();
	    					if (error != null) {
	    						Log.e("FacebookUtils", "newPostRequest error: "+ error.getErrorMessage());
	    					} else {                        
	    						JSONObject jsonResult = response.getJSONObject();
	                            Log.d("FacebookUtils", "newPostRequest response: "+ jsonResult.toString() );
	    					}
	    				} });
	                GraphRequestAsyncTask task = new GraphRequestAsyncTask(request);
	                task.execute();
		    	}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }

    /**
     * Opens the share dialog in web mode for a non-empty URL; a null activity or empty URL does
     * nothing.
     */
    public static void sendMessageWithDialog(Activity activity, String url) {
    	if (activity != null && url != null && !url.isEmpty()) {
			ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(url))
				.build();
 
			ShareDialog shareDialog = new ShareDialog(activity);
			shareDialog.show(content, ShareDialog.Mode.WEB);
    	}
    }
    
    public static void logout() {
    	LoginManager.getInstance().logOut();
    }
    
    /**
     * Always returns an AccountInfo, filled only for an HTTP 200 response. Fields are set in order
     * id, name, email, photo, so a missing email throws JSONException after id and name are set,
     * leaving no photo URL.
     */
    public static Account.AccountInfo parseUserInfo(GraphResponse response) {
	   	Account.AccountInfo accountInfo = new Account.AccountInfo();    	
	   	
		if (response != null && response.getJSONObject() != null) {
			try { 
				HttpURLConnection connect = response.getConnection();
				JSONObject jsonObject = response.getJSONObject();

				if (connect.getResponseCode() == HttpURLConnection.HTTP_OK) {
					accountInfo.accountType = 3;
					accountInfo._id = jsonObject.getString("id");
					accountInfo.userName = jsonObject.getString("name");
					accountInfo._email = jsonObject.getString("email");
					accountInfo.userPhoto = "https://graph.facebook.com/"+ accountInfo._id +"/picture";
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		} 
		
	   	return accountInfo;
    }
}
