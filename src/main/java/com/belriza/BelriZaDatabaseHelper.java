package com.belriza;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belriza.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Wraps an SQLiteOpenHelper that stores work orders in two tables. open() must run before any
 * query method, because db stays null until then.
 */
public class BelriZaDatabaseHelper {
	private static final String DATABASE_NAME = "BelriZaApp";
	private static final int DATABASE_VERSION = 5;
	public static final String TABLE_ISEMRI = "is_emirleri";
	public static final String TABLE_POSISEMRI = "pos_is_emirleri";
    public static final String KEY_ONEM = "onem";
    public static final String KEY_RANDEVU = "randevu";
    public static final String KEY_TARIH = "tarih";
    public static final String KEY_IS_EMRI_NO = "_is_emri_no";
    public static final String KEY_IS_YERI_NO = "is_yeri_no";
    public static final String KEY_IS_YERI_ADI = "is_yeri_adi";
    public static final String KEY_IL = "il";
    public static final String KEY_IS_EMRI_TIPI = "is_emri_tipi";
    public static final String KEY_DURUM = "durum";
    public static final String KEY_MUSTERI = "musteri";
    public static final String KEY_PROJE = "proje";
    public static final String KEY_COZUM_TARIHI = "cozum_tarihi";
    public static final String KEY_COZUM_SAATI = "cozum_saati";
    public static final String KEY_KAPATMA_TURU = "kapatma_turu";
    public static final String KEY_ACIKLAMA = "aciklama";
    public static final String KEY_BARKOD = "barkod";
    public static final String KEY_BARKOD_TURU = "barkod_tipi";
    public static final String KEY_KAPATILDI = "kapatildi";
    public static final String KEY_KILOMETRE = "kilometre";
    public static final String KEY_SORUNLU_KAPALI_TIPI = "sorunlu_kapali_tipi";
    public static final String KEY_RANDEVU_TARIHI = "randevu_tarihi";
    public static final String KEY_RANDEVU_SAATI = "randevu_saati";
    public static final String KEY_ADRES = "adres";
    public static final String KEY_TELEFON = "telefon";
    public static final String KEY_MUSTERI_ACIKLAMA = "musteri_aciklama";
    public static final String KEY_REF_DATA_1 = "ref_data_1";
    public static final String KEY_REF_DATA_2 = "ref_data_2";
    public static final String KEY_SLA = "sla";
    public static final String KEY_MUDAHALE_TARIHI = "mudahale_tarihi";
    public static final String KEY_MUDAHALE_SAATI = "mudahale_saati";
    /**
     * The order here is a contract. cursorToIsEmri reads by position and saveIsEmriListesi builds
     * its value array in the same order. Index 3 is the work order number, 10 is the project, 17
     * the closed flag and 27 the SLA.
     */
    public static final String[] ISEMRI_COLUMNS = {KEY_ONEM, KEY_RANDEVU, KEY_TARIH, KEY_IS_EMRI_NO, KEY_IS_YERI_NO, KEY_IS_YERI_ADI, KEY_IL, KEY_IS_EMRI_TIPI, KEY_DURUM, KEY_MUSTERI, KEY_PROJE, KEY_COZUM_TARIHI, KEY_COZUM_SAATI, KEY_KAPATMA_TURU, KEY_ACIKLAMA, KEY_BARKOD, KEY_BARKOD_TURU, KEY_KAPATILDI, KEY_KILOMETRE, KEY_SORUNLU_KAPALI_TIPI, KEY_RANDEVU_TARIHI, KEY_RANDEVU_SAATI, KEY_ADRES, KEY_TELEFON, KEY_MUSTERI_ACIKLAMA, KEY_MUDAHALE_TARIHI, KEY_MUDAHALE_SAATI, KEY_SLA, KEY_REF_DATA_1, KEY_REF_DATA_2};
    public static final String KEY_ESKI_SERI_NO = "eski_seri_no";
    public static final String KEY_ESKI_TERMINAL_NO = "eski_terminal_no";
    public static final String KEY_YENI_SERI_NO = "yeni_seri_no";
    public static final String KEY_YENI_TERMINAL_NO = "yeni_terminal_no";
    public static final String KEY_POS_ARIZALI = "pos_arizali";
    public static final String KEY_ADAPTOR = "adaptor";
    public static final String KEY_GSM_NO = "gsm_no";
    /**
     * cursorToPosIsEmri reads by position, so index 3 is the new terminal number and 4 the new
     * serial number, not the other way round.
     */
    public static final String[] POSISEMRI_COLUMNS = {KEY_IS_EMRI_NO, KEY_ESKI_SERI_NO, KEY_ESKI_TERMINAL_NO, KEY_YENI_TERMINAL_NO, KEY_YENI_SERI_NO, KEY_POS_ARIZALI, KEY_ADAPTOR, KEY_GSM_NO};
	private final Context context;
    private DatabaseHelper dbhelper;
	private SQLiteDatabase db;
	/**
	 * Work order number is the primary key, so the save path looks a row up before choosing
	 * between insert and update.
	 */
	private static final String CREATE_ISEMRI_TABLE = "create table " + TABLE_ISEMRI + " (" + KEY_ONEM + " text not null, " + KEY_RANDEVU + " text not null, " + KEY_TARIH + " text not null,  " + KEY_IS_EMRI_NO + " text primary key, " + KEY_IS_YERI_NO + " text not null, " + KEY_IS_YERI_ADI + " text not null,  " + KEY_IL + " text not null, " + KEY_IS_EMRI_TIPI + " text not null, " + KEY_DURUM + " text not null, " + KEY_MUSTERI + " text not null, " + KEY_PROJE + " text not null, " + KEY_COZUM_TARIHI + " text, " + KEY_COZUM_SAATI + " text, " + KEY_KAPATMA_TURU + " text, " + KEY_ACIKLAMA + " text, " + KEY_BARKOD + " text, " + KEY_BARKOD_TURU + " text, " + KEY_KAPATILDI + " text not null, " + KEY_KILOMETRE + " text, " + KEY_SORUNLU_KAPALI_TIPI + " text, " + KEY_RANDEVU_TARIHI + " text, " + KEY_RANDEVU_SAATI + " text,  " + KEY_ADRES + " text, " + KEY_TELEFON + " text, " + KEY_MUSTERI_ACIKLAMA + " text, " + KEY_MUDAHALE_TARIHI + " text, " + KEY_MUDAHALE_SAATI + " text, " + KEY_SLA + " int, " + KEY_REF_DATA_1 + " text, " + KEY_REF_DATA_2 + " text);";
	private static final String CREATE_POSISEMRI_TABLE =	  "create table " + TABLE_POSISEMRI + " (" + KEY_IS_EMRI_NO + " text primary key, " + KEY_ESKI_SERI_NO + " text, " + KEY_ESKI_TERMINAL_NO + " text," + KEY_YENI_TERMINAL_NO + " text, " + KEY_YENI_SERI_NO + " text, " + KEY_POS_ARIZALI + " text, " + KEY_ADAPTOR + " text, " + KEY_GSM_NO + " text);";


	private static class DatabaseHelper extends SQLiteOpenHelper{
		DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
            try {
                // Dropping first lets this method also wipe the tables. onUpgrade and
                // saveIsEmriListesi rely on that.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_ISEMRI);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_POSISEMRI);
                db.execSQL(CREATE_ISEMRI_TABLE);
                db.execSQL(CREATE_POSISEMRI_TABLE);
            } catch (SQLException e) {
                // A failing statement is only printed, and a dropped table may then stay missing.
                e.printStackTrace();
            }
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards all stored rows instead of migrating them.
            Logger.appendLog("Veritabanı güncelleniyor. Eksi versiyon: " + oldVersion + ". Yeni version: " + newVersion);
            onCreate(db);
            // Needed because open() also calls this method directly. Without it the stored version
            // would stay low and every open() would wipe the data again.
            db.setVersion(DATABASE_VERSION);
		}
	}
	
	public BelriZaDatabaseHelper(Context ctx){
		this.context = ctx;
		dbhelper = new DatabaseHelper(context);
	}
	
	public BelriZaDatabaseHelper open() throws SQLException{
		db = dbhelper.getWritableDatabase();
        // Second guard, in case the stored version is still below DATABASE_VERSION after opening.
        if(db.getVersion() < DATABASE_VERSION){
            dbhelper.onUpgrade(db, db.getVersion(), DATABASE_VERSION);
        }
		return this;
	}
	
	/**
	 * Closes the shared database. db keeps its stale reference, so call open() again before any
	 * further query.
	 */
	public void close(){
		dbhelper.close();
	}

    /**
     * columns and args are paired by index, so args must be at least as long as columns. The row
     * id or -1 that insert returns is ignored.
     */
    public void insertToTable(String table, String[] columns, String[] args){
        ContentValues initialValues = new ContentValues();
        for(int i = 0; i < columns.length; i++){
            initialValues.put(columns[i], args[i]);
        }
        db.insert(table, null, initialValues);
    }

    public void deleteAllFromTable(String table){
        db.delete(table, null, null);
    }

    /**
     * Works on either table, since both are keyed by work order number.
     */
    public void deleteFromTable(String table, IsEmri isemri){
        String is_emri_no = isemri.getIs_emri_no();
        db.delete(table, KEY_IS_EMRI_NO + " =? ", new String[] {is_emri_no});
    }

    /**
     * The cursor comes back on its first row, or with getCount() 0 when nothing matches. The
     * caller must close it.
     */
    public Cursor getFromTable(String table, String[] columns, String is_emri_no) throws SQLException{
        Cursor mCursor = db.query(true, table, columns, KEY_IS_EMRI_NO + "=?", new String[] {is_emri_no}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * The loop follows values, so attributes must be at least as long. Returns true only if a row
     * with that number was changed.
     */
    public boolean updateValuesInTable(String table, String is_emri_no, String[] attributes, String[] values){
        ContentValues initialValues = new ContentValues();
        for(int i = 0; i < values.length; i++){
            initialValues.put(attributes[i], values[i]);
        }
        return db.update(table, initialValues, KEY_IS_EMRI_NO + "=?", new String[] {is_emri_no}) > 0;
    }

    /**
     * MAX over a text column compares strings, so it gives the latest date only if stored dates
     * sort as text. On an empty table the single row holds null.
     */
    public Cursor getLatestDate() throws SQLException{
        Cursor mCursor = db.query(TABLE_ISEMRI, new String[] {"MAX("+KEY_TARIH+")"}, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
	
	/**
	 * Returns an empty list when the table is empty.
	 */
	public List<IsEmri> getAllIsEmri(){
		List<IsEmri> isemri_list = new ArrayList<IsEmri>();
		
		Cursor cursor = db.query(TABLE_ISEMRI, ISEMRI_COLUMNS, null, null, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			IsEmri isemri = cursorToIsEmri(cursor);
			isemri_list.add(isemri);
			cursor.moveToNext();
		}
		cursor.close();
		return isemri_list;
	}

	/**
	 * attribute is pasted into the SQL, so it must be a column name. Only value is bound.
	 */
	public List<IsEmri> getIsEmriListWhere(String attribute, String value){
		List<IsEmri> isemri_list = new ArrayList<IsEmri>();
		
		Cursor cursor = db.query(true, TABLE_ISEMRI, ISEMRI_COLUMNS, attribute+"=?", new String[] {value}, null, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			IsEmri isemri = cursorToIsEmri(cursor);
			isemri_list.add(isemri);
			cursor.moveToNext();
		}
		cursor.close();
		return isemri_list;
	}

    /**
     * Substring match. For example, "34" matches "1345", and any % or _ inside value also acts as
     * a wildcard.
     */
    public List<IsEmri> getIsEmriListWithLike(String attribute, String value){
        List<IsEmri> isemri_list = new ArrayList<IsEmri>();
		
		Cursor cursor = db.query(true, TABLE_ISEMRI, ISEMRI_COLUMNS, attribute+" LIKE ?", new String[] {"%"+value+"%"}, null, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			IsEmri isemri = cursorToIsEmri(cursor);
			isemri_list.add(isemri);
			cursor.moveToNext();
		}
		cursor.close();
		return isemri_list;
    }
	
	/**
	 * The closed flag holds "kapatildi" for closed orders. Freshly saved rows get "kapatilmadi".
	 */
	public List<IsEmri> getKapaliIsEmriListesi(){
		return getIsEmriListWhere(KEY_KAPATILDI, "kapatildi");
	}
	
	public PosIsEmri getPosIsEmri(IsEmri is_emri){

		Cursor cursor = db.query(true, TABLE_POSISEMRI, POSISEMRI_COLUMNS, KEY_IS_EMRI_NO+"=?", new String[] {is_emri.getIs_emri_no()}, null, null, null, null);
		PosIsEmri emri = null;				
		if(cursor != null){
	    	cursor.moveToFirst();
	    	emri = cursorToPosIsEmri(is_emri, cursor);
	    	cursor.close();
		}
		return emri;
	}

	/**
	 * Columns 0–10 and 17 are NOT NULL in the schema and are read directly. Nullable ones keep the
	 * IsEmri default when null.
	 */
	private IsEmri cursorToIsEmri(Cursor cursor) {
		IsEmri item = new IsEmri();
		
		item.setOnem(cursor.getString(0));
		item.setRandevu(cursor.getString(1));
		item.setTarih(cursor.getString(2));
		item.setIs_emri_no(cursor.getString(3));
		item.setIs_yeri_no(cursor.getString(4));
		item.setIs_yeri_adi(cursor.getString(5));
		item.setIl(cursor.getString(6));
		item.setIs_emri_tipi(cursor.getString(7));
		item.setDurum(cursor.getString(8));
		item.setMusteri(cursor.getString(9));
		item.setProje(cursor.getString(10));
		if(!cursor.isNull(11))
			item.setCozum_tarihi(cursor.getString(11));
		if(!cursor.isNull(12))
			item.setCozum_saati(cursor.getString(12));
		if(!cursor.isNull(13))
			item.setKapatma_turu(cursor.getString(13));
		if(!cursor.isNull(14))
			item.setAciklama(cursor.getString(14));
		if(!cursor.isNull(15))
			item.setBarcode(cursor.getString(15));
        if(!cursor.isNull(16))
            item.setBarcode_type(cursor.getString(16));
        item.setKapatildi(cursor.getString(17));
        if(!cursor.isNull(18))
            item.setKilometre(cursor.getString(18));
        if(!cursor.isNull(19))
            item.setSorunlu_kapali_tipi(cursor.getString(19));
        if(!cursor.isNull(20))
            item.setRandevu_tarihi(cursor.getString(20));
        if(!cursor.isNull(21))
            item.setRandevu_saati(cursor.getString(21));
        if(!cursor.isNull(22))
            item.setAdres(cursor.getString(22));
        if(!cursor.isNull(23))
            item.setTelefon(cursor.getString(23));
        if(!cursor.isNull(24))
            item.setMusteri_aciklama(cursor.getString(24));
        if(!cursor.isNull(25))
            item.setMudahale_tarihi(cursor.getString(25));
        if(!cursor.isNull(26))
            item.setMudahale_saati(cursor.getString(26));
        if(!cursor.isNull(27))
            item.setSla(cursor.getInt(27));
        if(!cursor.isNull(28))
            item.setRef_data1(cursor.getString(28));
        if(!cursor.isNull(29))
            item.setRef_data2(cursor.getString(29));
		return item;
	}

	/**
	 * Index 0, the work order number, is skipped because the PosIsEmri takes it from is_emri.
	 */
	private PosIsEmri cursorToPosIsEmri(IsEmri is_emri, Cursor cursor) {
		PosIsEmri pos_is_emri = new PosIsEmri(is_emri);
		if(!cursor.isNull(1))
			pos_is_emri.setEski_seri_no(cursor.getString(1));
		if(!cursor.isNull(2))
			pos_is_emri.setEski_terminal_no(cursor.getString(2));
		if(!cursor.isNull(3))
			pos_is_emri.setYeni_terminal_no(cursor.getString(3));
		if(!cursor.isNull(4))
			pos_is_emri.setYeni_seri_no(cursor.getString(4));
		if(!cursor.isNull(5))
			pos_is_emri.setPos_arizali(cursor.getString(5));
		if(!cursor.isNull(6))
			pos_is_emri.setAdaptor(cursor.getString(6));
		if(!cursor.isNull(7))
			pos_is_emri.setGsm_no(cursor.getString(7));
		return pos_is_emri;
	}

    public void saveIsEmriListesi(SoapObject root) {
        // Drops and recreates both tables before storing the received list
        dbhelper.onCreate(db);
        // Since the tables were just emptied, a lookup below finds a row only when the same
        // ISEMRINO appears twice in this list. The later entry then overwrites the earlier one.
        int is_emri_size = root.getPropertyCount();
        for (int i = 0; i < is_emri_size; i++) {
            SoapObject is_emri_obj = (SoapObject) root.getProperty(i);
            // Missing properties become "". Fields the server does not send are filled locally:
            // SERINO goes to the barcode column, ACIKLAMA to the customer note, and the closed
            // flag starts as "kapatilmadi".
            String[] is_emri_values = {is_emri_obj.getPropertySafelyAsString("ONEM", "").toString(), is_emri_obj.getPropertySafelyAsString("RANDEVU", "").toString(), is_emri_obj.getPropertySafelyAsString("TARIHSAAT", "").toString(), is_emri_obj.getPropertySafelyAsString("ISEMRINO", "").toString(), is_emri_obj.getPropertySafelyAsString("ISYERINO", "").toString(), is_emri_obj.getPropertySafelyAsString("ISYERIADI", "").toString(), is_emri_obj.getPropertySafelyAsString("IL", "").toString(), is_emri_obj.getPropertySafelyAsString("ISEMRITIPI", "").toString(), is_emri_obj.getPropertySafelyAsString("DURUM", "").toString(), is_emri_obj.getPropertySafelyAsString("MUSTERI", "").toString(), is_emri_obj.getPropertySafelyAsString("PROJE", "").toString(), "", "", "", "", is_emri_obj.getPropertySafelyAsString("SERINO", "").toString(), "", "kapatilmadi", "", "", "", "", is_emri_obj.getPropertySafelyAsString("ADRES", "").toString(), is_emri_obj.getPropertySafelyAsString("TELEFON", "").toString(), is_emri_obj.getPropertySafelyAsString("ACIKLAMA", "").toString(), "", "", is_emri_obj.getPropertySafelyAsString("SLA", "").toString(), "", ""};
            Cursor cursor = getFromTable(TABLE_ISEMRI, ISEMRI_COLUMNS, is_emri_values[3]);
            if (cursor.getCount() == 0) {
                insertToTable(TABLE_ISEMRI, ISEMRI_COLUMNS, is_emri_values);
            } else {
                // Rewrites every column, including the closed flag.
                updateValuesInTable(TABLE_ISEMRI, is_emri_values[3], ISEMRI_COLUMNS, is_emri_values);
            }
            cursor.close();
            // Only work orders whose project is exactly "POS" get a POS row. It starts with the
            // old serial and terminal numbers, and all other fields are empty.
            if (is_emri_values[10].equals("POS")) {
                String[] pos_is_emri_values = {is_emri_obj.getPropertySafelyAsString("ISEMRINO", "").toString(), is_emri_obj.getPropertySafelyAsString("SERINO", "").toString(), is_emri_obj.getPropertySafelyAsString("TERMINALNO", "").toString(), "", "", "", "", ""};
                Cursor pos_cursor = getFromTable(TABLE_POSISEMRI, POSISEMRI_COLUMNS, is_emri_values[3]);
                if (pos_cursor.getCount() == 0) {
                    insertToTable(TABLE_POSISEMRI, POSISEMRI_COLUMNS, pos_is_emri_values);
                } else {
                    updateValuesInTable(TABLE_POSISEMRI, is_emri_values[3], POSISEMRI_COLUMNS, pos_is_emri_values);
                }
                pos_cursor.close();
            }
        }
    }
}
