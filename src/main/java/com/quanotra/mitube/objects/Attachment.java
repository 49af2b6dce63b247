/*
 * Describes a post's photo or video attachment, filled from the nested attachment JSON object; the
 * constants give the known media kinds and MIME types.
 */
package com.quanotra.mitube.objects;

import com.quanotra.mitube.interfaces.json.MTJsonObject;

public class Attachment {
	protected static final String _JSON_TAG = "attachment";

	public static final String _A_T_PHOTO = "photo";
	public static final String _A_T_VIDEO = "video";
	public static final String _A_T_VIDEO_FB = "facebook";
	public static final String _A_T_VIDEO_YTB = "youtube";

	public static final String _A_T_PHOTO_JPEG = "image/jpeg";
	public static final String _A_T_PHOTO_PNG = "image/png";
	
	public String _media;   // _A_T_PHOTO, _A_T_VIDEO, _A_T_VIDEO_FB, _A_T_VIDEO_YTB
	public String _mType;   // MIME type: "image/jpeg" or "image/png"
	public String _id;
	public String _thumbUrl;
	public String _wholeUrl;
	public String _recordedTime;
	public int _totalViews;

	// type should be "photo" or "video"
	public Attachment(String type) {
		_media = type;
		_mType = "";
		_id = "";
		_thumbUrl = "";
		_wholeUrl = "";
		_recordedTime = "";
		_totalViews = 0;
	}

	/**
	 * Unlike the constructor, which keeps the passed type, this always resets the media kind to
	 * photo.
	 */
	public void clean() {
		_media = _A_T_PHOTO;
		_mType = "";
		_id = "";
		_thumbUrl = "";
		_wholeUrl = "";
		_recordedTime = "";
		_totalViews = 0;
	}

	/**
	 * Reads keys id, thumb_url, url, media, type, recorded and total_views; media is overwritten
	 * by what getStringDefault returns, so the photo default from clean does not survive a
	 * successful parse. Returns false with cleared fields when input is null or the tag is absent.
	 */
	public boolean getDataFromJSONObject(MTJsonObject cObject) {
		boolean ret = false;
		clean();
		if (cObject != null) {
			try {
				MTJsonObject attaObj;
				if (null != (attaObj = cObject.getJSONObject(_JSON_TAG))) {
					_id = attaObj.getStringDefault("id");
					_thumbUrl = attaObj.getStringDefault("thumb_url");
					_wholeUrl = attaObj.getStringDefault("url");
					_media = attaObj.getStringDefault("media");
					_mType = attaObj.getStringDefault("type");
					_recordedTime = attaObj.getStringDefault("recorded");
					_totalViews = attaObj.getIntDefault("total_views");
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

}
