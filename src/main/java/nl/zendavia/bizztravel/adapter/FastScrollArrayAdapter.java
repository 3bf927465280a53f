package nl.zendavia.bizztravel.adapter;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import nl.zendavia.bizztravel.R;
import nl.zendavia.bizztravel.object.ListItem;

/**
 * An array adapter which implements the SectionIndexer interface to make
 * lists scrollable with an alphabet fast scroll indicator
 */
public class FastScrollArrayAdapter extends ArrayAdapter<ListItem> implements SectionIndexer {
	
	private final Activity context;
	private final ArrayList<ListItem> listItems;
	/**
	 * First-letter key ("@" for empty text or anything outside A–Z) mapped to the index of its
	 * first item in listItems.
	 */
	private HashMap<String, Integer> usedCharacters;
	/**
	 * Section number mapped to the number of headers above it. Sections are numbered 0..n-1 in
	 * order, so each value equals its key.
	 */
	private SparseIntArray sectionToOffset;
	private ArrayList<Integer> usedSectionNumbers;
	/**
	 * Section number mapped to the position of its header in the combined list of items plus
	 * headers. The TreeMap keeps the keys in section order.
	 */
	private Map<Integer, Integer> sectionToPosition;
	private String[] sections = new String[0];
	private final int textSize;

	static class ViewHolder {
		public TextView mainText;
		public TextView additionalInfo;
		public TextView valleyText;
		public TextView valleyValue;
		public TextView mountainText;
		public TextView mountainValue;
		
		@Override
    	public String toString() {
    		return (String) mainText.getText();
    	}
	}
	
	/**
	 * Constructor
	 * @param activity the context
	 * @param mainTextSize text size of the main text, 0 keeps the default
	 * @param listItems list of all list items
	 */
	public FastScrollArrayAdapter(Activity activity, int mainTextSize, ArrayList<ListItem> listItems) {
		super(activity, R.layout.list, listItems);
		this.context = activity;
		this.listItems = listItems;
		this.textSize = mainTextSize;
		
		this.usedCharacters = new HashMap<String, Integer>();
		this.sectionToOffset = new SparseIntArray();
		this.sectionToPosition = new TreeMap<Integer, Integer>();
		this.usedSectionNumbers = new ArrayList<Integer>();
		
		int size = super.getCount();
		int i, j;
		String upperCaseCharacter;
		// Walking backwards leaves the lowest index for each key, which is the first item starting
		// with that letter.
		for(i = size-1; i >= 0; i--) {
			String mainText = listItems.get(i).getMainText();
			if(mainText.length() == 0)mainText = "@";
			String character = mainText.substring(0, 1);
			upperCaseCharacter = character.toUpperCase(Locale.getDefault());
			// Digits, punctuation and letters outside A–Z after upper-casing (accented ones
			// included) are grouped under "@".
			if(upperCaseCharacter.charAt(0) > 'Z' || upperCaseCharacter.charAt(0) < 'A')upperCaseCharacter = "@";
	        usedCharacters.put(upperCaseCharacter, i);
		}
		
		// Only letters that occur get a section number, counted in the order of their first items
		// in the list: "@" comes first for digits, but last for accented letters sorted after Z.
		ArrayList<String> arraySections = new ArrayList<String>(usedCharacters.keySet());
		Collections.sort(arraySections, new Comparator<String>() {
			public int compare(String a, String b) {
				return usedCharacters.get(a) - usedCharacters.get(b);
			}
		});
		for(i = 0, j = 0; i < arraySections.size(); i++) {
			sectionToPosition.put(i, usedCharacters.get(arraySections.get(i)));
		}
		
		for(Integer x : sectionToPosition.keySet()) {
			sectionToOffset.put(x, j);
			usedSectionNumbers.add(x);
			j++;
		}
		
		// Shift each first-item index by the headers above it. Example: "Apple", "Avon", "Bern"
		// give A→0 and B→2, so the header positions become A→0 and B→3, with Apple at 1, Avon at 2
		// and Bern at 4. This only lines up when each letter's items are contiguous.
		for(Integer x : sectionToPosition.keySet()) {
			sectionToPosition.put(x, sectionToPosition.get(x)+sectionToOffset.get(x));
		}
		
		// In the same order, so sections[k] is the label of section number k.
		sections = new String[arraySections.size()];
		arraySections.toArray(sections);
	}
	
	/**
	 * @return full size of the list, including section headers
	 */
	@Override
	public int getCount() {
		// Adds one header row per used section.
		return super.getCount() != 0 ? super.getCount()+usedSectionNumbers.size() : 0;
	}
	
	/**
	 * @param position of the item
	 * @return List item for position taking section headers into account
	 */
	@Override
	public ListItem getItem(int position) {
		// Header positions return null. Other positions subtract the headers above plus this
		// section's own header. Example: position 4 in section 1 maps to 4 - 1 - 1 = 2.
		if(position != this.getPositionForSection(this.getSectionForPosition(position))) {
			return super.getItem(position-this.sectionToOffset.get(this.getSectionForPosition(position))-1);
		}
		return null;
	}

	/**
	 * @param section the section
	 * @return the real position in the list, including section headers
	 */
	@Override
	public int getPositionForSection(int section) {
		// An unknown section number falls back to the last section's header.
		if(!sectionToPosition.containsKey(section)) {
			return sectionToPosition.get(this.usedSectionNumbers.size()-1);
		}
		return sectionToPosition.get(section);
	}

	/**
	 * @param position the position in the list
	 * @return the section of this position
	 */
	@Override
	public int getSectionForPosition(int position) {
		int size = this.usedSectionNumbers.size();
		int i;
		// Finds the last section whose header is at or before position. The first header is always
		// at 0, so i is at least 1 for non-negative positions.
		for(i = 0; i < size; i++) {
			if(position >= this.sectionToPosition.get(this.usedSectionNumbers.get(i)))continue;
			else break;
		}
		return this.usedSectionNumbers.get(i-1);
	}

	/**
	 * @return the sections in this list
	 */
	@Override
	public Object[] getSections() {
		return sections;
	}
	
	/**
	 *  Override in order to add section header type (only 1 at the moment)
	 */
	@Override
	public int getItemViewType(int position) {
		// Headers are never recycled, so in getView a convertView is either null or an item row
		// carrying a ViewHolder.
		if(position == this.getPositionForSection(this.getSectionForPosition(position))) {
			return Adapter.IGNORE_ITEM_VIEW_TYPE;
		}
		return 0;
	}
	
	/**
	 * Inflates a section header or a list item view and fills it with data
	 * 
	 * @param position The position in the list
	 * @param convertView The previous view
	 * @return view to show at position in the list
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Header rows ignore convertView and are inflated fresh every time.
		if(position == this.getPositionForSection(this.getSectionForPosition(position))) {
			rowView = context.getLayoutInflater().inflate(R.layout.section_header, parent, false);
			String sectionName =  (String) this.getSections()[this.usedSectionNumbers.indexOf(this.getSectionForPosition(position))];
			TextView sectionText = (TextView)rowView.findViewById(R.id.section_header);
			sectionText.setText(sectionName);
		} else {
			ViewHolder holder;
			if (rowView == null) {
				rowView = context.getLayoutInflater().inflate(R.layout.list_item, parent, false);
				holder = new ViewHolder();
				holder.mainText = (TextView) rowView.findViewById(R.id.MainText);
				holder.additionalInfo = (TextView) rowView.findViewById(R.id.AdditionalInfo);
				holder.valleyValue = (TextView) rowView.findViewById(R.id.ValleyValue);
				holder.valleyText = (TextView) rowView.findViewById(R.id.ValleyText);
				holder.mountainValue = (TextView) rowView.findViewById(R.id.MountainValue);
				holder.mountainText = (TextView) rowView.findViewById(R.id.MountainText);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
		
			ListItem listItem = getItem(position);		

			holder.mainText.setText(listItem.getMainText());
			
			// 0 keeps the layout's default size.
			if(this.textSize != 0)holder.mainText.setTextSize(this.textSize);
			
			if(listItem.getAdditionalInfo() != null) {
				holder.additionalInfo.setText(listItem.getAdditionalInfo());
				holder.additionalInfo.setVisibility(View.VISIBLE);
			} else {
				holder.additionalInfo.setVisibility(View.GONE);
			}
			
			// Hidden unless this item has a valley or mountain value.
			rowView.findViewById(R.id.snowheight_table).setVisibility(View.GONE);
			if(listItem.getValleyValue() != null) {
				holder.valleyValue.setText(listItem.getValleyValue() + " " + listItem.getValleyType());
				holder.valleyText.setText(rowView.getResources().getString(R.string.valley) + ":");
				rowView.findViewById(R.id.snowheight_table).setVisibility(View.VISIBLE);
			}
			
			if(listItem.getMountainValue() != null) {
				holder.mountainValue.setText(listItem.getMountainValue() + " " + listItem.getMountainType());
				holder.mountainText.setText(rowView.getResources().getString(R.string.mountain) + ":");
				rowView.findViewById(R.id.snowheight_table).setVisibility(View.VISIBLE);
			}
		}
		
		return rowView;
	}
}
