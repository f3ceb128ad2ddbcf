/*
 * Dialog that searches work orders in the local database, either by exact order number or by a
 * fragment of the workplace name, then passes the matches to the owning ShowListActivity and
 * closes itself. onAttach must run before a search, since it sets both the database helper and the
 * activity that receives the results. A name search first runs getIsEmriListWithLike on the
 * upper-cased text. getDiacriticsRemoved then retries with ASCII letters swapped for their Turkish
 * forms and merges only orders whose number is not yet in the results. An empty result keeps the
 * dialog open and shows a toast.
 */
package com.belriza;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.ui.FancyToastMessage;

import java.util.Iterator;
import java.util.List;

public class SearchFragment extends DialogFragment{
	
	private BelriZaDatabaseHelper datasource;
	private EditText isEmriEditText;
	private EditText isYeriEditText;
	private ImageButton searchButton;
	private RadioButton isEmriRadioButton;
	private RadioButton isYeriRadioButton;
	/**
	 * Receives the results; it is set by the constructor and then overwritten by onAttach with the
	 * activity the fragment is attached to.
	 */
	public ShowListActivity fragment_activity;
	
	public SearchFragment(ShowListActivity fragment_activity) {
		this.fragment_activity = fragment_activity;
	}
	
	/** The system re-creates a shown dialog with this constructor; onAttach hands it its activity and database. */
	public SearchFragment() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fragment_activity = (ShowListActivity) activity;
		// A new helper is created on each attach; each search opens it before its queries and
		// closes it after them.
		datasource = new BelriZaDatabaseHelper(activity);
	}
	
	/**
	 * Removes from candidates, in place through its iterator, every entry whose order number
	 * equals one already in list, and returns that same candidates list. So candidates must be a
	 * mutable list, and duplicates among the candidates themselves are kept.
	 */
	private List<IsEmri> removeDuplicates(List<IsEmri> list, List<IsEmri> candidates) {
		Iterator<IsEmri> candidate_iterator = candidates.iterator();
		while (candidate_iterator.hasNext()) {
			IsEmri candidate = candidate_iterator.next();
			for (IsEmri item : list) {
				if (item.getIs_emri_no().equals(candidate.getIs_emri_no())) {
					candidate_iterator.remove();
					break;
				}
			}
		}
		
		return candidates;
	}
	
	/**
	 * Explores Turkish spellings of word. Each branch replaces the first matching ASCII letter (o,
	 * u, s, g, c in either case, lowercase i, uppercase I) with its Turkish letter, queries the
	 * upper-cased variant, merges new orders into result_list and recurses on the variant. Each
	 * replacement uses up one replaceable letter, so recursion ends, but the number of queries
	 * grows quickly with length. Example: "os" queries "ös", "öş", "oş" and then "öş" again; the
	 * repeat adds nothing because removeDuplicates filters it out.
	 */
	private List<IsEmri> getDiacriticsRemoved(String word, List<IsEmri> result_list) {
		if (word.contains("o") || word.contains("O")) {
			String diacritics_removed = word.replaceFirst("[oO]", "ö");
			List<IsEmri> candidates = datasource.getIsEmriListWithLike("is_yeri_adi", diacritics_removed.toUpperCase());
			result_list.addAll(removeDuplicates(result_list, candidates));
			getDiacriticsRemoved(diacritics_removed, result_list);
		}
		
		if (word.contains("u") || word.contains("U")) {
			String diacritics_removed = word.replaceFirst("[uU]", "ü");
			List<IsEmri> candidates = datasource.getIsEmriListWithLike("is_yeri_adi", diacritics_removed.toUpperCase());
			result_list.addAll(removeDuplicates(result_list, candidates));
			getDiacriticsRemoved(diacritics_removed, result_list);
		}
		
		if (word.contains("s") || word.contains("S")) {
			String diacritics_removed = word.replaceFirst("[sS]", "ş");
			List<IsEmri> candidates = datasource.getIsEmriListWithLike("is_yeri_adi", diacritics_removed.toUpperCase());
			result_list.addAll(removeDuplicates(result_list, candidates));
			getDiacriticsRemoved(diacritics_removed, result_list);
		}
		
		if (word.contains("g") || word.contains("G")) {
			String diacritics_removed = word.replaceFirst("[gG]", "ğ");
			List<IsEmri> candidates = datasource.getIsEmriListWithLike("is_yeri_adi", diacritics_removed.toUpperCase());
			result_list.addAll(removeDuplicates(result_list, candidates));
			getDiacriticsRemoved(diacritics_removed, result_list);
		}
		
		if (word.contains("c") || word.contains("C")) {
			String diacritics_removed = word.replaceFirst("[cC]", "ç");
			List<IsEmri> candidates = datasource.getIsEmriListWithLike("is_yeri_adi", diacritics_removed.toUpperCase());
			result_list.addAll(removeDuplicates(result_list, candidates));
			getDiacriticsRemoved(diacritics_removed, result_list);
		}
		
		if (word.contains("i")) {
			String diacritics_removed = word.replaceFirst("[i]", "ı");
			List<IsEmri> candidates = datasource.getIsEmriListWithLike("is_yeri_adi", diacritics_removed.toUpperCase());
			result_list.addAll(removeDuplicates(result_list, candidates));
			getDiacriticsRemoved(diacritics_removed, result_list);
		}
		
		if (word.contains("I")) {
			String diacritics_removed = word.replaceFirst("I", "İ");
			List<IsEmri> candidates = datasource.getIsEmriListWithLike("is_yeri_adi", diacritics_removed.toUpperCase());
			result_list.addAll(removeDuplicates(result_list, candidates));
			getDiacriticsRemoved(diacritics_removed, result_list);
		}
		
		return result_list;
	}
	
	/**
	 * The database stays open for the base query and all variant queries and is closed before the
	 * UI is touched. On a match, listInit reloads the activity's data and resets its customer
	 * filter, and only these results are shown, unfiltered; the dialog is dismissed only in that
	 * case.
	 */
	public void searchByIsYeriAdi(String word) {
		datasource.open();
		List<IsEmri> result_list = datasource.getIsEmriListWithLike("is_yeri_adi", word.toUpperCase());
		
		// Restore removed Turkish characters
		getDiacriticsRemoved(word, result_list);
		datasource.close();
		
		if (result_list.size() > 0) {
			fragment_activity.listInit();
			fragment_activity.listViewUpdate(result_list, FilterFragment.NONE);
			dismiss();
		}
		else {
			FancyToastMessage toast_message = new FancyToastMessage(fragment_activity, "Bu aramayla eşleşen iş emri bulunamadı.");
    		toast_message.setImage(R.drawable.ic_acil);
    		toast_message.show();
		}
	}
	
	/**
	 * Exact match on the order-number column with the text as typed; there is no length check, so
	 * an empty field is still queried.
	 */
	public void searchByIsEmriNo(String no) {
		datasource.open();
		List<IsEmri> result_list = datasource.getIsEmriListWhere("_is_emri_no", no);
		datasource.close();
		
		if (result_list.size()>0) {
			fragment_activity.listInit();
			fragment_activity.listViewUpdate(result_list, FilterFragment.NONE);
			dismiss();
		}
		else {
			FancyToastMessage toast_message = new FancyToastMessage(fragment_activity, "Bu aramayla eşleşen iş emri bulunamadı.");
    		toast_message.setImage(R.drawable.ic_acil);
    		toast_message.show();
		}
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	getDialog().setTitle("Arama Seçenekleri");
    	
        View view = inflater.inflate(R.layout.search_fragment, container, false);

        isEmriRadioButton = (RadioButton) view.findViewById(R.id.radioButtonIsEmriSearch);
        isYeriRadioButton = (RadioButton) view.findViewById(R.id.radioButtonIsYeriSearch);
        isEmriEditText = (EditText) view.findViewById(R.id.editTextIsEmriSearch);
        isYeriEditText = (EditText) view.findViewById(R.id.editTextIsYeriSearch);
        searchButton = (ImageButton) view.findViewById(R.id.imageButtonSearch);
        
        searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the checked radio button decides which field is read; with neither checked,
				// a click does nothing. A name search needs at least three characters, so "ab"
				// gives a toast and no query.
				if (isYeriRadioButton.isChecked()) {
					if (isYeriEditText.getText().toString().length() < 3) {
						FancyToastMessage toast_message = new FancyToastMessage(fragment_activity, "Arama kelimeniz yeterli uzunlukta değil.");
		        		toast_message.setImage(R.drawable.ic_ariza);
		        		toast_message.show();
					}
					else
						searchByIsYeriAdi(isYeriEditText.getText().toString());
				}
				else if (isEmriRadioButton.isChecked()) {
					searchByIsEmriNo(isEmriEditText.getText().toString());
				}					
			}
		});
        
        isEmriEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				/* Move the cursor to the beginning */
				if (hasFocus == true)
					isEmriEditText.setSelection(0);
			}
		});
        
        // The two radio listeners keep the choice exclusive. Checking one unchecks the other,
        // which runs the other listener first and disables its field; control then returns here,
        // so this field is enabled, focused last and fully selected, and typing replaces its text.
        isEmriRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isYeriRadioButton.setChecked(!isChecked);
				isEmriEditText.setEnabled(isChecked);
				isEmriEditText.requestFocus();
				isEmriEditText.selectAll();			
			}
		});
        
        isYeriRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isEmriRadioButton.setChecked(!isChecked);
				isYeriEditText.setEnabled(isChecked);
				isYeriEditText.requestFocus();
				isYeriEditText.selectAll();			
			}
		});
        
        return view;
    }
    
}
