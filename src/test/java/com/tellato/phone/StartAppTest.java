/*
 * Finds the app's launcher activity in the manifest as a launcher would, starts it under
 * Robolectric, prints every visible non-empty text on its screen, and checks that it is the
 * connect screen.
 */
package com.tellato.phone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does: the MAIN/LAUNCHER activity of the manifest, and prints what
 * its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void startsTheLauncherActivity() throws Exception {
		// Limiting the intent to this package leaves only this app's activities; get(0) takes the
		// first match and throws if the manifest declares none.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(screen, main).setup().get();
		System.out.println("Started " + screen.getName() + ", showing:");
		print(activity.getWindow().getDecorView());
		assertEquals("com.tellato.phone.guide.ConnectActivity", screen.getName());
	}

	/**
	 * Walks the view tree depth first; a hidden view ends the walk for its whole subtree.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
