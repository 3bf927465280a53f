/*
 * Shows the problem-report web page for one village inside a WebView, with a progress bar that is
 * hidden once the page finishes. The WebViewClient supplies login credentials only to the page's
 * own host and turns load or SSL errors into an analytics event plus the shared error dialog. When
 * the device is offline no page is loaded at all and the error dialog is shown instead.
 */
package nl.zendavia.bizztravel;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class ProblemReportActivity extends FooterBarActivity {

	private WebView webview;
	private ProgressBar progressBar;

	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, since a window feature can't be requested once content
		// has been added.
		boolean customTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.problem_report);
		
		if (customTitle) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_title);
		}
		
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		final String villageName = extras.getString("villageName");

		TextView titleText = (TextView) findViewById(R.id.TitleText);
		titleText.setText(R.string.report_problem);
		
		// Log in Flurry
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Dorpnaam", villageName);
		FlurryAgent.logEvent("Scherm Favorieten / Dorp / Probleem melden", parameters);
		
		// Final because the WebViewClient below reads it to compare the requesting host with the
		// page's host.
		final String problemUrl = getResources().getString(R.string.problem_Link);

		// Link the webview in the layout to the problem website
		webview = (WebView) findViewById(R.id.webview);
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.setBackgroundResource(R.drawable.background);
		// Overview mode with a wide viewport makes the page start zoomed out to its full width,
		// and with zoom turned off it stays fitted to the screen.
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setNeedInitialFocus(false);
		webview.getSettings().setSupportZoom(false);

		webview.setWebViewClient(new WebViewClient() {
			@Override
		    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		        // Only the problem page's own host gets these credentials; other hosts are refused.
		        if (host.equals(Uri.parse(problemUrl).getHost()))
		        	handler.proceed("YOUR_USERNAME", "YOUR_PASSWORD");
		        else
		        	super.onReceivedHttpAuthRequest(view, handler, host, realm);
		    }
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the progress bar that was made visible just before loadUrl.
				progressBar.setVisibility(View.GONE);
			}

			// Both network and SSL failures pass code 1 to errorDialog, the same code
			// PhotosActivity uses for I/O errors, while the offline branch below passes 0.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				FlurryAgent.onError("no_server", errorCode + ": " + description, this.getClass().getName());

				errorDialog(1, null, true);
			}
			
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				FlurryAgent.onError("no_server", error.toString(), this.getClass().getName());
				errorDialog(1, null, true);
			}
		});

		progressBar = (ProgressBar) this.findViewById(R.id.ProgressBar);

		// Show a progress bar while waiting for the website to load
		if (isOnline()) {
			progressBar.setVisibility(View.VISIBLE);
			// The village name is appended to the link URL-encoded, so problem_Link must end where
			// the name belongs.
			webview.loadUrl(problemUrl + Uri.encode(villageName));
		} else {
			errorDialog(0, progressBar, true);
		}
	}

};
