/*
 * Runs the real launch path under Robolectric with native graphics, so the final screen can be
 * drawn into a real bitmap; two polling waits split the run into the splash's work and the next
 * screen's list load.
 */
package nl.zendavia.bizztravel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, not a test: starts the web-service stand-in, launches the activity that the
 * manifest names as MAIN/LAUNCHER, lets the splash register the device, then launches the screen
 * that the splash starts, prints its texts and writes a screenshot to target/start-screen.png.
 * Run it with: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandIn.startWebService();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass turns the manifest's class name into an Activity class and throws
		// ClassCastException if it names anything else.
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
		// still finds it.
		StandIn.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

		Intent next = shadowOf(splash).getNextStartedActivity();
		// The splash's own intent is reused, so the next screen gets whatever extras the splash
		// put in it.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Waiting on both visibility and a first row keeps the printout and screenshot from
		// catching a hidden or empty list.
		StandIn.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);

		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		printTexts(root);
		// createBitmap throws on a zero width or height, so this relies on setup() having laid out
		// the decor view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");
	}

	/**
	 * Walks the tree depth-first in child order; a view that is not VISIBLE skips its whole
	 * subtree, and buttons print too, since Button extends TextView.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
