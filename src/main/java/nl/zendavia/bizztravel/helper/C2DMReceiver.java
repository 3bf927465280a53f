package nl.zendavia.bizztravel.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nl.zendavia.bizztravel.FavoritesActivity;
import nl.zendavia.bizztravel.FooterBarActivity;
import nl.zendavia.bizztravel.R;
import nl.zendavia.bizztravel.xmlhandler.XMLResponseHandler;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Handles C2DM broadcasts: a registration result stores the token and reports it to the server,
 * and a received message posts a notification that opens the favorites list.
 */
public class C2DMReceiver extends BroadcastReceiver {
	static final String C2DM_SENDER = "push@sender.example";
	/**
	 * Wait in milliseconds before the next registration retry. It doubles after each
	 * SERVICE_NOT_AVAILABLE retry on this object, so waits go 1000, 2000, 4000.
	 */
	private long delay = 1000;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		// we need to know what kind of action we received in our receiver
		String action = intent.getAction();
		// when registered using the register() method, the result is broadcasted over this action
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			// READ TOKEN
			// check for the token code in the intent
			String token = intent.getStringExtra("registration_id");
			// check for error codes
			String error = intent.getStringExtra("error");
			// when we get an error, try again later
			if (error!=null) {
				if (error.equals("SERVICE_NOT_AVAILABLE")) {
					// TODO we need to let errors break the register/inform cycle!
					System.out.println(error);
					try {
						// Sleeps on the thread running onReceive, so the broadcast is not finished
						// until the wait and re-registration are done.
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					register(context);
					// Doubled after the retry, so the wait just used was 1000 ms and the next one
					// will be 2000 ms.
					delay = delay * 2;
				} else {
					System.out.println(error);
				}
			} // when all goes right, continue with the token code
			else {
				// Stored before informServer runs, because informServer reads the token back from
				// Preferences and does not take it as a parameter.
				Preferences.setToken(context, token);
				// SEND TOKEN TO SERVER, off the main thread that runs onReceive
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						XMLResponseHandler favoritesHandler = new XMLResponseHandler();
						// One call plus at most three retries, so at most four requests. Both error codes
						// (1 and 2) are retried, and the same handler is reused on each attempt.
						int result = informServer(context, favoritesHandler);
						int attempt = 3;
						while (result > 0 && attempt > 0) {
							result = informServer(context, favoritesHandler);
							attempt --;
						}
						// token_sent is only written on success. After four failures it keeps whatever
						// value it had before.
						if (result == 0) {
							Preferences.setTokenSent(context, true);
						}
						return null;
					}
				}.execute();
			}
		}
		else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			// Message received
			Bundle extras = intent.getExtras();
			// get content from intent
			String alert = extras.getString("alert");
			String badge = extras.getString("badge");
			String data = extras.getString("d");
			// Spaces are removed so that "1, 2" splits into "1" and "2".
			data = data.replace(" ", ""); // REMOVING SPACES
			String[] payload = data.split(",");
			
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Intent favIntent = new Intent(context, FavoritesActivity.class);
			favIntent.putExtra("payload", payload);
			favIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// Request code 0 with FLAG_UPDATE_CURRENT means a later message overwrites the extras
			// of the existing pending intent. Tapping then opens the newest payload.
			PendingIntent startFavoriteList = PendingIntent.getActivity(context, 0, favIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// strings in notification
			String favVillageText = "";
			// Only exactly "1" picks the singular text. Any other badge value gets the plural.
			if(badge.equals("1"))
				favVillageText = context.getString(R.string.favorite_village);
			else
				favVillageText = context.getString(R.string.favorite_villages);
			
			Notification notification = new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.sneeuwhoogte_icon)
            .setContentTitle(alert)
            .setContentText(context.getString(R.string.snowfall_in)+" "+badge+" "+favVillageText)
            .setContentIntent(startFavoriteList)
            .setWhen(System.currentTimeMillis())
            .build();
			
			// The notification disappears once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The fixed id 0 makes each new message replace the previous notification instead of
			// adding another one.
			nm.notify(0, notification);
		}
	}
	
	/**
	 * Registers the device with the C2DM service
	 */
	public static void register(Context context) {
		// CREATE INTENT
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		// set package so that the server knows which app is registering
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		// set sender (the one who will send the notifications
		registrationIntent.putExtra("sender", C2DM_SENDER);
		// start registration process
		context.startService(registrationIntent);
	}
	
	/**
	 * Sends the registration token to the server.
	 * @return 0 if success, 1 with connection error, 2 if data processing failed
	 */
	private int informServer(Context context, XMLResponseHandler favoritesHandler) {
		int resultRequest = 0;
		
		try {
            DefaultHttpClient httpclient = new DefaultHttpClient();

            String basicAuthPass = "YOUR_PASSWORD";
            String basicAuthUser = "YOUR_USERNAME";
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(basicAuthUser, basicAuthPass); 
            httpclient.getCredentialsProvider().setCredentials(FooterBarActivity.serviceScope(context), creds);
            
            String base_url = context.getResources().getString(R.string.base_url);
            String favo_url = context.getResources().getString(R.string.favo_service);
            String url = base_url + favo_url;
            
            HttpPost httppost = new HttpPost(url);
            
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "updatetoken")); // ACTION
            nameValuePairs.add(new BasicNameValuePair("devicetype", "android")); // DEVICETYPE
            nameValuePairs.add(new BasicNameValuePair("dorpID", "")); // DORPID
            nameValuePairs.add(new BasicNameValuePair("UDID", Preferences.getUDID(context))); // UDID
            String token = Preferences.getToken(context);
            nameValuePairs.add(new BasicNameValuePair("token_registration", token)); // TOKEN
            // The signature is computed from the five pairs already in the list, so it has to be
            // added last.
            nameValuePairs.add(new BasicNameValuePair("signature", FooterBarActivity.md5(nameValuePairs))); // SIGNATURE
            
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Sends the body right away instead of first waiting for a 100 Continue reply.
            httppost.getParams().setParameter("http.protocol.expect-continue", false);
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            
            // Kijk bij de source hoe je XMLReader moet instantiëren.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            // do not resolve external entities in the server response
            try {
            	// Parsers that lack these features throw. The exception is ignored and parsing
            	// goes on with the parser defaults.
            	spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            	spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
            	// parser does not support these features
            }
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Hier geef je aan dat de reader gebruik moet maken van jouw
            // DefaultHandler, en niet van de standaard afhandeling!
            xr.setContentHandler(favoritesHandler);
            // Parse het XML-bestand.
            xr.parse(new InputSource(response.getEntity().getContent()));
        } catch (IOException e) {
        	// This IOException catch must stay before the general Exception catch. That order
        	// keeps connection failures at 1 and every other failure at 2.
        	e.printStackTrace();
        	FlurryAgent.onError("no_server", e.getMessage(), e.getClass().getName());
        	return 1;
        } catch (Exception e) {
        	e.printStackTrace();
        	FlurryAgent.onError("no_data", e.getMessage(), e.getClass().getName());
        	return 2;
        }
		// check whether the response was processed completely
        if (favoritesHandler.isDone()) {
        	resultRequest = 0;
        } else {
        	// an error didn't occur, but no data is a bad thing.
        	FlurryAgent.onError("no_data", "No data could be obtained from the connection", this.getClass().getName());
        	// Parsing finished but the handler is not done. This counts as a data failure, so the
        	// caller retries.
        	resultRequest = 2;
        }
        
        return resultRequest;
	}
}
