package com.quanotra.mitube.interfaces.media.util;

public class BcParamName {
	// broadcast receiver define
	// parameter name - progress (int)
	public static final String UPLOAD_VIDEO_PROGRESS = "UPLOAD_VIDEO_PROGRESS";
	// parameter name - statusCode (String)
	public static final String UPLOAD_VIDEO_STATUS_CODE = "UPLOAD_VIDEO_STATUS_CODE";
	// parameter name - data (Bundle). UPLOAD_VIDEO_ID
	public static final String UPLOAD_VIDEO_EXTRA = "UPLOAD_VIDEO_EXTRA";
	// parameter name - video id (String). UPLOAD_VIDEO_ID
	public static final String UPLOAD_VIDEO_ID = "UPLOAD_VIDEO_ID";
	// parameter name - thumbnail (Bitmap). UPLOAD_VIDEO_THUMBNAIL
	public static final String UPLOAD_VIDEO_THUMBNAIL = "UPLOAD_VIDEO_THUMBNAIL";
	// status code: other statuses except follows
	public static final String UVS_CODE_UNKNOWN = "UVS_CODE_UNKNOWN";
	// status code: ongoing (progress should be larger than 0)
	public static final String UVS_CODE_ONGOING = "UVS_CODE_ONGOING";
	// status code: success
	public static final String UVS_CODE_SUCCESSFUL = "UVS_CODE_SUCCESSFUL";
	// status code: others
	public static final String UVS_CODE_FAIL_OTHERS = "UVS_CODE_FAIL_OTHERS";
	// status code: fail & unlink account
	public static final String UVS_CODE_FAIL_ACCOUNT_UNLINK = "UVS_CODE_FAIL_ACCOUNT_UNLINK";
	// status code: fail & request authentication
	public static final String UVS_CODE_REQUEST_AUTHENTICATION = "UVS_CODE_REQUEST_AUTHENTICATION";

	/**
	 * Holds one upload status. The fields mirror the broadcast parameters above. The default state
	 * is UVS_CODE_UNKNOWN with zero progress and empty strings.
	 */
	public static class StatusParam {
		public String statusCode;
		public int progress;
		public String videoId;
		public String thumbnail;
		public StatusParam(){
			statusCode = UVS_CODE_UNKNOWN;
			progress = 0;
			videoId = "";
			thumbnail = "";
		}
		public StatusParam(String sc,int pro, String id, String thumb){
			statusCode = sc;
			progress = pro;
			videoId = id;
			thumbnail = thumb;
		}
		/**
		 * Overwrites all four fields at once, so one holder can be reused for each status update.
		 */
		public void set(String sc,int pro, String id, String thumb){
			statusCode = sc;
			progress = pro;
			videoId = id;
			thumbnail = thumb;
		}
	}
}
