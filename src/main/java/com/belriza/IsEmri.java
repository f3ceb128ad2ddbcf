/*
 * Serializable record of one work order, made mostly of string fields with getters and setters, so
 * it can travel between screens as an intent extra. The date is the one field with logic. setTarih
 * parses an ISO 8601 string into a Calendar, and getTarihString formats it for display, so
 * setTarih must succeed before getTarihString is called. The copy constructor duplicates every
 * field, and toString and getFullInfo join selected fields into text.
 */
package com.belriza;

import com.belriza.utils.ISO8601;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

public class IsEmri implements Serializable{
	
	/**
	 * Fixed version id for Java serialization. Data serialized under a different id or field
	 * layout may fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * All fields start null, and sla starts at 0, until a setter or the copy constructor fills
	 * them.
	 */
	private String kapatildi;
	private String onem;
	private String randevu;
	private Calendar tarih;
	private String is_emri_no;
	private String is_yeri_no;
	private String is_yeri_adi;
	private String il;
	private String is_emri_tipi;
	private String durum;
	private String musteri;
	private String proje;
	private String cozum_tarihi;
	private String cozum_saati;
	private String kapatma_turu;
	private String aciklama;
	private String barcode;
	private String barcode_type;
	private String kilometre;
	private String sorunlu_kapali_tipi;
	private String randevu_tarihi;
	private String randevu_saati;
	private String adres;
	
	private String telefon;
	private String musteri_aciklama;
	private String mudahale_tarihi;
	private String mudahale_saati;
	/**
	 * Numeric value; the list adapter shows coloured signs only for 24, 48 and 72.
	 */
	private int sla;
	
	private String ref_data1;
	private String ref_data2;
	
	/**
	 * Public, non-final static strings; nothing in this class reads them.
	 */
	public static String KAPATMA_TURU_KAPALI = "KAPALI";
	public static String KAPATMA_TURU_SORUNLU_KAPALI = "SKAPALI";
	
	/**
	 * Leaves every field at its default.
	 */
	public IsEmri()
	{
		
	}
	
	/**
	 * Copies field by field. The String fields are immutable, but tarih refers to the same
	 * Calendar object as the source, so changing that Calendar in one order changes the date in
	 * both.
	 */
	public IsEmri(IsEmri is_emri)
	{
		this.kapatildi = is_emri.kapatildi;
		this.onem = is_emri.onem;
		this.randevu = is_emri.randevu;
		this.tarih = is_emri.tarih;
		this.is_emri_no = is_emri.is_emri_no;
		this.is_yeri_no = is_emri.is_yeri_no;
		this.is_yeri_adi = is_emri.is_yeri_adi;
		this.il = is_emri.il;
		this.is_emri_tipi = is_emri.is_emri_tipi;
		this.durum = is_emri.durum;
		this.musteri = is_emri.musteri;
		this.proje = is_emri.proje;
		this.cozum_tarihi = is_emri.cozum_tarihi;
		this.cozum_saati = is_emri.cozum_saati;
		this.kapatma_turu = is_emri.kapatma_turu;
		this.aciklama = is_emri.aciklama;
		this.barcode = is_emri.barcode;
		this.barcode_type = is_emri.barcode_type;
		this.kilometre = is_emri.kilometre;
		this.sorunlu_kapali_tipi = is_emri.sorunlu_kapali_tipi;
		this.randevu_tarihi = is_emri.randevu_tarihi;
		this.randevu_saati = is_emri.randevu_saati;
		this.adres = is_emri.adres;
		this.telefon = is_emri.telefon;
		this.musteri_aciklama = is_emri.musteri_aciklama;
		this.mudahale_tarihi = is_emri.mudahale_tarihi;
		this.mudahale_saati  = is_emri.mudahale_saati;
		this.sla = is_emri.sla;
		this.ref_data1 = is_emri.ref_data1;
		this.ref_data2 = is_emri.ref_data2;

	}
	
	@Override
	public String toString()
	{	
		// Null fields appear as the text "null".
		return is_emri_no + " " + is_yeri_adi + " " + musteri + " " + proje;
	}
	
	public String getFullInfo()
	{
		// tarih is appended through Calendar's own toString, not in the dd/MM format of
		// getTarihString.
		return onem + " " + randevu + " " + tarih + " " + proje + "\n" + 
			   is_emri_no + " " + is_yeri_no + " " + is_yeri_adi + "\n" +
			   il + " " + is_emri_tipi + " " + durum + " " + musteri; 
	}
	
	public String getProje()
	{
		return proje;
	}
	
	public void setProje(String proje)
	{
		this.proje = proje;
	}
	
	public String getMusteri()
	{
		return musteri;
	}
	
	public void setMusteri(String musteri)
	{
		this.musteri = musteri;
	}
	
	public String getDurum()
	{
		return durum;
	}
	
	public void setDurum(String durum)
	{
		this.durum= durum;
	}
	
	public String getIs_emri_tipi()
	{
		return is_emri_tipi;
	}
	
	public void setIs_emri_tipi(String is_emri_tipi)
	{
		this.is_emri_tipi = is_emri_tipi;
	}
	
	public String getIl()
	{
		return il;
	}
	
	public void setIl(String il)
	{
		this.il = il;
	}
	
	public String getIs_yeri_adi()
	{
		return is_yeri_adi;
	}
	
	public void setIs_yeri_adi(String is_yeri_adi)
	{
		this.is_yeri_adi= is_yeri_adi;
	}
	
	public String getIs_yeri_no()
	{
		return is_yeri_no;
	}
	
	public void setIs_yeri_no(String is_yeri_no)
	{
		this.is_yeri_no = is_yeri_no;
	}
	
	public String getIs_emri_no()
	{
		return is_emri_no;
	}
	
	public void setIs_emri_no(String is_emri_no)
	{
		this.is_emri_no = is_emri_no;
	}
	
	public String getRandevu()
	{
		return randevu;
	}
	
	public void setRandevu(String randevu)
	{
		this.randevu = randevu;
	}
	
	public String getOnem()
	{
		return onem;
	}
	
	public void setOnem(String onem)
	{
		this.onem = onem;
	}
	
	/**
	 * Returns the stored Calendar itself, so a caller that modifies it changes this order's date.
	 */
	public Calendar getTarih()
	{
		return tarih;
	}
	
	/**
	 * On a ParseException the trace is printed and tarih keeps its previous value, which is null
	 * on a new object.
	 */
	public void setTarih(String tarih)
	{
		try {

			Calendar date = ISO8601.toCalendar(tarih);
			this.tarih = date;
			} 
		catch (ParseException e) 
		{

			e.printStackTrace();
		}	
	}
	
	public String getTarihString()
	{
		// Day, month, hour and minute are zero-padded to two digits, and MONTH gets +1 because
		// Calendar counts months from 0. Day 5, MONTH 2, hour 9 and minute 7 give "05/03/yyyy -
		// 09:07", where yyyy is the year unpadded. Throws NullPointerException if tarih was never
		// set.
		String date = String.format("%02d", tarih.get(Calendar.DAY_OF_MONTH)) + "/" +
					String.format("%02d", tarih.get(Calendar.MONTH) + 1) + "/" +
					tarih.get(Calendar.YEAR) + " - " +
					String.format("%02d", tarih.get(Calendar.HOUR_OF_DAY)) + ":" +
					String.format("%02d", tarih.get(Calendar.MINUTE));
		
		return date;
	}
	
	public String getBarcode()
	{
		return barcode;
	}
	
	public void setBarcode(String barcode)
	{
		this.barcode = barcode;
	}
	
	public String getBarcode_type()
	{
		return barcode_type;
	}
	
	public void setBarcode_type(String barcode_type)
	{
		this.barcode_type = barcode_type;
	}
	
	public String getCozum_tarihi()
	{
		return cozum_tarihi;
	}
	
	public void setCozum_tarihi(String cozum_tarihi)
	{
		this.cozum_tarihi = cozum_tarihi;
	}
	
	public String getCozum_saati()
	{
		return cozum_saati;
	}
	
	public void setCozum_saati(String cozum_saati)
	{
		this.cozum_saati = cozum_saati;
	}
	
	public String getKapatma_turu()
	{
		return kapatma_turu;
	}
	
	public void setKapatma_turu(String kapatma_turu)
	{
		this.kapatma_turu = kapatma_turu;
	}
	
	public String getAciklama()
	{
		return aciklama;
	}
	
	public void setAciklama(String aciklama)
	{
		this.aciklama = aciklama;
	}
	
	public String getKapatildi()
	{
		return kapatildi;
	}
	
	public void setKapatildi(String kapatildi)
	{
		this.kapatildi = kapatildi;
	}
	
	public String getKilometre()
	{
		return kilometre;
	}
	
	public void setKilometre(String kilometre)
	{
		this.kilometre = kilometre;
	}
	
	public String getSorunlu_kapali_tipi()
	{
		return sorunlu_kapali_tipi;
	}
	
	public void setSorunlu_kapali_tipi(String sorunlu_kapali_tipi)
	{
		this.sorunlu_kapali_tipi = sorunlu_kapali_tipi;
	}
	
	public String getRandevu_tarihi()
	{
		return randevu_tarihi;
	}
	
	public void setRandevu_tarihi(String randevu_tarihi)
	{
		this.randevu_tarihi = randevu_tarihi;
	}
	
	public String getRandevu_saati()
	{
		return randevu_saati;
	}
	
	public void setRandevu_saati(String randevu_saati)
	{
		this.randevu_saati = randevu_saati;
	}
	
	public String getAdres()
	{
		return adres;
	}
	
	public void setAdres(String adres)
	{
		this.adres = adres;
	}

	public String getMudahale_saati()
	{
		return mudahale_saati;
	}
	
	public void setMudahale_saati(String mudahale_saati)
	{
		this.mudahale_saati = mudahale_saati;
	}
	
	public String getMusteri_aciklama()
	{
		return musteri_aciklama;
	}
	
	public void setMusteri_aciklama(String musteri_aciklama)
	{
		this.musteri_aciklama = musteri_aciklama;
	}
	
	public String getTelefon()
	{
		return telefon;
	}
	
	public void setTelefon(String telefon)
	{
		this.telefon = telefon;
	}
	
	public String getMudahale_tarihi()
	{
		return mudahale_tarihi;
	}
	
	public void setMudahale_tarihi(String mudahale_tarihi)
	{
		this.mudahale_tarihi = mudahale_tarihi;
	}
	
	public String getRef_data1()
	{
		return ref_data1;
	}
	
	public void setRef_data1(String ref_data1)
	{
		this.ref_data1 = ref_data1;
	}
	
	public String getRef_data2()
	{
		return ref_data2;
	}
	
	public void setRef_data2(String ref_data2)
	{
		this.ref_data2 = ref_data2;
	}
	
	public int getSla()
	{
		return sla;
	}
	
	/**
	 * No range check is made; any int is stored.
	 */
	public void setSla(int value)
	{
		this.sla = value;
	}

}
