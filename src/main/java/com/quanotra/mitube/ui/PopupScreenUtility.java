/*
 * Shows the text in a short-duration toast on the given context.
 */
package com.quanotra.mitube.ui;

import android.content.Context;
import android.widget.Toast;

public class PopupScreenUtility {
	public static void showToastWithTextOnly(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
