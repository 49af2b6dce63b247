/*
 * Drives the login screen of the given activity. It wires the Facebook login button, the
 * email/password login button and the register and forgotten-password links, and fills the fields
 * from the last stored email account. Logins start through LoginControl and Public.getAccount.
 * postLogin and postMyProfile take the results, and finishLogin closes the flow. The mIsMD5Pwd
 * flag tracks whether the password field still holds the stored code rather than typed text; it is
 * passed to Account.login, and the text and focus listeners clear it. The public lifecycle methods
 * pass resume, pause and disconnect on to LoginControl.
 */
package com.quanotra.mitube.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.quanotra.mitube.MainListActivity;
import com.quanotra.mitube.R;
import com.quanotra.mitube.RegisterActivity;
import com.quanotra.mitube.VerifyEmailActivity;
import com.quanotra.mitube.WebActivity;
import com.quanotra.mitube.interfaces.Public;
import com.quanotra.mitube.interfaces.Utils;
import com.quanotra.mitube.interfaces.auth.Account;
import com.quanotra.mitube.interfaces.auth.LoginControl;
import com.quanotra.mitube.interfaces.http.PostData;
import com.quanotra.mitube.objects.FacebookUtils;

import java.util.Arrays;

public class LoginAdapter{
    /**
     * Only one spinner is kept at a time, because showWaitingDialog dismisses the current one
     * before any replacement.
     */
    private ProgressDialog               	mWaitingDialog    	= null;
    private Context                      	mContext          	= null;
    private Activity	        				mActivity			= null;
    private LoginControl                	mLoginControl     	= null;
    /**
     * True while the password field holds the code restored from the stored account rather than
     * typed text; sent to Account.login with each email login.
     */
    private boolean                         mIsMD5Pwd         	= false;

    public LoginAdapter(Activity activity){
		// With a null activity nothing is wired and mLoginControl stays null, so the lifecycle
		// methods below do nothing.
		if ( activity != null ){
			mContext			= activity;
			mActivity			= activity;

	        mLoginControl = new LoginControl(mContext);
	        mLoginControl.setLoginControlListener( new LoginControl.LoginControlListener(){
				@Override
				public void onLoginFailed() {
					// Posting to the UI thread keeps the button change on the thread that owns the
					// view, whichever thread reports the failure.
					mActivity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							LoginButton button =  (LoginButton) mActivity.findViewById(R.id.buttonLoginFacebook);
							button.setActivated(false);
						}
					});
				}
	        });
	        
			FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>(){
				@Override
				public void onSuccess(LoginResult loginResult) {
					AccessToken accessToken	= loginResult.getAccessToken();
					Log.i("LoginCallback", "onSuccess(), Permissions: " + accessToken.getPermissions().toString());
					// A login without the email permission is undone and reported as an EM0011
					// failure through postLogin, which shows the failed-login message.
					if ( accessToken.getPermissions().contains("email") ){
						mLoginControl.facebookAuthorize(accessToken);
					}else{
						FacebookUtils.logout();

						//show the EM#### message via postLogin
						final PostData.PostResult result = new PostData.PostResult(
								100, false, "EM0011");
			        	postLogin(result);
					}
					

				}
				@Override
				public void onCancel() {
					Log.i("LoginCallback", "onCancel()");
				}
				@Override
				public void onError(FacebookException exception) {
					Log.e("LoginCallback", "onError(): " + exception.getMessage());
				}
			};
			LoginButton loginBtnFacebook = (LoginButton) mActivity.findViewById(R.id.buttonLoginFacebook);
			// Asks only for the email permission that onSuccess checks for.
			loginBtnFacebook.setReadPermissions(Arrays.asList("email"));
			loginBtnFacebook.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
			loginBtnFacebook.registerCallback(MainListActivity.wla.callbackManager, callback);
			
			setButtonClicks();
			
			//restore last user name and password to the edit texts
	        Account.AccountInfo lastAccountInfo = Public.getAccount(mContext).getAccountInfo();
	        String lastPwd = Public.getAccount(mContext).getSecCode();
	        mIsMD5Pwd = false;
	        // Type 1 is the email/password account type that the login button sets below, so other
	        // account types leave the fields empty.
	        if ( lastAccountInfo.accountType == 1 ){
		        EditText editUsername = (EditText) mActivity.findViewById(R.id.editUsername);
		        EditText editPassword = (EditText) mActivity.findViewById(R.id.editPassword);
		        Button button = (Button) mActivity.findViewById(R.id.button_login);
		        
		        editUsername.setText(lastAccountInfo._email);
	        	if ( lastPwd != null && !lastPwd.equals("") ){
	        		// The restored code is flagged so that a login without edits sends it as
	        		// stored; any edit of either field, or focus on the password field, clears the
	        		// flag.
	        		mIsMD5Pwd = true;
	        		editPassword.setText(lastPwd);
	        	}

				editUsername.requestFocus();
				button.setEnabled(editUsername.length() > 0 && editPassword.length() > 0);
	        }
	        
	        // Added after the fields are filled, so the restore's setText calls do not trigger the
	        // watchers that would clear the password and the flag.
	        setEditorKeyListener();
		}
    }


    private void setButtonClicks() {
    	Button loginBtn = (Button) mActivity.findViewById(R.id.button_login);
    	TextView registerBtn = (TextView) mActivity.findViewById(R.id.textCreateAccount);

    	if (registerBtn != null) {
    		registerBtn.setText(Html.fromHtml(mContext.getString(R.string.login_create_account)));
    		registerBtn.setOnClickListener(new View.OnClickListener() {
				@Override
    			public void onClick(View v) {
					Intent intentInfo = new Intent(mContext, RegisterActivity.class);
					// loginArCallRegister reads the AR_FIELD_USERNAME and AR_FIELD_PASSWORD extras
					// of a successful registration result.
					mActivity.startActivityForResult(intentInfo, 200);
    			}
			});
    	}

    	if (loginBtn != null) {
    		loginBtn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
					// The spinner is shown before the checks, so each exit path below that does
					// not start a login must dismiss it.
					showWaitingDialog(true);
    				if (Utils.isNetworkConnected(mContext) && Utils.isNetWorkAvailable() ) {
    					EditText editUsername = (EditText) mActivity.findViewById(R.id.editUsername);
    					EditText editPassword = (EditText) mActivity.findViewById(R.id.editPassword);
    					editUsername.requestFocus();

    		           Account.AccountInfo accountInfo = new Account.AccountInfo();
    		           accountInfo.accountType = 1;
    		           accountInfo._email = editUsername.getText().toString().trim();
    		           accountInfo.userName = accountInfo._email;
    		           String strSecCode = editPassword.getText().toString().trim();

		           	 // Both values are trimmed first, so whitespace-only input counts as empty and
		           	 // only closes the spinner.
		           	 if ( !accountInfo._email.equals("")
		           	  && !strSecCode.equals(""))
		           	 {
		           		 
			    		   // Disabling the button blocks repeated submissions; postLogin enables
			    		   // it again when a result arrives.
			    		   v.setEnabled(false);
			    		   Public.getAccount(mContext).login(mContext, mIsMD5Pwd, accountInfo, strSecCode);
		           	 } else {
		           		 showWaitingDialog(false);
		           	 }
                 } else {
                	 PopupScreenUtility.showToastWithTextOnly(mContext, mContext.getString(R.string.string_no_network));
                 	showWaitingDialog(false);
                 }
    			}
    		});
    	}

        TextView forgetPwdButton = (TextView) mActivity.findViewById(R.id.textViewForget);
        if (forgetPwdButton != null) {
        	forgetPwdButton.setText(Html.fromHtml(mContext.getString(R.string.login_forget_password)));
        	forgetPwdButton.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
			        // Public.getLocalURL builds the page address from this base and the context,
			        // and WebActivity opens it under the forgot-password title.
			        String strUrl = Public.getLocalURL(mContext, "http://test.app.example/m/forgotPassword?language=");
			        WebActivity.load(mContext, R.string.login_forgot_password, strUrl);
            }
        		});
        }
    }

    private void showWaitingDialog(boolean bshow) {
        // The old dialog is dismissed even when a new one is about to be shown, so each call
        // leaves at most one spinner.
        if ( mWaitingDialog != null ){
        	mWaitingDialog.dismiss();
        }
        if ( bshow ) {
        	mWaitingDialog = new ProgressDialog(mContext);
        	mWaitingDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        	mWaitingDialog.setMessage( mContext.getString(R.string.waiting) );
    	   mWaitingDialog.setProgress(0);
    	   mWaitingDialog.setCancelable(true);
          mWaitingDialog.show();
        }
    }

    private void setEditorKeyListener(){
        final EditText textUsername = (EditText) mActivity.findViewById(R.id.editUsername);
        final EditText textPassword = (EditText) mActivity.findViewById(R.id.editPassword);
        final Button buttonLogin = (Button) mActivity.findViewById(R.id.button_login);
        
        if ( textUsername != null ){
			textUsername.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Changing the username makes the stored code useless, so the password field
					// is emptied and the user must type one.
					if ( mIsMD5Pwd ){	// Clear MD5 password
						textPassword.setText("");
					}
					mIsMD5Pwd = false;
					// The button is enabled only while both fields are non-empty; the isEnabled
					// checks avoid redundant calls.
					if ( textUsername.length() == 0 || textPassword.length() == 0){
						if ( buttonLogin.isEnabled() ){
							buttonLogin.setEnabled(false);
						}
					}else{
						if ( !buttonLogin.isEnabled() ){
							buttonLogin.setEnabled(true);
						}
					}
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
        }
        if ( textPassword != null ){
			textPassword.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Any password change, including the clearing done by the other listeners,
					// means the field no longer holds the stored code.
					mIsMD5Pwd = false;
					if ( textUsername.length() == 0 || textPassword.length() == 0){
						if ( buttonLogin.isEnabled() ){
							buttonLogin.setEnabled(false);
						}
					}else{
						if ( !buttonLogin.isEnabled() ){
							buttonLogin.setEnabled(true);
						}
					}
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});

            // Clear the password field whenever it gains focus
            textPassword.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if ( hasFocus ){	//Clear MD5 password
						textPassword.setText("");
						mIsMD5Pwd = false;
					}
				}
            	
            });
        }
    }
    
    public void loginControlResume(){
    	if ( mLoginControl != null ){
    		mLoginControl.resume();
    	}
    }
    public void loginControlPause(){
    	if ( mLoginControl != null ){
    		mLoginControl.pause();
    	}
    }
    public void loginControlDestroy(){
    	if ( mLoginControl != null ){
    		mLoginControl.disconnect();
    	}
    }

    /**
     * A RESULT_OK response retries the Google connection; any other response only closes
     * LoginControl's waiting dialog.
     */
    public void googleLoginRequestResolveError(int responseCode){
    	if ( mLoginControl != null ){
        	if ( responseCode == Activity.RESULT_OK ){
        		mLoginControl.googleConnect();
        	}else{
        		mLoginControl.closeWaitingDialog();
        	}
    	}
    }
    public void loginArCallRegister(int responseCode, Intent data){
    	// Fills the fields with the registered credentials and fires the same click handler as a
    	// manual login. The flag is cleared before the password is set, so it is sent as typed
    	// text.
    	if ( responseCode == Activity.RESULT_OK && data != null ){
    		String strToast = mContext.getString(R.string.successful_register);
			Public.ToastLong(mContext, strToast);
			
			//perform login
			String strUser	= data.getExtras().getString(AR_FIELD_USERNAME);
			String strPwd	= data.getExtras().getString(AR_FIELD_PASSWORD);
			EditText editUser = (EditText) mActivity.findViewById(R.id.editUsername);
			EditText editPwd = (EditText) mActivity.findViewById(R.id.editPassword);
			editUser.setText(strUser);
			mIsMD5Pwd = false;
			editPwd.setText(strPwd);
			Button button = (Button) mActivity.findViewById(R.id.button_login);
			button.performClick();
    	}
    }
    
    public static final String AR_FIELD_USERNAME = "AR_FIELD_USERNAME";
    public static final String AR_FIELD_PASSWORD = "AR_FIELD_PASSWORD";
	/**
	 * Restores the spinner from a saved bundle. A missing SECTION_SHOW_DIALOG key reads as false
	 * and dismisses it, while a null or empty bundle changes nothing.
	 */
	public void showLoginDialog(Bundle b){
		if ( b != null && !b.isEmpty() ){
			boolean bShow = b.getBoolean( "SECTION_SHOW_DIALOG" );
			showWaitingDialog(bShow);
		}
	}



    public void postLogin(final PostData.PostResult result) {
        String strMsg = "";
        
    	Button button = (Button) mActivity.findViewById(R.id.button_login);
    	if ( button != null ){
    		// Re-enables the button that the login click disabled, whatever the outcome.
    		button.setEnabled(true);
    	}
    	
        if ( result.returnResult ){
            // A reported success that yields an empty auth string is shown as an unknown error
            // with the raw response appended.
            String strAuthStr = Public.getAccount(mContext).parseAuthStr( result.returnStr);

            if ( strAuthStr.equals("") ){
                showWaitingDialog(false);
                strMsg = mContext.getString( R.string.upload_media_unknown_error ) + result.returnStr;
                new AlertDialog.Builder( mContext )
                    .setCancelable(false)
                    .setMessage(strMsg)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            } else {
                //Reset cache when login success
				Public.getDataMgr(mContext).resetCacheData(false);
				Public.broadcastOnlyAction(mContext, "BC_REFRESH_WANT_ADAPTER");
				Public.broadcastOnlyAction(mContext, "BC_REFRESH_SHARE_ADAPTER");
				Public.getDataMgr(mContext).saveIsFirstLogin(0);

				// The spinner is left showing on this path; postMyProfile closes it on failure and
				// finishLogin closes it otherwise.
				Public.getAccount(mContext).updateLogin(true, strAuthStr);
				Public.getAccount(mContext).getMyProfile( mContext );
			}
        } else {

        	// A null response becomes empty so the prefix checks below cannot throw.
        	if ( result.returnStr == null ) result.returnStr = "";
        	
        	// Codes are matched by prefix, so any text after the code does not change the message.
        	if ( result.returnStr.startsWith("EM0011") ){		//EM0011
        		strMsg = mContext.getString(R.string.error_failed_login);

        	}else if ( result.returnStr.startsWith("EM0013") ){ 	//EM0013
        		strMsg = mContext.getString(R.string.EM0013);

        	}else if ( result.returnStr.startsWith("EM0017") ){	//EM0017
				//redirect to VerifyEmailActivity
				showWaitingDialog(false);
	   		 	Intent showVEIntent = new Intent( mContext, VerifyEmailActivity.class );
				// The email comes from the stored account info, not from the username field.
				showVEIntent.putExtra("INTENT_TAG_EMAIL", Public.getAccount(mContext).getAccountInfo()._email);
				mContext.startActivity(showVEIntent);
				// Returns before the alert because the verification screen replaces it.
				return;
			}else {
                // Unlisted codes show the raw response after the unknown-error text.
                strMsg = mContext.getString( R.string.upload_media_unknown_error ) + result.returnStr;
            }

        	showWaitingDialog(false);
        	new AlertDialog.Builder( mContext )
                .setTitle(null)
                .setMessage( strMsg )
                .setNegativeButton( null, null )
                .setPositiveButton( mContext.getString(R.string.ok), null )
                .show();
        }
    }

	public void postMyProfile(final PostData.PostResult result){
        if (result.returnResult) {
            // On success the spinner stays open and only the broadcast goes out. Both failure
            // paths close it, mark the account logged out with an empty auth string and show a
            // toast.
            if ( Public.getAccount(mContext).parseProfile( result.returnStr) ){
                Public.broadcastOnlyAction(mContext, "BC_LOGIN_GET_PROFILE_SUCCESSFUL");
            } else {
				showWaitingDialog(false);
        		Public.getAccount(mContext).updateLogin(false, "");

        		Public.ToastLong(mContext, mContext.getString(R.string.error_get_profile_failed));
        	}
        } else {
        	showWaitingDialog(false);
        	Public.getAccount(mContext).updateLogin(false, "");

            Public.ToastLong(mContext, mContext.getString(R.string.error_get_profile_failed));
        }
    }
    
	/**
	 * Hides the keyboard through the shared MainListActivity.wla instance and closes any spinner.
	 */
	public void finishLogin(){
		MainListActivity.wla.hideKeyboard();
      showWaitingDialog(false);
	}
}
