/*
 * Shows one flat list that mixes three kinds of rows, each with its own layout: snow height
 * entries (ListItem), section dividers (Top5Divider) and photos. getItemViewType sorts each item
 * by its runtime class, and getViewTypeCount declares three types. The list therefore only hands
 * back a recycled view of the same kind, and getView relies on this to reuse the ViewHolder stored
 * in the view's tag. Photos load through the shared Universal Image Loader singleton and fade in
 * when ready. Photo share taps and divider taps call back into the hosting Top5ListActivity.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import nl.zendavia.bizztravel.R;
import nl.zendavia.bizztravel.Top5ListActivity;
import nl.zendavia.bizztravel.object.ListItem;
import nl.zendavia.bizztravel.object.Photo;
import nl.zendavia.bizztravel.object.Top5Divider;

/**
 * An array adapter showing a flat array list of dividers, photos and
 * snowheights in the top 5 list
 */
public class Top5ArrayAdapter extends ArrayAdapter<Object> {
    private final Activity context;
    private ArrayList<Object> items;
    /**
     * View type ids returned by getItemViewType; they must stay in the range 0 to
     * getViewTypeCount() - 1.
     */
    private static int LIST_ITEM = 0, DIVIDER = 1, PHOTO = 2;
    private ImageLoader imageLoader;

    static class ViewHolder {
        public TextView photoDescription;
        public TextView photoUploader;
        public TextView photoPlace;
        public ImageView photoShare;
        public TextView mainText;
        public TextView additionalInfo;
        public TextView valleyValue;
        public TextView valleyText;
        public TextView mountainText;
        public TextView mountainValue;
        public ImageView imageView;
    }

    /**
     * Constructor
     * @param context Top5 activity
     * @param items flat arraylist of snowheights, photos and dividers
     */
    public Top5ArrayAdapter(Activity context, ArrayList<Object> items) {
        // No list is passed to the base adapter, so getCount and getItem below read the items
        // field instead.
        super(context, R.layout.list);
        // Besides memory and disc caching, images are scaled to the target view's size and
        // stretched up if they are smaller.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(defaultOptions).build();
        imageLoader=ImageLoader.getInstance();
        imageLoader.init(configuration);

        this.context = context;
        this.items = items;
    }

    /**
     * Must equal the number of distinct values getItemViewType can return (0, 1 and 2), because
     * the list keeps a separate pool of recycled views for each type.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if(item instanceof ListItem) return LIST_ITEM;
        if(item instanceof Top5Divider)return DIVIDER;
        // Anything that is neither a ListItem nor a Top5Divider counts as a photo and is later
        // cast to Photo, so the list may hold only these three classes.
        return PHOTO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new holder is filled only for its own type: a photo holder gets only the photo fields,
        // a list item holder only the text fields, and a divider holder stays empty.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            if(getItemViewType(position) == PHOTO) {
                LayoutInflater inflater = context.getLayoutInflater();
                convertView = inflater.inflate(R.layout.photo_item, parent, false);
                viewHolder.photoDescription = (TextView) convertView.findViewById(R.id.PhotoDescription);
                viewHolder.photoUploader = (TextView) convertView.findViewById(R.id.PhotoUploader);
                viewHolder.photoPlace = (TextView) convertView.findViewById(R.id.PhotoPlace);
                viewHolder.photoShare = (ImageView)convertView.findViewById(R.id.PhotoShare);
                viewHolder.imageView = (ImageView)convertView.findViewById(R.id.Photo);
                // Same sizing as the photo list: full width, and a height of 0.75 of the screen
                // width; for example, 720 px gives 540 px.
                viewHolder.imageView.setMaxHeight(context.getApplicationContext().getResources().getDisplayMetrics().widthPixels);
                viewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(context.getApplicationContext().getResources().getDisplayMetrics().widthPixels*0.75)));
            } else if(getItemViewType(position) == LIST_ITEM) {
                LayoutInflater inflater = context.getLayoutInflater();
                convertView = inflater.inflate(R.layout.list_item, parent, false);
                viewHolder.mainText = (TextView) convertView.findViewById(R.id.MainText);
                viewHolder.additionalInfo = (TextView) convertView.findViewById(R.id.AdditionalInfo);
                viewHolder.valleyValue = (TextView) convertView.findViewById(R.id.ValleyValue);
                viewHolder.valleyText = (TextView) convertView.findViewById(R.id.ValleyText);
                viewHolder.mountainValue = (TextView) convertView.findViewById(R.id.MountainValue);
                viewHolder.mountainText = (TextView) convertView.findViewById(R.id.MountainText);
            } else if(getItemViewType(position) == DIVIDER) {
                LayoutInflater inflater = context.getLayoutInflater();
                convertView = inflater.inflate(R.layout.top5_divider, parent, false);
            }
            convertView.setTag(viewHolder);
        } else {
            // A recycled view comes from the pool of the same view type, so its holder has the
            // fields that this position's branch below uses.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if(getItemViewType(position) == PHOTO) {
            final Photo photo = (Photo)items.get(position);
            // Hidden until the thumbnail finishes loading, so a reused row doesn't show the
            // previous photo.
            viewHolder.imageView.setVisibility(View.INVISIBLE);
            viewHolder.photoDescription.setText(photo.getDescription());
            viewHolder.photoUploader.setText(photo.getUploaderName());
            // The place line joins the country and village, as "Country - Village".
            viewHolder.photoPlace.setText(photo.getCountryName() + " - " + photo.getVillageName());
            // Set again on each bind so the share acts on this position's photo; the cast requires
            // the context to be a Top5ListActivity.
            viewHolder.photoShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	((Top5ListActivity)context).sharePhoto(photo, "Actie Favorieten / Top 5 'Foto delen'", context);
                }
            });
            final ImageView imageView = viewHolder.imageView;
            imageLoader.displayImage(photo.getThumbnailUrl(), imageView, new ImageLoadingListener() {

    			@Override
    			public void onLoadingStarted(String imageUri, View view) { }
    			
    			@Override
    			public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
    			
    			// Only a completed load makes the image visible and fades it in; a failed or
    			// cancelled load leaves it invisible.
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
        } else if(getItemViewType(position) == LIST_ITEM) {
            ListItem listItem = (ListItem)items.get(position);
            viewHolder.mainText.setText(listItem.getMainText());

            // These rows never show additional info and always show the snow height table with
            // both the valley and the mountain line, each as a value followed by its type.
            viewHolder.additionalInfo.setVisibility(View.GONE);
            convertView.findViewById(R.id.snowheight_table).setVisibility(View.VISIBLE);
            viewHolder.valleyValue.setText(listItem.getValleyValue() + " " + listItem.getValleyType());
            viewHolder.valleyText.setText(convertView.getResources().getString(R.string.valley) + ":");
            convertView.findViewById(R.id.snowheight_table).setVisibility(View.VISIBLE);
            viewHolder.mountainValue.setText(listItem.getMountainValue() + " " + listItem.getMountainType());
            viewHolder.mountainText.setText(convertView.getResources().getString(R.string.mountain) + ":");
        } else if(getItemViewType(position) == DIVIDER) {
            // The divider's right-hand area opens the village list through the hosting activity;
            // the listener is set again on each bind.
            LinearLayout right = (LinearLayout)convertView.findViewById(R.id.rightView);
            right.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((Top5ListActivity)context).startVillageListActivity();
                }
            });
        }

        return convertView;
    }

    /**
     * Count and lookup use the items list directly and in its given order, so each position maps
     * to exactly one item.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
}
