/*
 * A smoke test: the video-service stub starts with port 0, the StubServer rule runs the
 * web-service stub, and MainListActivity is built and set up. The activity's view tree is then
 * printed to standard output, and the video stub stops at the end.
 */
package com.quanotra.mitube;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.VideoServiceStub;

/**
 * The start: builds MainListActivity under Robolectric, with the web and video service stand-ins
 * running, and prints the views on its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Rule
	public StubServer stub = new StubServer();

	@Test
	public void start() throws Exception {
		VideoServiceStub video = VideoServiceStub.start(0);
		MainListActivity activity = Robolectric.buildActivity(MainListActivity.class).setup().get();
		print(activity.findViewById(android.R.id.content), "");
		video.stop();
	}

	/**
	 * Prints one line per view, indented two spaces per level. Each line holds the class name, the
	 * id's resource entry name when the id is positive, a TextView's text in quotes, and
	 * "(disabled)" for a disabled view.
	 */
	private static void print(View v, String indent) {
		String id = (v.getId() > 0) ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		String text = (v instanceof TextView) ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text + (v.isEnabled() ? "" : " (disabled)"));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
