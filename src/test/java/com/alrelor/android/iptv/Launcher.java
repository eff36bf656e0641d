package com.alrelor.android.iptv;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tvserver.TvServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: starts the TV server stand-in with the example data, then the launcher
 * activity under Robolectric, and prints what its screen and dialogs show. Not a test (its name
 * keeps it out of `mvn test`); the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		// The "data" system property picks the data folder, defaulting to the example data.
		TvServer.start(System.getProperty("data", "stubs/data"));
		IptvActivity activity = Robolectric.buildActivity(IptvActivity.class).setup().get();
		Dialog dialog = null;
		// Waits up to about 10 s for a dialog; the screen is printed even if none appears.
		for (int i = 0; i < 100 && dialog == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowDialog.getLatestDialog();
			Thread.sleep(100);
		}
		System.out.println("== IptvActivity screen");
		print(activity.getWindow().getDecorView());
		if (dialog != null) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
	}

	/**
	 * Prints the text of visible views depth-first; a hidden group is skipped with all its
	 * children.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
