/*
 * Robolectric tests of the resumable upload through the YouTube Data API client, pointed at a
 * video-service stub. Each test starts the stub and MainListActivity and writes a 1,000,000-byte
 * file of seeded random bytes. tearDown clears the static FNSet, TransferView and AllConfig state
 * the tests fill, so no test sees another test's items. YoutubeResumable.upload returns "S" plus
 * the video id on success and an EUVS_CODE_ string on failure. Progress appears as text on the
 * registered TransferView.
 */
package com.quanotra.mitube.fusionnext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.quanotra.mitube.MainListActivity;
import com.quanotra.mitube.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.VideoServiceStub;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	private VideoServiceStub stub;
	private MainListActivity activity;
	private File file;

	@Before
	public void setUp() throws Exception {
		stub = VideoServiceStub.start(0);
		activity = Robolectric.buildActivity(MainListActivity.class).setup().get();
		file = File.createTempFile("video", ".mp4");
		byte[] data = new byte[1000000];
		// Random(1) gives the same bytes every run; 1,000,000 bytes fill three full 262,144-byte
		// chunks plus a partial fourth.
		new Random(1).nextBytes(data);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	@After
	public void tearDown() {
		stub.stop();
		file.delete();
		FNSet.list_transferitem.clear();
		FNSet.name_upload = null;
		FNSet.flag_upload_youtube = false;
		TransferView.transferview.clear();
		AllConfig.DEVICE_FOLDER_PATHS.clear();
	}

	/**
	 * A null initializer sends the requests without credentials; the root url points every call of
	 * the client at the stub.
	 */
	private YouTube youtube(HttpRequestInitializer init) {
		return new YouTube.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(), init)
				.setRootUrl(stub.rootUrl()).setApplicationName("mitube-test").build();
	}

	/**
	 * Uploads the whole temp file with the length from file.length(); try-with-resources closes
	 * the stream even when upload throws.
	 */
	private String upload(YouTube yt) throws Exception {
		try (FileInputStream in = new FileInputStream(file)) {
			return YoutubeResumable.upload(yt, in, file.length(), null, file.getPath(), activity);
		}
	}

	/**
	 * Registers an item named upload.mp4 both as the current upload name and in
	 * FNSet.list_transferitem under that name; tearDown clears both.
	 */
	private FNSet.TransferItem register() {
		FNSet.TransferItem item = new FNSet.TransferItem();
		item.name = FNSet.name_upload = "upload.mp4";
		FNSet.list_transferitem.put(item.name, item);
		return item;
	}

	@Test
	public void uploadShowsProgressAndIsProcessed() throws Exception {
		TransferView view = new TransferView(activity);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
		// Idling after addView makes the view the first entry of TransferView.transferview, as the
		// next line checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(view, TransferView.transferview.get(0));
		FNSet.TransferItem item = register();
		List<String> texts = new ArrayList<String>();
		// Records every text the view shows, so the progress steps can be read back in order.
		view.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable s) {
				texts.add(s.toString());
			}
		});

		YouTube yt = youtube(null);
		String result = upload(yt);
		shadowOf(Looper.getMainLooper()).idle();
		// The result doubles as the failure message, so a failure code shows in the report.
		assertTrue(result, result.startsWith("S"));
		String id = result.substring(1);
		// the stand-in holds the video under that id, as it was sent
		Video v = yt.videos().list("snippet,status").setId(id).execute().getItems().get(0);
		assertEquals("unlisted", v.getStatus().getPrivacyStatus());
		assertEquals("MiVue-Video", v.getSnippet().getTitle());
		assertEquals("Uploaded from MiVue.", v.getSnippet().getDescription());
		assertEquals(Arrays.asList("mitube-android", "plmitube"), v.getSnippet().getTags());
		// 0, 10, one step per 256 KB chunk sent before the last, then 95
		assertEquals(Arrays.asList(0, 10, 30, 51, 72, 95), progress(texts));
		// True for the uploaded id, false for an id the stub does not hold.
		assertTrue(YoutubeResumable.checkIfProcessed(id, yt));
		assertFalse(YoutubeResumable.checkIfProcessed("nosuchid", yt));

		// With the flag set, showSelectableNotification clears it, and the view shows the item's
		// name, 100% and the video id.
		FNSet.flag_upload_youtube = true;
		YoutubeResumable.showSelectableNotification(id, activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(FNSet.flag_upload_youtube);
		assertEquals("upload.mp4 100% done " + id, view.getText().toString());
		// the video-id message goes out once per flag set
		YoutubeResumable.showSelectableNotification("other", activity);
		shadowOf(Looper.getMainLooper()).idle();
		// The second call, with the flag already false, leaves the first id on the item, which
		// ends in STATE_DONE.
		assertEquals(id, item.videoId);
		assertEquals(FNSet.STATE_DONE, item.state);
	}

	/**
	 * Pulls the number before "% " out of each recorded text; a text without one fails the test
	 * with that text as the message.
	 */
	private static List<Integer> progress(List<String> texts) {
		List<Integer> out = new ArrayList<Integer>();
		Pattern p = Pattern.compile(" (\\d+)% ");
		for (String t : texts) {
			Matcher m = p.matcher(t);
			assertTrue(t, m.find());
			out.add(Integer.parseInt(m.group(1)));
		}
		return out;
	}

	@Test
	public void refusalsGiveTheirCodes() throws Exception {
		// an upload item without a shown view: progress goes nowhere
		register();
		// refuseWith makes the stub answer with that status: 401 maps to the account-unlink code
		// and 500 to the catch-all failure code.
		stub.refuseWith(401);
		assertEquals("EUVS_CODE_FAIL_ACCOUNT_UNLINK", upload(youtube(null)));
		stub.refuseWith(500);
		assertEquals("EUVS_CODE_FAIL_OTHERS", upload(youtube(null)));
	}

	@Test
	public void recoverableAuthFailureAsksForAuth() throws Exception {
		Intent recover = new Intent("RECOVER_GOOGLE_AUTH");
		// The initializer throws on every request, so upload must turn that exception into the
		// request-authentication code and send exactly one broadcast.
		YouTube yt = youtube(request -> {
			throw new UserRecoverableAuthIOException(new UserRecoverableAuthException("consent", recover));
		});
		assertEquals("EUVS_CODE_REQUEST_AUTHENTICATION", upload(yt));
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("BC_REQUEST_GOOGLE_AUTH", sent.get(0).getAction());
		// The broadcast carries the very intent held by the exception, identified here by its
		// action.
		Intent carried = sent.get(0).getParcelableExtra("BC_REQUEST_GOOGLE_AUTH_PARAM");
		assertEquals("RECOVER_GOOGLE_AUTH", carried.getAction());
	}

	@Test
	public void configGivesDeviceNameAndFolders() {
		assertEquals(activity.getString(R.string.string_device_name), AllConfig.DEVICE_NAME_DEFAULT);
		// With no folder paths filled in, every type gives null.
		assertNull(AllConfig.getDeviceFolderPath(AllConfig.DeviceFolderType.VIDEO));
		// Filling the first two default paths makes EVENT resolve to its default folder.
		AllConfig.DEVICE_FOLDER_PATHS.addAll(Arrays.asList(AllConfig.DEFAULT_DEVICE_FOLDER_PATHS).subList(0, 2));
		assertEquals("/tmp/fuse_d/Event", AllConfig.getDeviceFolderPath(AllConfig.DeviceFolderType.EVENT));
		// a type past the paths filled so far
		assertNull(AllConfig.getDeviceFolderPath(AllConfig.DeviceFolderType.PARKING));
	}
}
