/*
 * The account info, code and auth string are loaded from the data manager when an instance is
 * built. login stores the info and code, then posts request type 100. The auth string changes only
 * through updateLogin, whose value parseAuthStr can take from a login answer. getMyProfile
 * requests type 200, and parseProfile writes the user it returns into the stored info.
 */
package com.quanotra.mitube.interfaces.auth;

import android.content.Context;

import com.quanotra.mitube.R;
import com.quanotra.mitube.interfaces.Public;
import com.quanotra.mitube.interfaces.http.PostData;
import com.quanotra.mitube.interfaces.json.MTJsonObject;
import com.quanotra.mitube.ui.PopupScreenUtility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * The user's account: who is logged in, the stored code and the auth string of the web service.
 * Its state is kept through the data manager.
 */
public class Account {
	public static class AccountInfo {
		public int accountType = 0;		// 0 none, 1 email, 2 Google, 3 Facebook
		public String _id = "";
		public String userName = "";
		public String _email = "";
		public String userPhoto = "";
	}

	private Context _context;
	private AccountInfo _info;
	/**
	 * For email accounts the MD5 hex of the password; for the other types the provider's token.
	 */
	private String _secCode;
	private String _auth;

	public Account(Context con) {
		_context = con;
		_info = Public.getDataMgr(con).loadAccountInfo();
		_secCode = Public.getDataMgr(con).loadSecCode();
		_auth = Public.getDataMgr(con).loadAuth();
	}

	public boolean isLogin() {
		// Depends only on the auth string, so a finished login request alone does not log in;
		// updateLogin must store the auth.
		return !_auth.isEmpty();
	}

	// A logged-out user gets a hint
	public boolean checkLoginAndHint(Context con) {
		if (!isLogin()) {
			PopupScreenUtility.showToastWithTextOnly(con, con.getString(R.string.string_login_first));
		}
		return isLogin();
	}

	public AccountInfo getAccountInfo() {
		return _info;
	}

	public String getSecCode() {
		return _secCode;
	}

	public String getAuth() {
		return _auth;
	}

	/**
	 * An email account (type 1) sends its password as the MD5 code, unless isMD5Pwd says secCode is
	 * that code already; Google and Facebook accounts send secCode as their token. The account and
	 * code are kept before the request is sent. Gives the request's task.
	 */
	public PostData login(Context con, boolean isMD5Pwd, AccountInfo info, String secCode) {
		_info = info;
		// Example: an email account with isMD5Pwd false and "abc" keeps md5("abc"); every other
		// case keeps secCode as given.
		_secCode = (info.accountType == 1 && !isMD5Pwd) ? md5(secCode) : secCode;
		// Saved before the request is sent, so it stays saved even if the request fails.
		Public.getDataMgr(con).saveAccountInfo(_info);
		Public.getDataMgr(con).saveSecCode(_secCode);

		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		postParams[0]._t = 100;
		postParams[0].param = new HashMap<>();
		postParams[0].param.put("account_type", info.accountType);
		postParams[0].param.put("email", info._email);
		postParams[0].param.put("name", info.userName);
		postParams[0].param.put("photo", info.userPhoto);
		// Email accounts send the code as "password", the others as "token".
		postParams[0].param.put((info.accountType == 1) ? "password" : "token", _secCode);
		PostData thrdPost = new PostData();
		thrdPost.setContext(con);
		thrdPost.execute(postParams);
		return thrdPost;
	}

	// The auth string of a login answer, "" when it has none
	public String parseAuthStr(String str) {
		try {
			return new MTJsonObject(str).getStringDefault("auth");
		} catch (JSONException e) {
			return "";
		}
	}

	public void updateLogin(boolean isLogin, String auth) {
		// Logging out stores "" whatever auth is passed.
		_auth = isLogin ? auth : "";
		Public.getDataMgr(_context).saveAuth(_auth);
	}

	public PostData getMyProfile(Context con) {
		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		postParams[0]._t = 200;
		PostData thrdPost = new PostData();
		thrdPost.setContext(con);
		// A GET with no parameters besides the request type.
		thrdPost.setHttpRequestType("GET");
		thrdPost.execute(postParams);
		return thrdPost;
	}

	// Takes the user of a profile answer into the account; false when it holds no user
	public boolean parseProfile(String json) {
		try {
			MTJsonObject user = new MTJsonObject(json).getJSONObject("user");
			// An answer without a user or with an empty id changes nothing.
			if (user == null || user.getStringDefault("id").isEmpty()) return false;
			// Updates in place the info object that getAccountInfo returns.
			_info._id = user.getStringDefault("id");
			_info.userName = user.getStringDefault("name");
			_info._email = user.getStringDefault("email");
			_info.userPhoto = user.getStringDefault("photo");
			Public.getDataMgr(_context).saveAccountInfo(_info);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	public static String md5(String str) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
				// Each byte becomes two lowercase hex digits, negative bytes included, so the
				// result is always 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// Every Java platform must support MD5 and UTF-8, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
