/*
 * Shows a list of photos, each row with a description, uploader, village name and a thumbnail
 * loaded in the background through the shared Universal Image Loader singleton. The constructor
 * sets up that loader with memory and disc caching. getView binds a new or recycled row through a
 * ViewHolder, hides the image until loading completes, then fades it in. Rows read from the photos
 * list held here rather than from the base adapter's storage, which is why getCount and getItem
 * are overridden. The share icon calls back into the hosting activity, so the adapter must be
 * created by a PhotosActivity.
 */
package nl.zendavia.bizztravel.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

import nl.zendavia.bizztravel.PhotosActivity;
import nl.zendavia.bizztravel.R;
import nl.zendavia.bizztravel.object.Photo;

/**
 * An array adapter implementation to show and share photos
 */
public class PhotoArrayAdapter extends ArrayAdapter<Photo> {
    private final Activity context;
    private List<Photo> photos;
    private ImageLoader imageLoader;

    static class ViewHolder {
        public TextView photoDescription;
        public TextView photoUploader;
        public TextView photoPlace;
        public ImageView photoShare;
        public ImageView imageView;
    }

    /**
     * Constructor
     * @param context the activity
     * @param photos list of photos for this array adapter
     */
    public PhotoArrayAdapter(Activity context, List<Photo> photos) {
        // The base adapter is given no list, so its own storage stays empty and all counting and
        // lookups go through the photos field.
        super(context, R.layout.photo_item);
        // These become the default options for every display call, so loaded images are kept in
        // memory and on disc and reused when a row scrolls back into view.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(defaultOptions).build();
        // ImageLoader is a process-wide singleton, so this configures the same instance that
        // Top5ArrayAdapter also initialises.
        imageLoader=ImageLoader.getInstance();
        imageLoader.init(configuration);
        this.context = context;
        this.photos = photos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Photo photo = photos.get(position);
        View rowView = convertView;
        ViewHolder viewHolder;
        // Views are inflated and sized only when no recycled row is available; the ViewHolder
        // stored as the tag saves repeating findViewById when rows are reused.
        if(rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.photo_item, null, true);
            viewHolder = new ViewHolder();
            viewHolder.photoShare = (ImageView) rowView.findViewById(R.id.PhotoShare);
            viewHolder.photoDescription = (TextView) rowView.findViewById(R.id.PhotoDescription);
            viewHolder.photoUploader = (TextView) rowView.findViewById(R.id.PhotoUploader);
            viewHolder.photoPlace = (TextView) rowView.findViewById(R.id.PhotoPlace);
            viewHolder.imageView = (ImageView) rowView.findViewById(R.id.Photo);
            viewHolder.imageView.setMaxHeight(context.getApplicationContext().getResources().getDisplayMetrics().widthPixels);
            // The image fills the parent's width and is three quarters of the screen width tall, a
            // 4:3 box; for example, a 1080 px wide screen gives a height of 810 px.
            viewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(context.getApplicationContext().getResources().getDisplayMetrics().widthPixels*0.75)));
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Hidden first so a recycled row never shows the previous photo while the new one loads;
        // if loading fails or is cancelled, it stays hidden.
        viewHolder.imageView.setVisibility(View.INVISIBLE);
        viewHolder.photoDescription.setText(photo.getDescription());
        viewHolder.photoUploader.setText(photo.getUploaderName());
        viewHolder.photoPlace.setText(photo.getVillageName());
        // Set again on every bind so a click shares the photo at the current position, not the one
        // the recycled row showed before; the cast requires the context to be a PhotosActivity.
        viewHolder.photoShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	((PhotosActivity) context).sharePhoto(photo, "Actie Favorieten / Dorp / Foto's 'Foto delen'", context);
            }
        });
        final ImageView imageView = viewHolder.imageView;
        imageLoader.displayImage(photo.getThumbnailUrl(), imageView, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) { }
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
			
			// Runs once the bitmap is in the view, and only then is the view made visible and
			// faded in.
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				imageView.setVisibility(View.VISIBLE);
				Animation a = AnimationUtils.loadAnimation(context, R.anim.fade_in);
				imageView.setAnimation(a);
				a.start();
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) { }
		});
        
        return rowView;
    }

    /**
     * Both overrides read the photos list because the base adapter holds no items.
     */
    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Photo getItem(int position) {
        return photos.get(position);
    }
}
