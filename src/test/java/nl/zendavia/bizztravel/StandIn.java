package nl.zendavia.bizztravel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.util.function.BooleanSupplier;

import nl.zendavia.bizztravel.helper.Preferences;
import nl.zendavia.bizztravel.xmlhandler.XMLResponseHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: starts the web-service stand-in (stubs/webservice) once per JVM at the port that
 * base_url names, waits for the app's background tasks, and registers a device at the service.
 */
public final class StandIn {

	public static void startWebService() throws Exception {
		int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
		if (listening(port))
			return;
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		final Process server = new ProcessBuilder(java, "stubs/webservice/WebService.java", String.valueOf(port))
				.redirectErrorStream(true).redirectOutput(new File("target/webservice.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 600 && !listening(port); i++)
			Thread.sleep(100);
		assertTrue("web-service stand-in did not start, see target/webservice.log", listening(port));
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket("localhost", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper until the condition holds, while background tasks run for real. */
	public static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/** Starts a screen and waits until its list has loaded. */
	public static <T extends Activity> T loaded(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		StandIn.waitUntil(() -> list.getVisibility() == View.VISIBLE);
		return activity;
	}

	public static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Clicks a list row as a tap does, also a row that is scrolled out of view. */
	public static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** Registers a new device through the app's own connector and stores its UDID. */
	public static String register(FooterBarActivity activity) {
		XMLResponseHandler handler = new XMLResponseHandler();
		assertTrue(activity.favoWebserviceConnector(handler, "register", "", "", "") == 0);
		Preferences.setUDID(activity, handler.getId());
		return handler.getId();
	}

	/** Sends an action for this device's favorites through the app's own connector. */
	public static int favorite(FooterBarActivity activity, String action, int placeID) {
		return activity.favoWebserviceConnector(new XMLResponseHandler(), action, String.valueOf(placeID), Preferences.getUDID(activity), "");
	}
}
