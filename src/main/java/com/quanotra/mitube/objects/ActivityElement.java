/*
 * Holds either a want or a share in one mutable record, on top of the common post fields inherited
 * from MiTubeObject, and converts between that form and the Want and Share types by copying fields
 * one by one. Copying assigns references, so nested Actor, MTLocation, Attachment, StatusToMe and
 * the reply list end up shared between the element and the Want or Share.
 */
package com.quanotra.mitube.objects;

import java.util.ArrayList;

public class ActivityElement extends MiTubeObject {
	public String _want_type;
	public String _followUrl;
	public String _occurredTime;
	public int _due_time;
	public int _followCount;
	// share exists only
	public String _url;
	public ShareType _share_type;
	// For interface use only!!
	public int _editCount;
	public int _replyCount;
	public ArrayList<Reply> _replyArrayList;

	/**
	 * Ends with an empty ShareType and an empty reply list, so both are non-null right after
	 * construction.
	 */
	public ActivityElement() {
		_want_type = "";
		_followUrl = "";
		_occurredTime = "";
		_due_time = 0;
		_followCount = 0;
		_url = "";
		_share_type = null;
		_editCount = 0;
		_replyCount = 0;
		_share_type = new ShareType("", "");
		_replyArrayList = new ArrayList<Reply>();
	}

	public Want getWant() {
		Want want = new Want();
		want._id = _id;
		want._type = _want_type;
		want._createdTime = _createdTime;
		want._occurredTime = _occurredTime;
		want._due_time = _due_time;
		want._followUrl = _followUrl;
		want._followCount = _followCount;
		want._content = _content;
		want._statusToMe = _statusToMe;
		want._actor = _actor;
		want._attachment = _attachment;
		want._address = _address;
		
		want._replyArrayList = _replyArrayList;
		want._replyCount = _replyCount;
		want._editCount = _editCount;

		return want;
	}

	/**
	 * Clears _url but keeps whatever _share_type held before; the reply list is taken by
	 * reference.
	 */
	public void fromWant(Want want) {
		_id = want._id;
		_want_type = want._type;
		_createdTime = want._createdTime;
		_occurredTime = want._occurredTime;
		_due_time = want._due_time;
		_followUrl = want._followUrl;
		_followCount = want._followCount;
		_content = want._content;
		_statusToMe = want._statusToMe;
		_actor = want._actor;
		_attachment = want._attachment;
		_address = want._address;
		
		_replyArrayList = want._replyArrayList;
		_replyCount = want._replyCount;
		_editCount = want._editCount;
		
		_url = "";
	}

	/**
	 * The reply list is not copied, so the new Share only gets the reply and edit counts.
	 */
	public Share getShare() {
		Share share = new Share();
		share._id = _id;
		share._createdTime = _createdTime;
		share._content = _content;
		share._statusToMe = _statusToMe;
		share._actor = _actor;
		share._attachment = _attachment;
		share._address = _address;
		share._type = _share_type;
		share._url = _url;
		
		share._replyCount = _replyCount;
		share._editCount = _editCount;

		return share;
	}

	public void fromShare(Share share) {
		_id = share._id;
		_createdTime = share._createdTime;
		_content = share._content;
		_statusToMe = share._statusToMe;
		_actor = share._actor;
		_attachment = share._attachment;
		_address = share._address;
		_share_type = share._type;
		_url = share._url;
		
		_replyCount = share._replyCount;
		_editCount = share._editCount;
		
		_want_type = "";
		_occurredTime = "";
		_due_time = 0;
		_followCount = 0;
		_followUrl = "";
		
		// After this the reply list is null, so code that reads _replyArrayList once a share was
		// loaded must check for null.
		_replyArrayList = null;
	}
}
