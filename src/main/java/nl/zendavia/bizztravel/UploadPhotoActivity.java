/*
 * Lets the user choose a photo for a village upload, from the gallery or from the camera. onCreate
 * reads the village ID and name and builds a two-row list; a click starts the picker or the camera
 * for a result, tagged SELECT_IMAGE or CAPTURE_IMAGE. onActivityResult forwards the village ID,
 * the name and the photo's Uri to PhotoFormActivity. For the camera, cameraUri is set before the
 * launch and read back in the result, so these two steps share that field. getPath looks up the
 * file path for a Uri through the MediaStore DATA column.
 */
package nl.zendavia.bizztravel;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.zendavia.bizztravel.adapter.CustomArrayAdapter;
import nl.zendavia.bizztravel.object.ListItem;

public class UploadPhotoActivity extends FooterBarActivity {
	
	
	/**
	 * Request codes that onActivityResult uses to tell which of the two launched activities is
	 * reporting back.
	 */
	private static final int SELECT_IMAGE = 1;
	private static final int CAPTURE_IMAGE = 2;
	private ArrayList<ListItem> items;
	private int villageID;
	private String villageName;
	/**
	 * Where the camera is asked to store its photo.
	 */
	private Uri cameraUri;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {       
        /* Custom titlebar */
	        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.list);
	        if ( customTitleSupported ) { 
	            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_title);
	        }
    	super.onCreate(savedInstanceState);
    	
    	// Get the villageID
		Bundle extras = getIntent().getExtras();
		villageID = extras.getInt("villageID");
		villageName = extras.getString("villageName");
		
		// Send flurry event
		Map<String, String> params = new HashMap<String, String>();
		params.put("Dorpnaam", villageName);
		FlurryAgent.logEvent("Scherm Favorieten / Dorp / Foto's / Foto upload opties", params);
		
		TextView header = (TextView)findViewById(R.id.Header);
	    header.setText(R.string.photo_upload);
    	
		final ListView lv = (ListView) findViewById(android.R.id.list);
        items = new ArrayList<ListItem>();
    	// Row 0 starts the gallery and row 1 the camera; the click handler compares against these
    	// two entries.
    	ListItem listItem = new ListItem(0, getResources().getString(R.string.upload_gallery), null, null, null, null, null, 0, 0);
    	items.add(listItem);
    	ListItem listItem2 = new ListItem(0, getResources().getString(R.string.upload_camera), null, null, null, null, null, 0, 0);
    	items.add(listItem2);
    	
    	// Show infobox
		View infobox = getLayoutInflater().inflate(R.layout.list_infobox, null).getRootView();
    	TextView favoriteInfobox = (TextView)infobox.findViewById(R.id.infobox_text);
    	favoriteInfobox.setText(R.string.upload_photo_descr);
        favoriteInfobox.setTextSize(10.0F);
        
        //Logo instellingen
		ImageView logo = (ImageView) getLayoutInflater().inflate(R.layout.bizztravel_logo, null);
    	
		// Footers are added before setAdapter, the order older Android versions require.
		lv.addFooterView(infobox, null, false);
		lv.addFooterView(logo, null, false);
    	lv.setAdapter(new CustomArrayAdapter(this, 0, items));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (items.get(position).equals(items.get(0))) {
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
	                // The MIME type limits the picker to images.
	                photoPickerIntent.setType("image/*");
	                startActivityForResult(photoPickerIntent, SELECT_IMAGE);
				} else if (items.get(position).equals(items.get(1))) {
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Without an output location the camera returns only a thumbnail.
					cameraUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BizzTravel.jpg"));
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
					startActivityForResult(takePictureIntent, CAPTURE_IMAGE);
				}
			}
		});

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

        switch(requestCode) { 
        case CAPTURE_IMAGE:
            // Only RESULT_OK continues; a cancelled capture or pick leaves this screen as it is.
            if(resultCode == RESULT_OK){
	            Intent myIntent = new Intent(UploadPhotoActivity.this, PhotoFormActivity.class);
	            myIntent.putExtra("villageID", villageID);
	            myIntent.putExtra("villageName", villageName);
	            // The photo that the camera stored at the requested location is the one to use.
	            myIntent.putExtra("photoUri", cameraUri);
	            startActivity(myIntent);
            }
            break;           
        case SELECT_IMAGE:
            if(resultCode == RESULT_OK){  
	            Intent myIntent = new Intent(UploadPhotoActivity.this, PhotoFormActivity.class);
	            myIntent.putExtra("villageID", villageID);
	            myIntent.putExtra("villageName", villageName);
	            // For a gallery pick the chosen image's Uri comes back as the result intent's
	            // data.
	            myIntent.putExtra("photoUri", imageReturnedIntent.getData());
	            startActivity(myIntent);
            } 
        }
    } 
    
    /**
     * Returns null when the query throws or yields no cursor; otherwise it reads the DATA column
     * from the first row and closes the cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, projection, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String result = cursor.getString(column_index);
            cursor.close();
             return result;
        }
        return null;
    }
}
