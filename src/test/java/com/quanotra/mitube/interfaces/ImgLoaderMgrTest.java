/*
 * Checks how the image loader follows the list screen's lifecycle: where its disk cache goes for
 * each storage setting, that destroying an older list screen keeps the loader a newer one still
 * uses, and that an empty URI shows the placeholder. Building a MainListActivity with Robolectric
 * sets the loader up, and destroying the last one is expected to shut it down again.
 */
package com.quanotra.mitube.interfaces;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.mitube.MainListActivity;
import com.quanotra.mitube.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImgLoaderMgrTest {
	private Application app = RuntimeEnvironment.getApplication();

	// Starts the app with the external-cache setting, loads an image file and gives its cache file
	private File loadWithSetting(boolean external) throws Exception {
		// The loader is a process-wide singleton, so one left over from an earlier call is
		// dismissed first and the setup below starts it again under the new setting.
		if (ImageLoader.getInstance().isInited()) ImgLoaderMgr.dismissLoader();
		// commit() writes synchronously, so the preference is stored before the activity is built.
		app.getSharedPreferences("mitube", Context.MODE_PRIVATE).edit().putBoolean("use_external_sd_cache", external).commit();
		ActivityController<MainListActivity> c = Robolectric.buildActivity(MainListActivity.class).setup();
		File image = File.createTempFile("photo", ".png");
		FileOutputStream out = new FileOutputStream(image);
		// A real 8x8 PNG is written so that loadImageSync has something to decode and the disk
		// cache gets an entry for this file URI.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String uri = "file://" + image.getPath();
		assertNotNull(ImageLoader.getInstance().loadImageSync(uri));
		File cached = ImageLoader.getInstance().getDiskCache().get(uri);
		c.destroy();
		// Destroying the only list screen must leave the loader shut down, which is also what lets
		// the next call start it afresh.
		assertFalse(ImageLoader.getInstance().isInited());
		return cached;
	}

	@Test
	public void diskCacheFollowsTheSetting() throws Exception {
		assertEquals(app.getCacheDir(), loadWithSetting(false).getParentFile());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File external = loadWithSetting(true);
		// With storage mounted and the setting on, the cache file must sit in mivue_cache on
		// external storage and really exist there.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "mivue_cache"), external.getParentFile());
		assertTrue(external.exists());
		// without mounted storage the app cache is used
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(app.getCacheDir(), loadWithSetting(true).getParentFile());
	}

	@Test
	public void aNewerListScreenKeepsTheLoader() {
		ActivityController<MainListActivity> first = Robolectric.buildActivity(MainListActivity.class).setup();
		// a push notification's intent opens a second list screen before the first is destroyed
		Intent open = new Intent(app, MainListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("INTENT_TAG_LAUNCH_NEW_NOTIFICATION_PAGE", true);
		ActivityController<MainListActivity> second = Robolectric.buildActivity(MainListActivity.class, open).setup();
		// The older screen's destroy must not shut the loader the newer screen still uses; only
		// the last destroy does.
		first.destroy();
		assertTrue(ImageLoader.getInstance().isInited());
		second.destroy();
		assertFalse(ImageLoader.getInstance().isInited());
	}

	@Test
	public void emptyUriShowsThePlaceholder() {
		MainListActivity a = Robolectric.buildActivity(MainListActivity.class).setup().get();
		ImageView view = new ImageView(a);
		// An empty string rather than null; the placeholder must be set right away, with no load
		// to wait for.
		Public.getImageLoader(a).displayImage("", view);
		assertEquals(R.drawable.default_image_background, shadowOf(view.getDrawable()).getCreatedFromResId());
	}
}
