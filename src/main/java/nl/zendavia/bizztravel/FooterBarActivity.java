package nl.zendavia.bizztravel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.math.BigInteger;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nl.zendavia.bizztravel.object.Photo;
import nl.zendavia.bizztravel.xmlhandler.XMLResponseHandler;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Base class of the screens: joins the title bar's home and settings buttons and holds what the
 * screens share: the connection check, the error dialog, the favorites web service and sharing a
 * photo. Call onCreate after setContentView and the custom title.
 */
public class FooterBarActivity extends Activity {

	private static final String USERNAME = "YOUR_USERNAME";
	private static final String PASSWORD = "YOUR_PASSWORD";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Screens without the title bar (the splash) have neither button.
		View homeButton = findViewById(R.id.TitleHomeButton);
		if (homeButton != null) {
			homeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), FavoritesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
		}
		View settingsButton = findViewById(R.id.TitleSettingsButton);
		if (settingsButton != null) {
			settingsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(v.getContext(), SettingsActivity.class));
				}
			});
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Shows the message for errorCode: 0 offline, 1 no server, 2 no data, 3 unreadable photo, 4
	 * too many favorites. Hides progressBar, and closes the screen on OK when finish is set.
	 */
	public void errorDialog(int errorCode, View progressBar, final boolean finish) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.bizztravel);
		builder.setMessage(getResources().getStringArray(R.array.errors)[errorCode]);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				if (finish) {
					finish();
				}
			}
		});
		if (!isFinishing()) {
			builder.create().show();
		}
	}

	/**
	 * Posts an action to the favorites service and parses the answer into handler.
	 * @return 0 if the handler is done, 1 with a connection error, 2 otherwise
	 */
	public int favoWebserviceConnector(XMLResponseHandler handler, String action, String dorpID, String udid, String token) {
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.getCredentialsProvider().setCredentials(serviceScope(this), new UsernamePasswordCredentials(USERNAME, PASSWORD));

			HttpPost httppost = new HttpPost(getResources().getString(R.string.base_url) + getResources().getString(R.string.favo_service));

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", action));
			nameValuePairs.add(new BasicNameValuePair("devicetype", "android"));
			nameValuePairs.add(new BasicNameValuePair("dorpID", dorpID));
			nameValuePairs.add(new BasicNameValuePair("UDID", udid));
			nameValuePairs.add(new BasicNameValuePair("token_registration", token));
			nameValuePairs.add(new BasicNameValuePair("signature", md5(nameValuePairs)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httppost.getParams().setParameter("http.protocol.expect-continue", false);
			HttpResponse response = httpclient.execute(httppost);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(response.getEntity().getContent()));
		} catch (IOException e) {
			e.printStackTrace();
			FlurryAgent.onError("no_server", e.getMessage(), e.getClass().getName());
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			FlurryAgent.onError("no_data", e.getMessage(), e.getClass().getName());
			return 2;
		}

		if (handler.isDone()) {
			return 0;
		}
		FlurryAgent.onError("no_data", "No data could be obtained from the connection", getClass().getName());
		return 2;
	}

	/**
	 * The web service's own host and port (from base_url): the only place its credentials are
	 * offered.
	 */
	public static AuthScope serviceScope(Context context) {
		Uri service = Uri.parse(context.getString(R.string.base_url));
		return new AuthScope(service.getHost(), service.getPort());
	}

	/**
	 * The request signature: the MD5 of the values in order, as 32 lower-case hex digits.
	 */
	public static String md5(List<NameValuePair> nameValuePairs) {
		StringBuilder values = new StringBuilder();
		for (NameValuePair pair : nameValuePairs) {
			if (pair.getValue() != null) {
				values.append(pair.getValue());
			}
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(values.toString().getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Answers the web service's authentication requests, and no other host's.
	 */
	public class MyAuthenticator extends Authenticator {
		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			if (!serviceScope(FooterBarActivity.this).getHost().equalsIgnoreCase(getRequestingHost())) {
				return null;
			}
			return new PasswordAuthentication(USERNAME, PASSWORD.toCharArray());
		}
	}

	/**
	 * Offers the photo's link and description to the apps that can share text.
	 */
	public void sharePhoto(Photo photo, String flurryEvent, Activity context) {
		FlurryAgent.logEvent(flurryEvent);

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, photo.getDescription());
		share.putExtra(Intent.EXTRA_TEXT, photo.getDescription() + " " + photo.getPhotoUrl());
		context.startActivity(Intent.createChooser(share, "Waarmee wilt u deze foto delen?"));
	}
}
