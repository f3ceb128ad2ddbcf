/*
 * Main work-order screen: it loads orders from the local database into a ListView, filters them by
 * customer or by SLA time, and drives server sync through BelriZaAction calls whose replies arrive
 * on handler. A refresh is a chain. updateList asks for the latest version code; only if the app
 * is current does that reply send the closed orders and request a new list, and the list reply
 * saves the orders and redraws. listInit must run before a filtered listViewUpdate, since it fills
 * items and the customer lists. The database is opened in onCreate, onResume and every handler
 * message, and closed in onPause and onDestroy.
 */
package com.belriza;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belriza.utils.Logger;
import com.belriza.utils.PreferenceConnector;
import com.belriza.utils.SystemInfo;
import com.soapwscall.WebServiceCall;
import com.ui.FancyToastMessage;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ShowListActivity extends FragmentActivity {

	private BelriZaDatabaseHelper datasource;
	/**
	 * Dispatches on msg.arg1 (result of the call) and msg.arg2 (which action), with the SOAP reply
	 * in msg.obj; a null reply to a successful call is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			datasource.open();
			SoapObject response;
			
			response = (SoapObject) msg.obj;
			// 	Result: Successful
			if (msg.arg1 == WebServiceCall.SUCCESSFUL_CALL_CODE) {
				if (msg.arg2 == BelriZaAction.GET_LATEST_VERSION_CODE) {
					if (response == null)
						;
					else {
						String latest_version_number_str = response.getProperty(0).toString();
			    		int latest_version_number = Integer.valueOf(latest_version_number_str).intValue();
			    		
			    		int current_version_number = SystemInfo.getVersionCode(getApplicationContext());
			    		// The server's version code, read from the reply's first property, is
			    		// compared with the installed one. Server 12 against installed 11 shows
			    		// the outdated toast and stops; 11 against 11 starts the refresh.
			    		if (latest_version_number > current_version_number) {
			    			FancyToastMessage toast_message = new FancyToastMessage(ShowListActivity.this, "Uygulamanız güncel değil. Lütfen Android Market'den güncel versiyonu indiriniz...");
			        		toast_message.setImage(R.drawable.ic_ariza);
			        		toast_message.show();
			    		}
			    		else {
			    			FancyToastMessage toast_message = new FancyToastMessage(ShowListActivity.this, "Liste yenileniyor");
			    			toast_message.setImage(R.drawable.ic_refresh);
			        		toast_message.show();
			        		
			        		// Closed orders are sent before the new list is requested; each reply
			        		// comes back to this handler as its own message.
			        		BelriZaAction.isEmirleriniKapat(getApplicationContext(), handler, datasource.getKapaliIsEmriListesi());
			        		BelriZaAction.isEmriListesiniAl(getApplicationContext(), handler);
			    		}
					}						
				}
				if (msg.arg2 == BelriZaAction.IS_EMRI_LISTESI) {
					if (response == null)
						;
					else {
						ArrayAdapter<IsEmri> adapter = (ArrayAdapter<IsEmri>) list.getAdapter();
						try {
							// The order rows are nested as property 0, then its property 1, then
							// that one's property 0. A reply without them throws
							// ArrayIndexOutOfBoundsException, which the catch below treats as
							// having no orders.
							SoapObject soap_root  = (SoapObject) response.getProperty(0);
							SoapObject soap_vector = (SoapObject) soap_root.getProperty(1);
							soap_root = (SoapObject) soap_vector.getProperty(0);
							datasource.saveIsEmriListesi(soap_root);
							adapter.notifyDataSetChanged();
							// listInit reloads items from the rows just saved and resets the
							// customer lists, so the new data is shown unfiltered.
							listInit();
							listViewUpdate(items, FilterFragment.NONE);
							FancyToastMessage toast_message = new FancyToastMessage(ShowListActivity.this, "Liste yenilendi");
				    		toast_message.setImage(R.drawable.ic_done);
				    		toast_message.show();
				    		
							// The newest order date is kept in preferences under LatestDate, read
							// from column 0 of the helper's cursor.
							Cursor latest_date = datasource.getLatestDate();
							PreferenceConnector.writeString(getApplicationContext(), "LatestDate", 
									latest_date.getString(0));
							latest_date.close();
						} catch (ArrayIndexOutOfBoundsException e) {
							Toast.makeText(ShowListActivity.this, "Kayıtlı iş emriniz bulunmamaktadır.", Toast.LENGTH_LONG).show();
							// With no orders on the server, both local order tables are emptied so
							// the list shows nothing.
							datasource.deleteAllFromTable("is_emirleri");
							datasource.deleteAllFromTable("pos_is_emirleri");
							listInit();
							listViewUpdate(items, FilterFragment.NONE);
						}
					}
				}
				else if (msg.arg2 == BelriZaAction.IS_EMRI_KAPAT) {
					if (response == null)
						;
					else {
						String response_str = response.getProperty(0).toString();
						// A reply of "-1" shows the failure toast. Any other value becomes the
						// base name of the uploads: "57" uploads 57-0.jpg, 57-1.jpg and 57-2.jpg
						// as video and 57.3gp as audio, each tagged with 57.
						if (!response_str.equals("-1")) {
							Toast.makeText(getApplicationContext(), "İş emri kapatıldı", Toast.LENGTH_SHORT).show();
							BelriZaAction.uploadFile(getApplicationContext(), handler, response_str+"-0.jpg", "video", response_str);
							BelriZaAction.uploadFile(getApplicationContext(), handler, response_str+"-1.jpg", "video", response_str);
							BelriZaAction.uploadFile(getApplicationContext(), handler, response_str+"-2.jpg", "video", response_str);
							BelriZaAction.uploadFile(getApplicationContext(), handler, response_str+".3gp", "audio", response_str);
						}
						else
							Toast.makeText(getApplicationContext(), "İş emri kapatılamadı! Tekrar deneyiniz...", Toast.LENGTH_SHORT).show();
					}
				}
				else if (msg.arg2 == BelriZaAction.SORUNLU_KAPAMA_TIPLERI) {
					if (response == null)
						;
					else {
						try {
							// Same nesting as the order list, but the rows are stored in
							// preferences instead of the database.
							SoapObject soap_root  = (SoapObject) response.getProperty(0);
							SoapObject soap_vector = (SoapObject) soap_root.getProperty(1);
							soap_root = (SoapObject) soap_vector.getProperty(0);
							PreferenceConnector.saveSorunluKapatmaTipleri(getApplicationContext(), soap_root);
						} catch (ArrayIndexOutOfBoundsException e) {
							Toast.makeText(getApplicationContext(), "Sorunlu kapama tipleri alınamadı.", Toast.LENGTH_SHORT).show();
							Logger.appendLog("Sorunlu kapama tipleri alınamadı. " + e.getMessage());
						}
					}
				}
				else if (msg.arg2 == BelriZaAction.UPLOAD_FILE) {
					if (response == null)
						;
					else {
						
					}
				}
			}
			// 	Result: WebServiceError
			else if (msg.arg1 == WebServiceCall.WEB_SERVICE_ERROR_CODE) {
				Toast.makeText(ShowListActivity.this, "HATA: BelriZa sunucu hatası.", Toast.LENGTH_LONG).show();
			}
			// 	Result: ConnectionError
			else if (msg.arg1 == WebServiceCall.CONNECTION_ERROR_CODE) {
				Toast.makeText(ShowListActivity.this, "HATA: Cevap alınamadı. Lütfen bağlantınızı kontrol ediniz.", Toast.LENGTH_LONG).show();
			}
		};
	};
	
	public ListView list;
	/**
	 * Every order from the last listInit; onCreate, onResume and the handler redraw from it.
	 */
	public List<IsEmri> items;
	/**
	 * Distinct customer names from items, offered by the customer filter dialog.
	 */
	public ArrayList<String> unfiltered_list;
	/**
	 * Current selections: customer names for MUSTERI, or SLA labels with an optional trailing
	 * number of hours for SLA.
	 */
	public ArrayList<String> filtered_list;
	public TextView textview1;
	public TextView counter;
	public String serviceCode;
	public ArrayList<String> unfiltered_sla_list;
	
	public DialogFragment filter_fragment;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	overridePendingTransition(R.anim.fall_from_top, R.anim.hold);
    	setContentView(R.layout.show_activity);
    	
        list = (ListView) findViewById(android.R.id.list);
        // Fixed SLA choices; the labels must match the strings that listViewUpdate checks.
        unfiltered_sla_list = new ArrayList<String>();
        unfiltered_sla_list.add("SLA Kritik");
        unfiltered_sla_list.add("SLA Aşmış");
        
        datasource = new BelriZaDatabaseHelper(this);
        serviceCode = PreferenceConnector.readString(this, "ServisKodu", null);
        
        // Problem-close types are fetched on every start, but the order list only when the
        // activity is launched with the FromLoginActivity extra; otherwise the stored list is
        // shown.
        BelriZaAction.sorunluKapamaTipleriniAl(this, handler);
        if (getIntent().getStringExtra("FromLoginActivity") != null)
    		BelriZaAction.isEmriListesiniAl(this, handler);
        datasource.open();
        listInit();
        listViewUpdate(items, FilterFragment.NONE);

    }
    
    /**
     * filter_criteria NONE shows every order, MUSTERI keeps the customers named in filtered_list,
     * and SLA applies the SLA selections in filtered_list (FilterFragment's codes, which are also
     * the dialogs' tags).
     */
    public void listViewUpdate(List<IsEmri> new_list, int filter_criteria) {
    	List<IsEmri> filtered = new ArrayList<IsEmri>();
    	if (filter_criteria == FilterFragment.NONE) {
    		// With NONE the adapter gets the very list object passed in, not a copy.
    		filtered = new_list;	
    	}
    	else if (filter_criteria == FilterFragment.MUSTERI) {
    		for (IsEmri item : new_list) {
    			if (filtered_list.contains(item.getMusteri()))
    				filtered.add(item);
    		}
    	}
    	else if (filter_criteria == FilterFragment.SLA) {
    		for (IsEmri item : new_list) {
    			// Hours since the order's date, truncated toward zero, so 14 h 50 min counts as
    			// 14. With SLA 20, 14 h is critical (14 ≥ 13 and ≤ 20) and 21 h is exceeded. A
    			// trailing selection "5" also keeps a 16 h order, because 20 − 16 = 4 ≤ 5.
    			int diff_in_hours = (int) ((SystemInfo.getCurrentTime().getTimeInMillis() - item.getTarih().getTimeInMillis())/3600000);
    			int diff_from_sla = item.getSla() - diff_in_hours;
    		
    			// The branches are tried in order and the first match adds the item, so no order
    			// is added twice; the numeric check reads only the last entry of filtered_list.
    			if (filtered_list.contains("SLA Kritik") && diff_in_hours >= (item.getSla()*0.65) && item.getSla() >= diff_in_hours)
    				filtered.add(item);
    			else if (filtered_list.contains("SLA Aşmış") && diff_in_hours > item.getSla())
    				filtered.add(item);
    			else if (filtered_list.size() > 0 && filtered_list.get(filtered_list.size()-1).matches("[0-9]+") && 
    					diff_from_sla <= Integer.valueOf(filtered_list.get(filtered_list.size()-1)))
    				filtered.add(item);
    		}
    	}
    	
    	
		// A new adapter is built and set on every call, replacing the previous one.
		IsEmirListesiArrayAdapter adapter = new IsEmirListesiArrayAdapter(this,
                android.R.layout.simple_list_item_1,
                filtered);
		
		list.setAdapter(adapter);
    }
    
    public void listInit() {
    	items = datasource.getAllIsEmri();
    	
        unfiltered_list = new ArrayList<String>();
        filtered_list = new ArrayList<String>();
        
        // Customer names keep the order of their first appearance, and filtered_list starts as a
        // copy of all of them, so every customer begins selected.
        for (IsEmri item : items) {
        	if (!unfiltered_list.contains(item.getMusteri().toString()))
        		unfiltered_list.add(item.getMusteri().toString());
        }
        
        filtered_list = (ArrayList<String>) unfiltered_list.clone();
    }
    
    public void updateList(View view) {
    	// Starts the refresh chain; the list changes only when the handler gets the order-list
    	// reply.
    	BelriZaAction.getLatestVersionCode(this, handler);
    }
    
    public void showFilterDialog(View view) {
        new FilterFragment(this, unfiltered_list, false).show(getSupportFragmentManager(), String.valueOf(FilterFragment.MUSTERI));
    }
    
    public void showSlaFilterDialog(View view) {
        new FilterFragment(this, unfiltered_sla_list, true).show(getSupportFragmentManager(), String.valueOf(FilterFragment.SLA));
    }
    
    public void showSearchDialog(View view) {
        DialogFragment search_fragment = new SearchFragment(this);
        search_fragment.show(getSupportFragmentManager(), "searchMaker");
    }
    
    public void goToPasswordActivity(View view) {
    	Intent intent = new Intent(this, PasswordActivity.class);
    	startActivity(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onResume() {
    	// Reloads from the database on every return to the screen, which drops any active filter
    	// or search result.
    	datasource.open();
    	listInit();
		listViewUpdate(items, FilterFragment.NONE);
    	
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	overridePendingTransition(R.anim.hold, R.anim.disapear_from_top);
    	// Pairs with the open in onResume.
    	datasource.close();
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	// A reply that came while paused opened the database again.
    	datasource.close();
    	super.onDestroy();
    }
    
  

}
