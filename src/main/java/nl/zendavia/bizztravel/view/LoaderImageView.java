package nl.zendavia.bizztravel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * Loads images from the web but displays a progressbar in the mean time so users don't see ugly boxes
 * For photos it automatically adjusts its height to the size of the image
 *
 */

public class LoaderImageView extends LinearLayout 
{	
    private Context mContext;
    private ImageView mImage;
    private ProgressBar mSpinner;
    private Bitmap mBitmap;
    
    private final static int COMPLETE_WEBCAM = 0;
    private final static int COMPLETE_PHOTO = 1;
    private final static int FAILED = 2;
    
    private int screenHeight;
    private int screenWidth;
    private int newHeight;
    
    private LinearLayout loaderView;

    /**
     * Construct on the UI thread: imageLoadedHandler is created during construction, binds to that
     * thread's Looper, and its callback touches the child views.
     */
    public LoaderImageView(final Context context, final AttributeSet attrSet)  
    {
        super(context, attrSet);
        mContext = context;
        loaderView = this;
                        
        screenHeight = context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        
        mImage = new ImageView(mContext);
        // Caps the image at screen height minus 250 px, e.g. a 1280 px screen gives 1030;
        // adjustViewBounds below keeps the aspect ratio under that cap.
        mImage.setMaxHeight(screenHeight - 250); // prevent the image from exceeding the screen height
        mImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mImage.setAdjustViewBounds(true); // make image scale down when it's too big
        
        mSpinner = new ProgressBar(mContext); // the spinning loading indicator
        final LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); // layout for the progressbar (centering it)
        // Example: screenWidth 720 gives a left margin of (720 - 48) / 2 = 336 px; the top margin
        // is a sixth of the screen height.
        layout.setMargins((screenWidth - 48) / 2, screenHeight / 6,  0,  0); // note: 48 is the width of the progressbar, putting it in the center of the screen
        mSpinner.setLayoutParams(layout); 
        mSpinner.setIndeterminate(true);
        
        addView(mSpinner);
        addView(mImage);
    }
    
    public void setScaleType(ImageView.ScaleType scaleType) {
    	mImage.setScaleType(scaleType);
    }

    /**
     * Shows the spinner and hides the image, then downloads on a background thread; results reach
     * the views only through imageLoadedHandler. On FAILED the spinner stays visible and the image
     * hidden.
     */
    public void setImageDrawable(final String imageUrl, final boolean isWebcam)
    {    	
        mBitmap = null;
        mSpinner.setVisibility(View.VISIBLE);
        mImage.setVisibility(View.GONE);
        
        final Thread thread = new Thread() {
            @Override
            public void run()
            {
            	try {
            		// mBitmap is assigned before the message is sent, so the handler reads the
            		// finished bitmap.
            		mBitmap = getBitmapFromUrl(imageUrl);
            		
            		if(isWebcam)
            			imageLoadedHandler.sendEmptyMessage(COMPLETE_WEBCAM);
            		if(!isWebcam)
            			imageLoadedHandler.sendEmptyMessage(COMPLETE_PHOTO);
            		
            	} catch (final MalformedURLException e) {
                    imageLoadedHandler.sendEmptyMessage(FAILED);
                } catch (final IOException e) {
                    imageLoadedHandler.sendEmptyMessage(FAILED);
                }
            }
        };
        thread.start();
    }

    private final Handler imageLoadedHandler = new Handler(new Handler.Callback() 
    {
        @Override
        public boolean handleMessage(final Message msg) 
        {	
            switch (msg.what) 
            {
            // Webcam images keep the view's own layout size; only photos resize the view.
            case COMPLETE_WEBCAM:
                mImage.setImageBitmap(mBitmap);
                mSpinner.setVisibility(View.GONE);
                mImage.setVisibility(View.VISIBLE);
                break;
            case COMPLETE_PHOTO:{
            	
    			// A null bitmap, from a null URL or undecodable data, skips resizing and is still
    			// set on the image.
    			if (mBitmap != null) {
    				int height = mBitmap.getHeight();
    				int width = mBitmap.getWidth();
    				
    				// Scales the height so the bitmap fills the screen width, e.g. screen 720,
    				// bitmap 1000x800: 720 / 1000 * 800 = 576.
    				newHeight = (int) ((double) screenWidth / width * height);
    				
    				// These params only fit when this view's parent is a RelativeLayout.
    				loaderView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, newHeight));
    			}
                 
                mImage.setImageBitmap(mBitmap);
                mSpinner.setVisibility(View.GONE);
                mImage.setVisibility(View.VISIBLE);
                break;
            }
            case FAILED:
                break;
            default:
                break;
            }
            return true;
        }
    });
    
    /**
     * Returns null for a null URL, or when BitmapFactory cannot decode the data.
     */
    private static Bitmap getBitmapFromUrl(final String urlString) throws IOException, MalformedURLException 
    {
    	Bitmap bitmap = null;
    	if (urlString != null) {
    		final URL url = new URL(urlString);
    		final BitmapFactory.Options options = new BitmapFactory.Options(); 	
    		options.inSampleSize = 1;
    		boolean done = false;
    		
    		// retry with a smaller sample size until the bitmap fits in memory
    		while (!done) {
    			try {
    				// Each attempt opens a fresh stream, because a failed decode has already read
    				// from the previous one.
    				bitmap = BitmapFactory.decodeStream(url.openStream(), null, options);
    				done = true;
    			} catch (final OutOfMemoryError oom) {
    				// Doubling the sample size halves width and height, so each retry needs about
    				// a quarter of the memory: 1, 2, 4, ...
    				options.inSampleSize *= 2;
    			}
    		}
    	}
    	return bitmap;
    }
}
