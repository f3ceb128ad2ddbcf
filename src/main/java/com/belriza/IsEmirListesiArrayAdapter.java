/*
 * Renders work orders (IsEmri) as list rows. getView fills the text fields, picks an SLA sign, and
 * wires up the status icons and a detail button. Each icon goes through setInfoIcon, which shows
 * it only when a field matches an expected value and attaches a tap handler. That handler opens a
 * QuickAction popup through showTooltip, and for the phone icon the popup item also places a call.
 * The detail button opens a POS-specific screen loaded from the database, or a generic screen with
 * the item itself.
 */
package com.belriza;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quickaction.ActionItem;
import com.quickaction.QuickAction;

import java.util.List;

class IsEmirListesiArrayAdapter extends ArrayAdapter<IsEmri> 
{

	private Context context;
	private List<IsEmri> items;
	/**
	 * One helper per adapter, opened and closed around each POS lookup rather than held open.
	 */
	private BelriZaDatabaseHelper databasehelper;
	
	public IsEmirListesiArrayAdapter(Context context, int textViewResourceId, List<IsEmri> items) 
	{
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
		
		databasehelper = new BelriZaDatabaseHelper(context);
	}
	
	/**
	 * Shows a popup anchored to the tapped view. Only the phone icon (imageView4) gets an icon and
	 * a call action. Its text has the form "(number) ...", so substring(1,11) takes the ten
	 * characters after the parenthesis: telefon 2125550000 gives tel:02125550000.
	 */
	public void showTooltip(ActionItem tooltip, View view, final String text)
	{
		tooltip.setTitle(text);
		
		if (view.getId() == R.id.imageView4)
		{
			tooltip.setIcon(context.getResources().getDrawable(R.drawable.ic_call));
			tooltip.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:0" + text.substring(1,11)));
					context.startActivity(callIntent);
				}
			});
		}
	
		QuickAction qa = new QuickAction(view);
		qa.addActionItem(tooltip);
		qa.setAnimStyle(4);
		qa.show();	
	}
	
	/**
	 * Shows the icon and returns true when attribute equals value, or when value is null.
	 * Otherwise it hides the icon with INVISIBLE, which keeps its space, and returns false.
	 * attribute must be non-null, because equals runs before the null test on value.
	 */
	public boolean setInfoIcon(String attribute, String value, final String text, ImageView view, int resid)
	{
		
		if (attribute.equals(value) || value == null)
		{
			final ActionItem tooltip = new ActionItem();
			view.setVisibility(View.VISIBLE);
			view.setImageResource(resid);
			view.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View v)
				{
					showTooltip(tooltip, v, text);
				}
			});
			return true;
		}
		else
		{
			view.setVisibility(View.INVISIBLE);
			return false;
		}
		
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        // A recycled row keeps whatever the previous item left in it, so every field that varies
        // must be set on each call.
        View v = convertView;
        
        if (v == null) 
        {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
            v = vi.inflate(R.layout.isemirlistesirow, parent, false);
        }
        
        final IsEmri item = items.get(position);
        
        if (item != null) 
        {
        	
        	TextView tw1 = (TextView) v.findViewById(R.id.textViewIsEmriNo);
     		TextView tw2 = (TextView) v.findViewById(R.id.textViewIsYeriAdi);
     		TextView tw3 = (TextView) v.findViewById(R.id.textViewMusteri);
     		TextView tw4 = (TextView) v.findViewById(R.id.textViewProje);
     		TextView tw5 = (TextView) v.findViewById(R.id.textViewAdres);
     		TextView tw6 = (TextView) v.findViewById(R.id.textViewTelefon);
     		TextView tw7 = (TextView) v.findViewById(R.id.textViewTelefonInfo);
     		TextView tw8 = (TextView) v.findViewById(R.id.textViewSla);
     		TextView tw9 = (TextView) v.findViewById(R.id.textViewTarihZaman);
     		
     		ImageView bt1 = (ImageView) v.findViewById(R.id.imageView1);
     		ImageView bt2 = (ImageView) v.findViewById(R.id.imageView2);
     		ImageView bt3 = (ImageView) v.findViewById(R.id.imageView3);
     		ImageView bt4 = (ImageView) v.findViewById(R.id.imageView4);
     		
     		ImageView bt5 = (ImageView) v.findViewById(R.id.imageViewDetay);
     		ImageView iw = (ImageView) v.findViewById(R.id.imageViewSla);
     		
     		if (tw1 != null)
     			tw1.setText(item.getIs_emri_no());
     		if (tw2 != null)
     			tw2.setText(item.getIs_yeri_adi());
     		if (tw3 != null)
     			tw3.setText(item.getMusteri());
     		if (tw4 != null)
     			tw4.setText(item.getProje());
     		if (tw5 != null)
     			tw5.setText(item.getAdres());
     		// tw7, the label beside the phone number, is shown and hidden together with tw6. GONE
     		// removes both from the layout.
     		if (tw6 != null)
     			if (item.getTelefon() != null && !item.getTelefon().equals(""))
     			{
     				tw6.setVisibility(View.VISIBLE);
     				tw7.setVisibility(View.VISIBLE);
     				tw6.setText(item.getTelefon());
     			}
     			else
     			{
     				tw6.setVisibility(View.GONE);
     				tw7.setVisibility(View.GONE);
     			}
     		if (tw8 != null)
     			tw8.setText(String.valueOf(item.getSla()));
     		if (tw9 != null)
     			tw9.setText(item.getTarihString());
     		
     		if (iw != null)
     		{
     			iw.setAlpha(80);
     			
     			// 24, 48 and 72 pick the red, orange and green signs. Any other sla leaves
     			// whatever image the layout or a recycled row already had.
     			switch (item.getSla())
     			{
     				case 24:
     					iw.setImageResource(R.drawable.ic_sla_red);		// set sign
     					break;
     				case 48:
     					iw.setImageResource(R.drawable.ic_sla_orange);
     					break;
     				case 72: 
     					iw.setImageResource(R.drawable.ic_sla_green);
     					break;
     				default:
     					break;
     			}
     		}
     		
     		bt5.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					// getProje must be non-null here. The POS path reads a PosIsEmri for this item
					// from the database; every other project passes the item itself as a
					// Serializable extra.
					if (item.getProje().equals("POS"))
					{
						Intent detay_pos_is_emri = new Intent(context, PosIsEmriActivity.class); // open pos-specific activity
						databasehelper.open();
						PosIsEmri pos_is_emri = databasehelper.getPosIsEmri(item);
						databasehelper.close();
						
						detay_pos_is_emri.putExtra("item", pos_is_emri);				
						context.startActivity(detay_pos_is_emri);
					}
					else
					{
						Intent detay_is_emri = new Intent(context, IsEmriActivity.class);		// open generic activity
						
						detay_is_emri.putExtra("item", item);				
						context.startActivity(detay_is_emri);
					}
				}
			});
     		
     		
     		setInfoIcon(item.getOnem(), "Acil", "İş önemi: Acil", bt1, R.drawable.ic_acil);
     		
     		// If the type is not ARIZA, the same icon is retried for KURMA. When neither matches,
     		// the second call leaves the icon invisible.
     		if (!setInfoIcon(item.getIs_emri_tipi(), "ARIZA", "İş emri tipi: Arıza", bt2, R.drawable.ic_ariza))
    			setInfoIcon(item.getIs_emri_tipi(), "KURMA", "İş emri tipi: Kurulum", bt2, R.drawable.ic_kurma);
     		
     		setInfoIcon(item.getKapatildi(), "kapatildi", "Bu iş emri kapatılmıştır.", bt3, R.drawable.ic_done);
     		
     		// A null value makes setInfoIcon show the call icon unconditionally, so this non-empty
     		// check is what decides its visibility.
     		if (item.getTelefon() != null && !item.getTelefon().equals(""))
     			setInfoIcon(item.getTelefon(), null, "(" + item.getTelefon() + ") Arama için tıklayınız.", bt4, R.drawable.ic_call);
     		else
     			bt4.setVisibility(View.INVISIBLE);
        }
        
        return v;
    }

}
