package nl.zendavia.bizztravel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.zendavia.bizztravel.R;
import nl.zendavia.bizztravel.object.ListItem;

/**
 * Is responsible to create an View per row with the correct information. Is especially useful with a ListView.
 * 
 * This class requires an Context, not the Application Context and an ArrayList with ListItems.
 * 
 * @see ListItem
 */
public class CustomArrayAdapter extends ArrayAdapter<ListItem> {
	private final Activity context;
	/**
	 * Backs getItem and getCount. The list handed to super stays empty, so ArrayAdapter's own add
	 * and remove do not change the rows shown here.
	 */
	private ArrayList<ListItem> items;
	private final int textSize;

	/**
	 * 
	 * @param context
	 *            The current Context, not the Application Context.
	 * @param mainTextSize
	 *            The Text Size of the Main Text of each row; 0 keeps the layout's size.
	 * @param nameValuePairs
	 *            The ArrayList with ListItems.
	 */
	public CustomArrayAdapter(Activity context, int mainTextSize, ArrayList<ListItem> nameValuePairs) {
		super(context, R.layout.list_item);
		this.context = context;
		textSize = mainTextSize;
		items = nameValuePairs;
	}

	/**
	 * Caches the child views of one row. It is stored as the row's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		public ImageView imageView;
		public ImageView rightImageView;
		public TextView mainText;
		public TextView additionalInfo;

		public TextView valleyValue;
		public TextView valleyText;
		public TextView mountainValue;
		public TextView mountainText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// reuse views
		final ListItem item = items.get(position);
		View rowView = convertView;
		ViewHolder viewHolder;
		// A new row is inflated only when there is no view to reuse; otherwise the row's existing
		// holder is used.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.list_item, null, false);
			// configure view holder
			viewHolder = new ViewHolder();
			viewHolder.mainText = (TextView) rowView.findViewById(R.id.MainText);
			viewHolder.additionalInfo = (TextView) rowView.findViewById(R.id.AdditionalInfo);
			viewHolder.valleyValue = (TextView) rowView.findViewById(R.id.ValleyValue);
			viewHolder.valleyText = (TextView) rowView.findViewById(R.id.ValleyText);
			viewHolder.mountainValue = (TextView) rowView.findViewById(R.id.MountainValue);
			viewHolder.mountainText = (TextView) rowView.findViewById(R.id.MountainText);
			viewHolder.imageView = (ImageView) rowView.findViewById(R.id.ImageView01);
			viewHolder.rightImageView = (ImageView) rowView.findViewById(R.id.RightImageView);
			rowView.setTag(viewHolder);
		} else {
			// Rows reaching here were all created by this adapter, so the tag is always a
			// ViewHolder.
			viewHolder = (ViewHolder) rowView.getTag();
		}

		// Compared with the localized resource text, so the row is matched by its visible label in
		// the current language. A new or reused row takes the background of its current item.
		rowView.setBackgroundResource(item.getMainText().equals(rowView.getResources().getString(R.string.remove_all_favorites)) ? R.layout.list_selector_round : 0);

		// fill data
		viewHolder.mainText.setText(item.getMainText());

		// 0 keeps the layout's size. The int goes to setTextSize(float), which reads it in sp.
		if (textSize != 0) {
			viewHolder.mainText.setTextSize(textSize);
		}

		if (item.getAdditionalInfo() != null) {
			viewHolder.additionalInfo.setText(item.getAdditionalInfo());
			viewHolder.additionalInfo.setVisibility(View.VISIBLE);
		} else {
			viewHolder.additionalInfo.setVisibility(View.GONE);
		}

		// Either the valley or the mountain type alone makes the snow table visible; without
		// both it is hidden. Value and type are joined with a space: 120 and "cm" give "120 cm".
		rowView.findViewById(R.id.snowheight_table).setVisibility(View.GONE);
		if (item.getValleyType() != null) {
			rowView.findViewById(R.id.snowheight_table).setVisibility(View.VISIBLE);
			viewHolder.valleyValue.setText(item.getValleyValue() + " " + item.getValleyType());
			viewHolder.valleyText.setText(rowView.getResources().getString(R.string.valley) + ":");
		}
		if (item.getMountainType() != null) {
			rowView.findViewById(R.id.snowheight_table).setVisibility(View.VISIBLE);
			viewHolder.mountainValue.setText(item.getMountainValue() + " " + item.getMountainType());
			viewHolder.mountainText.setText(rowView.getResources().getString(R.string.mountain) + ":");
		}

		// 0 means no image; any other value is passed on as a drawable resource id.
		if (item.getImage() != 0) {
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.imageView.setContentDescription(item.getMainText());
			viewHolder.imageView.setImageResource(item.getImage());
		} else {
			viewHolder.imageView.setVisibility(View.GONE);
		}

		if (item.getRightImage() != 0) {
			viewHolder.rightImageView.setVisibility(View.VISIBLE);
			// country name for the right image, chosen by the item's ID
			int nameID = R.string.france;
			// Only the IDs -2, -3 and -4 pick another name. Every other ID keeps the France name.
			if (item.getID() == -2) {
				nameID = R.string.austria;
			}
			if (item.getID() == -3) {
				nameID = R.string.italy;
			}
			if (item.getID() == -4) {
				nameID = R.string.switzerland;
			}
			viewHolder.rightImageView.setContentDescription(rowView.getResources().getString(nameID));
			viewHolder.rightImageView.setImageResource(item.getRightImage());
		} else {
			viewHolder.rightImageView.setVisibility(View.GONE);
		}

		return rowView;
	}

	@Override
	public ListItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}
}
