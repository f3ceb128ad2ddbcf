/*
 * Filter dialog for ShowListActivity. It lists each candidate value as a checkbox row and keeps
 * the checked ones in the adapter's filtered_list. On save it hands that list to the activity and
 * asks the activity to refresh. A select-all checkbox either replaces the selection with a copy of
 * all values or clears it, and an optional free-text row can add one extra value. The activity's
 * list is replaced only on save.
 */
package com.belriza;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class FilterFragment extends DialogFragment
{
	public ArrayList<String> unfiltered_list;
	public ArrayList<String> filtered_list;
	public ShowListActivity fragment_activity;
	
	public ListView list;
	public Button bt;
	public CheckBox cb;
	public FilterArrayAdapter listAdapter;
	private boolean others_edittext;
	
	public EditText et;
	public static final int NONE = 0;
	public static final int MUSTERI = 1;
	public static final int SLA = 2;
	
	public CheckBox cb2;
	public LinearLayout ll;
	
	/**
	 * others_edittext decides whether the free-text row is shown. The activity's filtered_list is
	 * stored in a field here, but the adapter's selection starts as its own empty list.
	 */
	public FilterFragment(ShowListActivity fragment_activity, ArrayList<String> unfiltered_list, boolean others_edittext)
	{
		this.unfiltered_list = unfiltered_list;
		filtered_list = fragment_activity.filtered_list;
		this.fragment_activity = fragment_activity;
		this.others_edittext = others_edittext;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		this.getDialog().setTitle("Filtre Seçenekleri");

		View v = inflater.inflate(R.layout.filter_fragment, container, false);
		list = (ListView) v.findViewById(android.R.id.list);
		bt = (Button) v.findViewById(R.id.buttonSave);
		cb = (CheckBox) v.findViewById(R.id.checkBoxSelectAll);
		cb2 = (CheckBox) v.findViewById(R.id.checkBoxOther);
		ll = (LinearLayout) v.findViewById(R.id.linearLayoutOther);
		et = (EditText) v.findViewById(R.id.editTextOther);
		
		if (others_edittext == true)
		{
			ll.setVisibility(View.VISIBLE);
		}
		
		listAdapter = new FilterArrayAdapter(getActivity().getApplicationContext(), unfiltered_list);	
		list.setAdapter(listAdapter);
		
		bt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// The typed text is appended even when it is empty or already present, because add
				// does no checks.
				if (cb2.isChecked())
					listAdapter.filtered_list.add(et.getText().toString());
				
				fragment_activity.filtered_list = listAdapter.filtered_list;		// update activity filtered list				
				// The dialog's tag must parse as an integer, or Integer.valueOf throws
				// NumberFormatException before dismiss runs. The parsed value is passed to
				// listViewUpdate as its second argument.
				fragment_activity.listViewUpdate(fragment_activity.items, Integer.valueOf(getTag()));
				dismiss();	
			}
		});
		
		cb.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (cb.isChecked() == true) {

					// Swaps in a shallow copy so that later unchecks remove entries from the copy
					// and not from unfiltered_list itself.
					listAdapter.filtered_list = (ArrayList<String>) unfiltered_list
							.clone();
				} else
					listAdapter.filtered_list.clear();

				// Redraws every row so each checkbox matches the new selection.
				listAdapter.notifyDataSetChanged();
			}
		});
		
		return v;
	}

	
	
	/**
	 * Adapter whose rows are checkboxes labelled with each value. A row is shown checked when its
	 * value is in filtered_list.
	 */
	static class FilterArrayAdapter extends ArrayAdapter<String>
    {
        ArrayList<String> filtered_list = new ArrayList<String>();
        
    	private LayoutInflater inflater;

        public FilterArrayAdapter(Context context,  final ArrayList<String> unfiltered_list) {
            super(context, R.layout.filterrow, R.id.checkBoxFilter, unfiltered_list);
            
            inflater = LayoutInflater.from(context); 
            
        }

      
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

        	
        	// A fresh row is inflated on every call, so a row never carries checkbox state or a
        	// listener over from another position.
        	View view = inflater.inflate(R.layout.filterrow, null);
        	CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxFilter);
            checkBox.setText(this.getItem(position));
            checkBox.setTag(this.getItem(position));
            
            if (filtered_list.contains(this.getItem(position)))
            {
            	checkBox.setChecked(true);
            }
            // The listener reads the filtered_list field at click time, so it sees a list swapped
            // in by select-all. remove drops only the first matching entry.
            checkBox.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v)
				{
					final CheckBox cb = (CheckBox) v;
					
					if (cb.isChecked())
					{	
						filtered_list.add(cb.getTag().toString());
					}
					else
					{
						filtered_list.remove(cb.getTag().toString());
					}
					
				}
			});
	        return view;
        }


    }


}
