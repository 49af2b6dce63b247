/*
 * Static helpers that turn user actions on wants, replies, shares and the user profile into
 * one-off server requests. Each method validates its input, fills a single PostData.PostParam with
 * a numeric _t and a param map of string keys, and runs execute on a new PostData. Removals and
 * cancellations switch that PostData to DELETE, and the other requests keep PostData's default
 * request type. An invalid id is reported through a toast with string_invalid_user_info and
 * usually a log line, and most profile, report and delete methods first require checkLoginAndHint
 * to pass. Only the reply-later path saves a want locally before sending.
 */
package com.quanotra.mitube.interfaces;

import android.content.Context;
import android.util.Log;

import com.quanotra.mitube.R;
import com.quanotra.mitube.interfaces.auth.Account;
import com.quanotra.mitube.interfaces.http.PostData;
import com.quanotra.mitube.objects.FollowState;
import com.quanotra.mitube.objects.Want;
import com.quanotra.mitube.ui.PopupScreenUtility;

import java.util.HashMap;
import java.util.Map;

public class HttpDataExchangeLite {

	/**
	 * Passes remove=false, so _replyLater is set locally and the request goes out with _t 1200 and
	 * the default type.
	 */
	public static void addToReplyLaterList(Context context, String id) {
		sendReplyLaterRequestToServer(context, id, false);
	}

	
	/**
	 * Passes remove=true, so _replyLater is cleared locally and a DELETE with _t 1300 is sent.
	 */
	public static void removeFromReplyLaterList(Context context, String id) {
		sendReplyLaterRequestToServer(context, id, true);
	}

	/**
	 * The remove flag chooses both the local flag value and the request, so the stored want and
	 * the request always describe the same change.
	 */
	private static void sendReplyLaterRequestToServer(Context context, String want_id, boolean remove) {
		if (want_id == null || want_id.isEmpty()) {
			PopupScreenUtility.showToastWithTextOnly(context, context.getString(R.string.string_invalid_user_info));
			return;
		}

		// Get want object to update status.
		Want want = Public.getWantsMgr(context).data(want_id);
		// A want the wants manager does not know, or one stored with an empty _id, ends here
		// silently, with no toast, no local change and no request.
		if (want == null || want._id.equals("")) {
			return;
		}

		// Update status immediately, before the request is posted to server.
		want._statusToMe._replyLater = !remove;
		// The want is saved and BC_REFRESH_WANT_ADAPTER is broadcast before execute, so the list
		// can redraw with the new flag without waiting for the server.
		Public.getDataMgr(context).saveWant(want);
		Public.broadcastOnlyAction(context, "BC_REFRESH_WANT_ADAPTER");

		// Prepare params.
		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		postParams[0].param = new HashMap<>();
		// The server gets only want_id, not the flag value, so add versus remove is carried by _t
		// and the request type.
		postParams[0].param.put("want_id", want_id);

		PostData thrdPost = new PostData();
		thrdPost.setContext(context);

		// Update UI first then send request to server in background.
		if (remove) {
			// Remove from reply later list.
			postParams[0]._t = 1300;
			thrdPost.setHttpRequestType("DELETE");
		} else {
			// Add to reply later list.
			postParams[0]._t = 1200;
		}

		thrdPost.execute(postParams);
	}

	/**
	 * Unlike the report methods, this does not call checkLoginAndHint. It is sent as a POST with
	 * "helpful" as its "reason".
	 */
	public static void addToHelpful(Context context, String reply_id) {
		// Prepare params.
		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();

		// A null or empty reply_id logs, toasts and returns before any request field is filled in.
		if (reply_id == null || reply_id.equals("")) {
			Log.e("addToHelpful", "No valid reply id is found!");
			PopupScreenUtility.showToastWithTextOnly(context, context.getString(R.string.string_invalid_user_info));
			return;
		}
		postParams[0]._t = 1100;
		postParams[0].param = new HashMap<>();
		postParams[0].param.put("reply_id", reply_id);
		postParams[0].param.put("reason", "helpful");
		PostData thrdPost = new PostData();
		thrdPost.setContext(context);
		thrdPost.execute(postParams);

	} // addToHelpful

	/**
	 * Cancel the Report a reply.
	 * 
	 * @param reply_id
	 *            : The ID of the reply.
	 */
	public static void cancelReport(Context context, String reply_id) {
		// Setup params
		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		if (reply_id == null || reply_id.equals("")) {
			Log.e("cancelReport", "No valid reply id is found!");
			PopupScreenUtility.showToastWithTextOnly(context, context.getString(R.string.string_invalid_user_info));
			return;
		}

		// Same _t as reportAReply; here DELETE is used and no reason is sent.
		postParams[0]._t = 900;
		postParams[0].param = new HashMap<>();
		postParams[0].param.put("reply_id", reply_id);
		PostData thrdPost = new PostData();
		thrdPost.setContext(context);
		// DELETE is what separates this from reportAReply's request, which has the same _t.
		// Without it the call would match a report that has no reason.
		thrdPost.setHttpRequestType("DELETE");
		thrdPost.execute(postParams);
	} // cancelReport

	/**
	 * Cancel the Report a Want.
	 * 
	 * @param want_id
	 *            : The ID of the want.
	 */
	public static void cancelReportAWant(Context context, String want_id) {
		// Prepare params.
		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		if (want_id == null || want_id.equals("")) {
			Log.e("cancelReportAWant", "No valid want id is found!");
			PopupScreenUtility.showToastWithTextOnly(context, context.getString(R.string.string_invalid_user_info));
			return;
		}

		// This shares _t 800 with reportAWant, and it differs only by DELETE and by sending no
		// reason.
		postParams[0]._t = 800;
		postParams[0].param = new HashMap<>();
		postParams[0].param.put("want_id", want_id);

		PostData thrdPost = new PostData();
		thrdPost.setContext(context);
		thrdPost.setHttpRequestType("DELETE");
		thrdPost.execute(postParams);
	} // cancelReportAWant

	/**
	 * Cancel the Report a Share.
	 * 
	 * @param share_id
	 *            : The ID of the share.
	 */
	public static void cancelReportAShare(Context context, String share_id) {
		// Prepare params.
		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		if (share_id == null || share_id.equals("")) {
			Log.e("cancelReportAShare", "No valid share id found!");
			PopupScreenUtility.showToastWithTextOnly(context, context.getString(R.string.string_invalid_user_info));
			return;
		}

		// This shares _t 1700 with reportAShare and, like the other cancellations, relies on
		// DELETE rather than a separate _t.
		postParams[0]._t = 1700;
		postParams[0].param = new HashMap<>();
		postParams[0].param.put("share_id", share_id);

		PostData thrdPost = new PostData();
		thrdPost.setContext(context);
		thrdPost.setHttpRequestType("DELETE");
		thrdPost.execute(postParams);
	}


	/**
	 * Deletes a reply with _t 1000 and DELETE. Like the cancellations, it skips the login check.
	 */
	public static void deleteAReply(Context context, String reply_id) {
		// Prepare params.
		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();

		if (reply_id == null || reply_id.equals("")) {
			Log.e("WantDetailActivity", "No valid reply id is found!");
			PopupScreenUtility.showToastWithTextOnly(context, context.getString(R.string.string_invalid_user_info));
			return;
		}

		postParams[0]._t = 1000;
		postParams[0].param = new HashMap<>();
		postParams[0].param.put("reply_id", reply_id);
		PostData thrdPost = new PostData();
		thrdPost.setContext(context);
		thrdPost.setHttpRequestType("DELETE");
		thrdPost.execute(postParams);
	}

	public static void sendFollowRequestToServer(Context context, String want_id) {
		// Before send follow request, check login info first
		Account accountMgr = Public.getAccount(context);
		// The login check runs before id validation, so a caller that fails it gets no invalid-id
		// toast even when want_id is also empty.
		if (!accountMgr.checkLoginAndHint(context)) {
			return;
		}
		if (want_id == null || want_id.isEmpty()) {
			Log.e("WantDetailActivity", "No valid want id is found!");
			PopupScreenUtility.showToastWithTextOnly(context, context.getString(R.string.string_invalid_user_info));
			return;
		}

		// Prepare params.
		FollowState updateTo = Public.getWantsMgr(context).updateStatusFollow(want_id);

		// INVALID aborts with the same log and toast as an empty id, before any request is built.
		if (updateTo == FollowState.INVALID) {
			Log.e("WantDetailActivity", "No valid want id is found!");
			PopupScreenUtility.showToastWithTextOnly(context, context.getString(R.string.string_invalid_user_info));
			return;
		}

		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		postParams[0]._t = 500;
		postParams[0].param = new HashMap<>();
		postParams[0].param.put("want_id", want_id);
		PostData thrdPost = new PostData();
		thrdPost.setContext(context);
		// Both directions use _t 500. NOT_FOLLOW switches to DELETE and any other returned state
		// keeps the default type, so the request type follows the state just returned by
		// updateStatusFollow.
		if (updateTo == FollowState.NOT_FOLLOW) {
			thrdPost.setHttpRequestType("DELETE");
		}

		thrdPost.execute(postParams);
	} // sendFollowRequestToServer

	public static void sendDeleteWantRequestToServer(Context context, String want_id) {
		// Before send delete want request, check login info first
		Account accountMgr = Public.getAccount(context);
		if (!accountMgr.checkLoginAndHint(context)) {
			return;
		}
		if (want_id == null || want_id.isEmpty()) {
			Log.e("WantDetailActivity", "No valid want id is found!");
			PopupScreenUtility.showToastWithTextOnly(context, context.getString(R.string.string_invalid_user_info));
			return;
		}

		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		// The request uses _t 1500 with DELETE, keyed by want_id. No local want data is touched
		// here.
		postParams[0]._t = 1500;
		postParams[0].param = new HashMap<>();
		postParams[0].param.put("want_id", want_id);

		PostData thrdPost = new PostData();
		thrdPost.setContext(context);
		thrdPost.setHttpRequestType("DELETE");
		thrdPost.execute(postParams);
	} // sendDeleteWantRequestToServer

	public static void sendDeleteShareRequestToServer(Context context, String share_id) {
		// Before send delete share request, check login info first
		Account accountMgr = Public.getAccount(context);
		if (!accountMgr.checkLoginAndHint(context)) {
			return;
		}
		if (share_id == null || share_id.isEmpty()) {
			Log.e("Delete Share Request", "No valid want id is found!");
			PopupScreenUtility.showToastWithTextOnly(context, context.getString(R.string.string_invalid_user_info));
			return;
		}
		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		// The request uses _t 1800 with DELETE, keyed by share_id. No local data is touched here.
		postParams[0]._t = 1800;
		postParams[0].param = new HashMap<>();
		postParams[0].param.put("share_id", share_id);

		PostData thrdPost = new PostData();
		thrdPost.setContext(context);
		thrdPost.setHttpRequestType("DELETE");
		thrdPost.execute(postParams);

	} // sendDeleteShareRequestToServer

	public static void reportAWant(Context context, String want_id, String reason) {
		// Before send report want request, check login info first
		Account accountMgr = Public.getAccount(context);
		if (!accountMgr.checkLoginAndHint(context)) {
			return;
		}
		if (want_id == null || want_id.isEmpty()) {
			Log.e("reportAWant", "No valid want id is found!");
			PopupScreenUtility.showToastWithTextOnly(context, context.getString(R.string.string_invalid_user_info));
			return;
		}

		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		postParams[0]._t = 800;
		postParams[0].param = new HashMap<>();
		postParams[0].param.put("want_id", want_id);
		// The reason is put into the map as given. Only want_id is checked, so a null or empty
		// reason is still sent.
		postParams[0].param.put("reason", reason);
		PostData thrdPost = new PostData();
		thrdPost.setContext(context);
		thrdPost.execute(postParams);
	} // reportAWant

	public static void reportAReply(Context context, String reply_id, String reason) {
		// Before send report reply request, check login info first
		Account accountMgr = Public.getAccount(context);
		if (!accountMgr.checkLoginAndHint(context)) {
			return;
		}
		if (reply_id == null || reply_id.isEmpty()) {
			Log.e("reportAReply", "No valid reply id is found!");
			PopupScreenUtility.showToastWithTextOnly(context, context.getString(R.string.string_invalid_user_info));
			return;
		}

		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		// This is the default-type request with a reason. cancelReport sends the same _t as a
		// DELETE without a reason.
		postParams[0]._t = 900;
		postParams[0].param = new HashMap<>();
		postParams[0].param.put("reply_id", reply_id);
		postParams[0].param.put("reason", reason);
		PostData thrdPost = new PostData();
		thrdPost.setContext(context);
		thrdPost.execute(postParams);
	} // reportAReply

	
	public static void reportAShare(Context context, String share_id, String reason) {
		// Before send report share request, check login info first
		Account accountMgr = Public.getAccount(context);
		if (!accountMgr.checkLoginAndHint(context)) {
			return;
		}
		if (share_id == null || share_id.isEmpty()) {
			Log.e("reportAShare", "No valid share id is found!");
			PopupScreenUtility.showToastWithTextOnly(context, context.getString(R.string.string_invalid_user_info));
			return;
		}

		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		// The reason is sent unchecked, as in the other report methods.
		postParams[0]._t = 1700;
		postParams[0].param = new HashMap<>();
		postParams[0].param.put("share_id", share_id);
		postParams[0].param.put("reason", reason);
		PostData thrdPost = new PostData();
		thrdPost.setContext(context);
		thrdPost.execute(postParams);
	} // reportAShare

	public static void updateUserName(Context context, String newName) {
		// Before sending request, check login info first
		Account accountMgr = Public.getAccount(context);
		if (!accountMgr.checkLoginAndHint(context)) {
			return;
		}

		if (newName == null || newName.isEmpty()) {
			Log.e("updateUserName", "No valid user name is found!");
			PopupScreenUtility.showToastWithTextOnly(context, context.getString(R.string.string_invalid_user_info));
			return;
		}

		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		// updateUserName, updateUserPortrait and updateUserCountryCode all send _t 2100. They
		// differ only in the single param key: name, photo or locate_country.
		postParams[0]._t = 2100;
		postParams[0].param = new HashMap<>();
		postParams[0].param.put("name", newName);
		PostData thrdPost = new PostData();
		thrdPost.setContext(context);
		thrdPost.execute(postParams);
	} // updateUserName

	/**
	 * Sends a local image path under the key IMAGE1 with _t 700, unlike updateUserPortrait, which
	 * sends a link under photo with _t 2100. There is no login check and no path check.
	 */
	public static void updatePortrait(Context context, String strPath) {
		Map<Object, Object> img_list = new HashMap<Object, Object>();
		img_list.clear();
		img_list.put("IMAGE1", strPath);

		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		postParams[0].param = img_list;
		postParams[0]._t = 700;

		PostData thrdPost = new PostData();
		// PostData is given the application context rather than the caller's, so the request is
		// not tied to the calling screen's context.
		thrdPost.setContext(context.getApplicationContext());
		thrdPost.execute(postParams);
	}

	/**
	 * Use link to change user portrait directly.
	 */
	public static void updateUserPortrait(Context context, String newPortraitUrl) {
		// Before sending request, check login info first
		Account accountMgr = Public.getAccount(context);
		if (!accountMgr.checkLoginAndHint(context)) {
			return;
		}

		if (newPortraitUrl == null || newPortraitUrl.isEmpty()) {
			Log.e("updateUserPortrait", "No valid reply id is found!");
			PopupScreenUtility.showToastWithTextOnly(context, context.getString(R.string.string_invalid_user_info));
			return;
		}

		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		postParams[0]._t = 2100;
		postParams[0].param = new HashMap<>();
		postParams[0].param.put("photo", newPortraitUrl);
		PostData thrdPost = new PostData();
		thrdPost.setContext(context);
		thrdPost.execute(postParams);
	} // updateUserPortrait

	public static void updateUserCountryCode(Context context, String code) {
		// Before sending request, check login info first
		Account accountMgr = Public.getAccount(context);
		if (!accountMgr.checkLoginAndHint(context)) {
			return;
		}

		// Unlike the other profile updates, code is not checked, so a null or empty value is sent
		// under locate_country as given.
		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		postParams[0]._t = 2100;
		postParams[0].param = new HashMap<>();
		postParams[0].param.put("locate_country", code);
		PostData thrdPost = new PostData();
		thrdPost.setContext(context);
		thrdPost.execute(postParams);
	} // updateUserCountryCode

	/**
	 * Sends aid under attachment_id with _t 710. There is no login check and no id check.
	 */
	public static void postAttachmentView(Context context, String aid) {
		PostData.PostParam[] postParams = new PostData.PostParam[1];
		postParams[0] = new PostData.PostParam();
		postParams[0].param = new HashMap<>();
		postParams[0].param.put("attachment_id", aid);

		PostData post = new PostData();
		post.setContext(context);
		postParams[0]._t = 710;
		post.execute(postParams);
	} // postAttachmentView
}
