package nl.zendavia.bizztravel;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import nl.zendavia.bizztravel.helper.C2DMReceiver;
import nl.zendavia.bizztravel.helper.Preferences;
import nl.zendavia.bizztravel.xmlhandler.XMLResponseHandler;

public class BizzTravelActivity extends FooterBarActivity
{

	private Activity	context;
	private int			errorCode	= -1;
	/**
	 * Retries left for a failed webservice call. It is reset to 3 after a token success or after
	 * registration gives up.
	 */
	private int			connAttempt	= 3;
	/**
	 * Set once a UDID is stored; the splash thread will not move on before this. Volatile, as the
	 * UI thread sets it and the splash thread reads it.
	 */
	private volatile boolean	ready		= false;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);
		super.onCreate(savedInstanceState);
		context = this;

		// Checking if UDID is saved
		final String udid = Preferences.getUDID(this);

		if (udid == null)
		{
			// No UDID in preferences, requesting one
			if (isOnline())
				new FavoritesParser().execute("register");
			else
				errorDialog(0, null, true);
		}
		else
			ready = true;

		if (Preferences.getToken(this).equals(""))
		{
			// No token in preferences, requesting one
			if (isOnline())
				C2DMReceiver.register(getApplicationContext());
			else
				errorDialog(0, null, true);
		}
		else
		{
			// Token still in preferences

			// Send token to server if token is not send yet
			final Boolean tokenSent = Preferences.getTokenSent(this);
			if (!tokenSent)
				new FavoritesParser().execute("updatetoken");
		}

		// Thread to handle splash screen
		final Thread splashThread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					int waited = 0;

					// Wait at least 3 seconds and until the UDID is available, or until the
					// activity finishes (the error dialog's OK after registration failed)
					while (!isFinishing() && (waited < 3000 || !ready))
					{
						sleep(100);
						waited += 100;
					}
				}
				catch (final InterruptedException e)
				{

				}
				finally
				{
					// An interrupted wait also ends up here. Navigation is skipped if the activity
					// is already finishing.
					if (!isFinishing())
					{
						finish();

						final Intent i = new Intent();
						i.setClassName("nl.zendavia.bizztravel", "nl.zendavia.bizztravel.FavoritesActivity");
						i.putExtra("fresh_start", true);
						startActivity(i);
					}
				}
			}
		};

		splashThread.start();
	}

	public class FavoritesParser extends AsyncTask<String, Void, Integer>
	{
		XMLResponseHandler	favoritesHandler	= new XMLResponseHandler();
		String				action;

		@Override
		protected Integer doInBackground(final String... params)
		{
			action = params[0];
			// Registering sends no UDID or token because neither exists yet.
			if (action.equals("register"))
				return favoWebserviceConnector(favoritesHandler, "register", "", "", "");
			else
				return favoWebserviceConnector(favoritesHandler, action, "", Preferences.getUDID(context), Preferences.getToken(context));
		}

		@Override
		protected void onPostExecute(final Integer result)
		{
			if (action.equals("register"))
			{
				// Result 0 means success. A failed registration is retried while attempts remain,
				// then the error code goes to the dialog.
				if (result == 0)
				{
					// UDID saved
					Preferences.setUDID(context, favoritesHandler.getId());
					ready = true;
				}
				else if (connAttempt > 0)
				{
					connAttempt--;
					new FavoritesParser().execute("register");
				}
				else
				{
					errorCode = result;
					connAttempt = 3;
					errorDialog(errorCode, null, true);
				}
			}
			else
			{
				// Other actions retry positive results while attempts remain; only 0 marks the
				// token as sent.
				if (result > 0 && connAttempt > 0)
				{
					connAttempt--;
					new FavoritesParser().execute(action);
				}
				if (result == 0)
				{
					Preferences.setTokenSent(context, true);
					connAttempt = 3;
				}
			}
		}
	}
}
