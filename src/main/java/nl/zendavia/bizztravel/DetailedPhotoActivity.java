/*
 * Full-screen gallery that shows one image at a time from the URL and description lists passed in
 * the intent, starting at the given position. One WebView per URL is added to a ViewFlipper, but
 * each loads its image only when it becomes the displayed child, so opening the screen fetches
 * just one image. The next and previous buttons flip the view, reload the WebView now shown, and
 * update the caption and the "n / total" counter.
 */
package nl.zendavia.bizztravel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

public class DetailedPhotoActivity extends Activity
{

	private int				position;
	private ViewFlipper		viewFlipper;
	private Context			context;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detailed_photo_viewer);

		super.onCreate(savedInstanceState);
		context = this;

		final Bundle extras = getIntent().getExtras();

		final ArrayList<String> urls = extras.getStringArrayList("urls");
		final ArrayList<String> descriptions = extras.getStringArrayList("descriptions");
		// The position must be a valid index into both lists, and descriptions is read at the same
		// indexes as urls.
		position = extras.getInt("position");

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

		for (int i = 0; i < urls.size(); i++)
		{
			final WebView wv = new WebView(context);
			wv.setId(i);
			wv.setBackgroundColor(Color.TRANSPARENT);
			wv.getSettings().setLoadWithOverviewMode(true);
			wv.getSettings().setUseWideViewPort(true);
			wv.getSettings().setSupportZoom(true);
			wv.getSettings().setBuiltInZoomControls(true);
			viewFlipper.addView(wv);

			if (i == position)
				wv.loadData("<center><img src=\"" + urls.get(i) + "\" /></center>", "text/html", null);
		}

		viewFlipper.setDisplayedChild(position);

		final TextView selectedIndicator = (TextView) findViewById(R.id.selectedImage);
		final TextView imageDescription = (TextView) findViewById(R.id.imageDescription);

		// The counter is one-based, so position 0 of 5 images shows "1 / 5".
		selectedIndicator.setText((position + 1) + " / " + urls.size());
		imageDescription.setText(descriptions.get(position));

		final ImageView next = (ImageView) findViewById(R.id.nextImage);
		next.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				// ViewFlipper wraps around, so pressing next on the last image returns to child 0
				// and the counter reads "1 / n".
				viewFlipper.showNext();

				final int current = viewFlipper.getDisplayedChild();
				final WebView wv = (WebView) viewFlipper.getChildAt(current);
				// The page is reloaded on every visit, even when this WebView loaded it before.
				wv.loadData("<center><img src=\"" + urls.get(current) + "\" /></center>", "text/html", null);

				imageDescription.setText(descriptions.get(current));
				selectedIndicator.setText((current + 1) + " / " + urls.size());
			}
		});

		final ImageView previous = (ImageView) findViewById(R.id.previousImage);
		previous.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				viewFlipper.showPrevious();

				final int current = viewFlipper.getDisplayedChild();
				final WebView wv = (WebView) viewFlipper.getChildAt(current);
				wv.loadData("<center><img src=\"" + urls.get(current) + "\" /></center>", "text/html", null);

				imageDescription.setText(descriptions.get(viewFlipper.getDisplayedChild()));
				selectedIndicator.setText((viewFlipper.getDisplayedChild() + 1) + " / " + urls.size());

			}
		});
	}
}
