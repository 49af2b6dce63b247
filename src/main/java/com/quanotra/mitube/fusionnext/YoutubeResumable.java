/*
 * Uploads a video stream to YouTube as an unlisted, resumable upload and reports progress to the
 * app's transfer list. upload builds the metadata and wraps the stream with its known length. It
 * sends the media in 256 KiB chunks, and a listener maps uploader states to percentages. Once
 * upload succeeds, showSelectableNotification posts the final state to FNSet's handler, and
 * checkIfProcessed can poll the server's processing status. bcUploadStatus does the status
 * reporting: it updates the FNSet.list_transferitem entry under name_upload and asks the first
 * TransferView to refresh. A recoverable auth failure becomes a broadcast that carries the
 * recovery intent.
 */
package com.quanotra.mitube.fusionnext;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;
import com.quanotra.mitube.R;
import com.quanotra.mitube.interfaces.media.util.BcParamName;
import com.quanotra.mitube.interfaces.media.util.Upload;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class YoutubeResumable {
    private static final String TAG = "UploadingActivity";
    /**
     * Compared with the processing status in checkIfProcessed.
     */
    private static final String SUCCEEDED = "succeeded"; //YouTube Const

    private static String VIDEO_FILE_FORMAT = "video/*";
    public static final String[] DEFAULT_KEYWORDS = new String[] {
            "MultiSquash", "Game"
    };

    // Actual upload
    public static String upload(final YouTube youtube, final InputStream fileInputStream,
                         final long fileSize, Uri mFileUri, final String path, final Context context) {
        // Returns "S" followed by the video id on success, or an EUVS_ code on failure. A
        // user-recoverable auth failure broadcasts an auth request and returns
        // EUVS_CODE_REQUEST_AUTHENTICATION.
        String videoId = null;
        try {
            // Add extra information to the video before uploading.
            Video videoObjectDefiningMetadata = new Video();

            // Upload the video as unlisted.
            VideoStatus status = new VideoStatus();
            // Unlisted videos are playable by link but are not listed publicly.
            status.setPrivacyStatus("unlisted");
            videoObjectDefiningMetadata.setStatus(status);

            // Most of the video's metadata is set on the VideoSnippet object.
            VideoSnippet snippet = new VideoSnippet();

            snippet.setTitle("MiVue-Video");
            snippet.setDescription("Uploaded from MiVue.");
            // Tags
            snippet.setTags(Arrays.asList(new String[] {
                    "mitube-android",
                    Upload.generateKeywordFromPlaylistId("PL_MITUBE")
            }));

            videoObjectDefiningMetadata.setSnippet(snippet);

            // Set the video file to upload
            InputStreamContent mediaContent = new InputStreamContent(
                    VIDEO_FILE_FORMAT, new BufferedInputStream(fileInputStream));
            // The uploader needs the total length to compute getProgress as bytes sent divided by
            // size.
            mediaContent.setLength(fileSize);

            // The part list says which resource parts the request writes and the response returns.
            YouTube.Videos.Insert videoInsert = youtube.videos()
                    .insert("snippet,statistics,status", videoObjectDefiningMetadata, mediaContent);

            // Callback function
            MediaHttpUploader uploader = videoInsert.getMediaHttpUploader();
            // The client library requires resumable chunk sizes to be multiples of 256 KiB, so
            // this is the smallest allowed.
            uploader.setChunkSize(1024 * 256); // 256k
            // The resumable protocol opens with an initiation request and then sends chunks, which
            // is what produces the INITIATION_* states below.
            uploader.setDirectUploadEnabled(false); // resumable upload

            MediaHttpUploaderProgressListener progressListener = new MediaHttpUploaderProgressListener() {
                @Override
                public void progressChanged(MediaHttpUploader uploader) throws IOException {
                    BcParamName.StatusParam param = new BcParamName.StatusParam();

                    // Percentages run 0 at start, 10 after initiation, 10 to 90 while sending, and
                    // 95 when the media is sent. 100 is reported only by
                    // showSelectableNotification. For example, progress 0.5 gives 10 + 40 = 50.
                    switch (uploader.getUploadState()) {
                        case INITIATION_STARTED:
                            param.set(BcParamName.UVS_CODE_ONGOING, 0, "", "");
                            bcUploadStatus(context, param, R.string.post_video_init_start);
                            break;
                        case INITIATION_COMPLETE:
                            param.set(BcParamName.UVS_CODE_ONGOING, 10, "", "");
                            bcUploadStatus(context, param, R.string.post_video_init_completed);
                            break;
                        case MEDIA_IN_PROGRESS:
                            double progress = uploader.getProgress();
                            int progressPercentage = 10 + (int) (80 * progress);
                            param.set(BcParamName.UVS_CODE_ONGOING, progressPercentage, "", "");
                            bcUploadStatus(context, param, R.string.post_video_in_progress);
                            break;
                        case MEDIA_COMPLETE:
                            param.set(BcParamName.UVS_CODE_ONGOING, 95, "", "");
                            bcUploadStatus(context, param, R.string.post_video_in_progress);
                            break;
                        case NOT_STARTED:
                            Log.d(getClass().getSimpleName(), "Upload not started");
                            break;
                        default:
                            // An unknown state is swallowed, and no status is reported.
                            try {
                                throw new Exception("Error: unknown upload progress state.");
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
            };
            uploader.setProgressListener(progressListener);

            // Blocks until the last chunk is accepted, firing the listener along the way. On
            // Android this network call must not run on the main thread.
            Video returnedVideo = videoInsert.execute();
            Log.d(TAG, "Video upload completed");

            videoId = returnedVideo.getId();
            Log.d(TAG, String.format("videoId = [%s]", videoId));
        } catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
            Log.e(TAG, "GooglePlayServicesAvailabilityIOException", availabilityException);
            return "E" + BcParamName.UVS_CODE_FAIL_OTHERS;
        } catch (UserRecoverableAuthIOException userRecoverableException) {
            Log.i(TAG,
                    String.format(
                            "UserRecoverableAuthIOException: %s",
                            userRecoverableException.getMessage()));
            requestAuth(context, userRecoverableException);
            return "E" + BcParamName.UVS_CODE_REQUEST_AUTHENTICATION;
        } catch (GoogleJsonResponseException e) {
            Log.e(TAG, "GoogleJsonResponseException", e);
            int errorCode = e.getStatusCode();
            // 401 or 403 map to the account-unlink code and any other status to the generic
            // failure; for example, 403 gives "E" plus UVS_CODE_FAIL_ACCOUNT_UNLINK.
            return (errorCode == 401 || errorCode == 403) ? "E" + BcParamName.UVS_CODE_FAIL_ACCOUNT_UNLINK : "E" + BcParamName.UVS_CODE_FAIL_OTHERS;
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
            return "E" + BcParamName.UVS_CODE_FAIL_OTHERS;
        }
        return "S" + videoId;
    }

    /**
     * Resolves the string resource, then delegates to the String overload.
     */
    private static void bcUploadStatus(Context context, BcParamName.StatusParam param, int msgId) {
        String msg = context.getString(msgId);
        bcUploadStatus(context, param, msg);
    }

    public static void bcUploadStatus(Context context, BcParamName.StatusParam param, String msg) {
        // Only the progress of the upload item is updated here. When no item exists under
        // name_upload, nothing happens. When the first TransferView exists, handler message 5
        // tells it which item to redraw.
        if (FNSet.list_transferitem.get(FNSet.name_upload) != null) {
            FNSet.list_transferitem.get(FNSet.name_upload).progress = param.progress;
            if (TransferView.transferview.get(0) != null) {
                Bundle bd = new Bundle();
                bd.putString("name", FNSet.list_transferitem.get(FNSet.name_upload).name);
                TransferView.transferview.get(0).sendHandlerMessage(5, bd);
            }
        }
    }

    public static void requestAuth(Context context, UserRecoverableAuthIOException userRecoverableException) {
        Intent authIntent = userRecoverableException.getIntent();
        // Broadcast the authentication intent
        Intent runReqAuthIntent = new Intent("BC_REQUEST_GOOGLE_AUTH");
        runReqAuthIntent.putExtra("BC_REQUEST_GOOGLE_AUTH_PARAM", authIntent);
        context.sendBroadcast(runReqAuthIntent);
    }

    public static void showSelectableNotification(String videoId, Context context) {
        Log.d(TAG, String.format("Posting selectable notification for video ID [%s]", videoId));
        String thumbnailUrl = "https://i1.ytimg.com/vi/[VIDEO_ID]/mqdefault.jpg";
        thumbnailUrl = thumbnailUrl.replace("[VIDEO_ID]", videoId);

        BcParamName.StatusParam param = new BcParamName.StatusParam();
        // The thumbnail URL comes from inserting the id into a fixed pattern. It is reported with
        // the success code at 100 percent.
        param.set(BcParamName.UVS_CODE_SUCCESSFUL, 100, videoId, thumbnailUrl);
        bcUploadStatus(context, param, R.string.upload_media_successful);
        // One-shot: the flag is cleared before message 6 is sent, so the id is sent once per time
        // the flag is set.
        if (FNSet.flag_upload_youtube) {
            FNSet.flag_upload_youtube = false;
            FNSet.sendHandlerMessage(6, videoId);
        }
        FNSet.sendHandlerMessage(3, FNSet.name_upload, FNSet.STATE_DONE);
        Log.d(TAG, String.format("Selectable notification for video ID [%s] posted", videoId));
    }

    /**
     * Requests only the processingDetails part for one id. Returns true only when exactly one
     * video comes back and its status equals SUCCEEDED; returns false on no match, several
     * matches, an IOException or any other status.
     */
    public static boolean checkIfProcessed(String videoId, YouTube youtube) {
        try {
            YouTube.Videos.List listMetadata = youtube.videos().list("processingDetails");
            listMetadata.setId(videoId);

            // Call the API.
            VideoListResponse response = listMetadata.execute();
            List<Video> videoItems = response.getItems();
            if (videoItems.size() != 1) {
                Log.e(TAG, String.format("Can't find video with ID [%s]",
                        videoId));
                return false;
            }
            Video v = videoItems.get(0);
            String status = v.getProcessingDetails().getProcessingStatus();
            Log.e(TAG, String.format("Processing status of [%s] is [%s]",
                    videoId, status));
            return status.equals(SUCCEEDED);
        } catch (IOException e) {
            Log.e(TAG, "Error fetching video metadata", e);
        }
        return false;
    }
}
