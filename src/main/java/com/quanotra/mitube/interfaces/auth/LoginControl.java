/*
 * Built for the login screen activity. The constructor wires the Google button and registers a
 * Facebook callback on the launcher's callbackManager whose cancel and error report failure.
 * facebookAuthorize fetches the user through a graph request and googleConnect asks the account
 * manager for a token; both end in Account.login. Every failure goes through loginFailed to the
 * listener, if one is set. A waiting dialog covers each request: pause closes it, resume reopens
 * it while a Google request is pending, and disconnect cancels that request.
 */
package com.quanotra.mitube.interfaces.auth;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quanotra.mitube.MainListActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.interfaces.Public;
import com.quanotra.mitube.objects.FacebookUtils;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Facebook and Google sign-in for the login screen: each gets the user and a token, then logs in
 * to the web service as account type 3 or 2.
 */
public class LoginControl {
	// request code of the Google consent screen; its result comes back through the login screen
	public static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	private static final String GOOGLE_TOKEN_TYPE = "oauth2:email";

	/**
	 * Must be an Activity: it is cast to find the button and to start the consent screen.
	 */
	private Context _context;
	private LoginControlListener _listener;
	private ProgressDialog _waitingDialog;
	/**
	 * The pending Google token request; null when none is under way or it has completed.
	 */
	private AccountManagerFuture<Bundle> _googleRequest;

	public interface LoginControlListener {
		void onLoginFailed();
	}

	public LoginControl(Context context) {
		_context = context;
		// The Google sign-in button of the login screen
		View google = ((Activity) context).findViewById(R.id.buttonLoginGoogle);
		google.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				googleConnect();
			}
		});
		// A Facebook login that is cancelled or fails; a success goes to the login screen
		LoginManager.getInstance().registerCallback(MainListActivity.wla.callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
			}

			@Override
			public void onCancel() {
				loginFailed();
			}

			@Override
			public void onError(FacebookException error) {
				loginFailed();
			}
		});
	}

	public void setLoginControlListener(LoginControlListener listener) {
		_listener = listener;
	}

	// Fetches the Facebook user and logs in with its email
	public void facebookAuthorize(final AccessToken accessToken) {
		showWaitingDialog();
		FacebookUtils.requestUserInfo(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				closeWaitingDialog();
				Account.AccountInfo info = FacebookUtils.parseUserInfo(response);
				// Only a Facebook user with an email goes on to log in; anything else counts as
				// failure.
				if (info.accountType == 3 && !info._email.isEmpty()) {
					// The access token is passed as the code with isMD5Pwd true, so it is sent as
					// given.
					Public.getAccount(_context).login(_context, true, info, accessToken.getToken());
				} else {
					loginFailed();
				}
			}
		});
	}

	/**
	 * Asks the account manager for a token of the first Google account. When the user has to agree
	 * first, its consent screen is started for REQUEST_CODE_RESOLVE_ERR.
	 */
	public void googleConnect() {
		AccountManager manager = AccountManager.get(_context);
		android.accounts.Account[] accounts = manager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
		if (accounts.length == 0) {
			loginFailed();
			return;
		}
		// When the device has several Google accounts, only the first is used.
		final android.accounts.Account account = accounts[0];
		showWaitingDialog();
		// With notifyAuthFailure false, a needed consent comes back as an intent in the result; a
		// null handler makes the callback run on the main thread.
		_googleRequest = manager.getAuthToken(account, GOOGLE_TOKEN_TYPE, null, false, new AccountManagerCallback<Bundle>() {
			@Override
			public void run(AccountManagerFuture<Bundle> future) {
				// Cleared first so resume no longer reshows the dialog for a finished request.
				_googleRequest = null;
				try {
					Bundle result = future.getResult();
					Intent consent = result.getParcelable(AccountManager.KEY_INTENT);
					if (consent != null) {
						((Activity) _context).startActivityForResult(consent, REQUEST_CODE_RESOLVE_ERR);
						return;
					}
					closeWaitingDialog();
					Account.AccountInfo info = new Account.AccountInfo();
					info.accountType = 2;
					info._email = account.name;
					info.userName = account.name;
					// The account name serves as both email and user name.
					Public.getAccount(_context).login(_context, true, info, result.getString(AccountManager.KEY_AUTHTOKEN));
				} catch (OperationCanceledException | AuthenticatorException | IOException e) {
					Public.LogE("googleConnect: " + e);
					closeWaitingDialog();
					loginFailed();
				}
			}
		}, null);
	}

	private void loginFailed() {
		if (_listener != null) _listener.onLoginFailed();
	}

	private void showWaitingDialog() {
		// Closing any earlier dialog first keeps at most one on screen.
		closeWaitingDialog();
		// Cancelling this dialog only hides it and does not stop the request.
		_waitingDialog = ProgressDialog.show(_context, null, _context.getString(R.string.waiting), true, true);
	}

	public void closeWaitingDialog() {
		if (_waitingDialog != null) {
			_waitingDialog.dismiss();
			_waitingDialog = null;
		}
	}

	// A Google sign-in still under way shows its dialog again
	public void resume() {
		// Reopened only for a pending Google request; a Facebook request leaves nothing to reopen
		// after pause.
		if (_googleRequest != null && _waitingDialog == null) showWaitingDialog();
	}

	public void pause() {
		closeWaitingDialog();
	}

	// Drops a Google sign-in under way
	public void disconnect() {
		if (_googleRequest != null) {
			_googleRequest.cancel(true);
			_googleRequest = null;
		}
		closeWaitingDialog();
	}
}
