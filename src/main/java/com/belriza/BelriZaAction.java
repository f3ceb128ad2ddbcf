/*
 * Builds and sends web service requests for a field service app. Each static method creates a
 * WebServiceConnection with an endpoint, namespace, SOAP action and method name. It fills parallel
 * arrays of parameter names and values, then hands them to requestWebServiceWithCallBack together
 * with the caller's Handler and an integer request code. Most calls add the service code, user
 * name and password stored in preferences. The methods share no state: isEmirleriniKapat only
 * routes each job to one of the two closing methods, and uploadFile reads a local file into memory
 * before sending it.
 */
package com.belriza;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.belriza.utils.Logger;
import com.belriza.utils.PreferenceConnector;
import com.belriza.utils.SystemInfo;
import com.soapwscall.WebServiceConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class BelriZaAction {
	
	/**
	 * Request codes passed with each call so a shared Handler can tell the calls apart; a new call
	 * needs an unused value (11 is currently free).
	 */
	public static int IS_EMRI_LISTESI 						= 1;
	public static int IS_EMRI_KAPAT 						= 2;
	public static int GPS_LOG					 			= 3;
	public static int GET_GPS					 			= 4;
	public static int SORUNLU_KAPAMA_TIPLERI	 			= 5;
	public static int LOGIN							 		= 6;
	public static int UPLOAD_FILE							= 7;
	public static int GFAC									= 8;
	public static int  GFSMC								= 9;
	public static int  FFAC									= 10;
	public static int  GET_LATEST_VERSION_CODE				= 12;
	
	/**
	 * Web servisi çağrısı yapılarak verilen iş emirinin kapatılmasını gerçekleştirir.
	 */
	public static void isEmriKapat(Context context, Handler handler, IsEmri is_emri)
	{
		WebServiceConnection wsc = new WebServiceConnection ("http://service-host.example/servislerws/ServislerWS.asmx?",
				  "R2.SERVISLER", 
				  "R2.SERVISLER/IsEmriKapat",
				  "IsEmriKapat");

		// Stored values are read with a null default, so before any login these nulls go into the
		// request unchanged.
		String servisKodu = PreferenceConnector.readString(context, "ServisKodu", null);
		String kullaniciAdi = PreferenceConnector.readString(context, "KullaniciAdi", null);
		String sifre = PreferenceConnector.readString(context, "Sifre", null);
		
		// Turns the job's problem-closing type into the code the service expects, using a lookup
		// kept by PreferenceConnector.
		String sorunlu_kapali_tipi_kodu = PreferenceConnector.getSorunluKapaliTipiKodu(context, is_emri.getSorunlu_kapali_tipi());
		
		// Names and values are matched by position, so both arrays must keep the same order and
		// length (23 entries each); a regular job fills the first 13 and sends the last ten as
		// empty strings.
		String[] propertyNames  = {
									"KullaniciAdi"		,
									"Sifre"			 	,
									"ServisKodu"		,
									"IsEmriNo" 			,
									"CozumTarihi" 		,
									"CozumSaati" 		,
									"CozumAciklama" 	,
									"KapatmaTuru" 		,
									"BarkodNo" 			,
									"SorunluKapatmaTuru",
									"RandevuTarihi" 	,
									"RandevuSaati"		,
									 "Yol" 				,
									"MudahaleTarih" 	,
									"MudahaleSaat" 		,
									"RefData1" 			,
									"RefData2" 			,
									"EskiSeriNo" 		,
									"EskiTerminalNo" 	,
									"YeniTerminalNo" 	,
									"Adaptor" 			,
									"PosArizali" 		,
									"GsmNo"				};
		
		// Object[] lets non-string getter results pass through; note that the "Yol" slot carries
		// the kilometre value.
		Object[] propertyValues = {
				kullaniciAdi,
				sifre,
				servisKodu,
				is_emri.getIs_emri_no(),
				is_emri.getCozum_tarihi(),	
				is_emri.getCozum_saati(),
				is_emri.getAciklama(),			
				is_emri.getKapatma_turu(),
				is_emri.getBarcode(),
				sorunlu_kapali_tipi_kodu,
				is_emri.getRandevu_tarihi(),
				is_emri.getRandevu_saati(),
				is_emri.getKilometre(),
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",				
				};
		
		wsc.requestWebServiceWithCallBack(context, handler, propertyNames, propertyValues, IS_EMRI_KAPAT); 
	}

	/**
	 * Closes a POS job through the same IsEmriKapat service method, changing only the values:
	 * BarkodNo carries the new serial number, and the old serial, terminal numbers, adaptor,
	 * faulty-POS flag and GSM number are filled instead of left empty.
	 */
	public static void posIsEmriKapat(Context context, Handler handler, PosIsEmri is_emri)
	{
		WebServiceConnection wsc = new WebServiceConnection("http://service-host.example/servislerws/ServislerWS.asmx?",
				  "R2.SERVISLER", 
				  "R2.SERVISLER/IsEmriKapat",
				  "IsEmriKapat");

		String servisKodu = PreferenceConnector.readString(context, "ServisKodu", null);
		String kullaniciAdi = PreferenceConnector.readString(context, "KullaniciAdi", null);
		String sifre = PreferenceConnector.readString(context, "Sifre", null);
		
		String sorunlu_kapali_tipi_kodu = PreferenceConnector.getSorunluKapaliTipiKodu(context, is_emri.getSorunlu_kapali_tipi());
		
		String[] propertyNames  = {
									"KullaniciAdi"		,
									"Sifre"			 	,
									"ServisKodu"		,
									"IsEmriNo" 			,
									"CozumTarihi" 		,
									"CozumSaati" 		,
									"CozumAciklama" 	,
									"KapatmaTuru" 		,
									"BarkodNo" 			,
									"SorunluKapatmaTuru",
									"RandevuTarihi" 	,
									"RandevuSaati"		,
									"Yol" 				,
									"MudahaleTarih" 	,
									"MudahaleSaat" 		,
									"RefData1" 			,
									"RefData2" 			,
									"EskiSeriNo" 		,
									"EskiTerminalNo" 	,
									"YeniTerminalNo" 	,
									"Adaptor" 			,
									"PosArizali" 		,
									"GsmNo"				};
		
		// Same 23-slot layout as isEmriKapat; only MudahaleTarih, MudahaleSaat, RefData1 and
		// RefData2 stay empty here.
		Object[] propertyValues = {
				kullaniciAdi,
				sifre,
				servisKodu,
				is_emri.getIs_emri_no(),
				is_emri.getCozum_tarihi(),	
				is_emri.getCozum_saati(),
				is_emri.getAciklama(),			
				is_emri.getKapatma_turu(),
				is_emri.getYeni_seri_no(),
				sorunlu_kapali_tipi_kodu,
				is_emri.getRandevu_tarihi(),
				is_emri.getRandevu_saati(),
				is_emri.getKilometre(),
				"",
				"",
				"",
				"",
				is_emri.getEski_seri_no(),
				is_emri.getEski_terminal_no(),
				is_emri.getYeni_terminal_no(),
				is_emri.getAdaptor(),
				is_emri.getPos_arizali(),
				is_emri.getGsm_no(),
				
									
				};
		
		// Uses the same request code as isEmriKapat, so the handler cannot tell POS and regular
		// closings apart by code alone.
		wsc.requestWebServiceWithCallBack(context, handler, propertyNames, propertyValues, IS_EMRI_KAPAT); 
	}
	
	/**
	 * Issues one close request per job in list order without waiting between them; an empty list
	 * sends nothing.
	 */
	public static void isEmirleriniKapat(Context context, Handler handler, List<IsEmri> kapali_is_emirleri)
	{
		// One helper serves the whole loop; it is opened and closed around each POS lookup, so the
		// database is held only during the read.
		BelriZaDatabaseHelper helper = new BelriZaDatabaseHelper(context);
		
		for (IsEmri is_emri : kapali_is_emirleri)
		{
			// getProje must not be null here, and only an exact, case-sensitive "POS" takes the
			// POS path.
			if (is_emri.getProje().equals("POS"))
			{
				helper.open();
				// Loads the full POS record for this job from the local database, since the plain
				// IsEmri lacks the POS-specific fields.
				PosIsEmri pos_ie = helper.getPosIsEmri(is_emri);
				helper.close();
				
				BelriZaAction.posIsEmriKapat(context, handler, pos_ie);
			}
			else 
				BelriZaAction.isEmriKapat(context, handler, is_emri);
		}

	}
	
	/**
	 * Requests the job list for the stored service code and credentials, tagged IS_EMRI_LISTESI.
	 */
	public static void isEmriListesiniAl(Context context, Handler handler)
	{	
		WebServiceConnection wsc = new WebServiceConnection ("http://service-host.example/servislerws/ServislerWS.asmx?",
															"R2.SERVISLER", 
															"R2.SERVISLER/IsEmriListesi",
															"IsEmriListesi");
		
		String servisKodu = PreferenceConnector.readString(context, "ServisKodu", null);
		String kullaniciAdi = PreferenceConnector.readString(context, "KullaniciAdi", null);
		String sifre = PreferenceConnector.readString(context, "Sifre", null);
							
		// Service code comes first here, unlike the closing calls, but each value still sits at
		// the same index as its name.
		String[] propertyNames  = { "ServisKodu", "KullaniciAdi", "Sifre"};
		String[] propertyValues = {servisKodu, kullaniciAdi, sifre};
			
			
		wsc.requestWebServiceWithCallBack(	context, 
											handler, 
											propertyNames, 
											propertyValues, 
											IS_EMRI_LISTESI); 
	}	
	
	/**
	 * Reports a position with the device ID sent as "IMEI"; longitude and latitude go out as the
	 * caller's strings, unchanged.
	 */
	public static void  gpsLog(Context context, Handler handler, String longitude, String latitude)
	{
		WebServiceConnection wsc = new WebServiceConnection ("http://service-host.example/servislerws/ServislerWS.asmx?",
				  "R2.SERVISLER", 
				  "R2.SERVISLER/GPS_Log",
				  "GPS_Log");
		
		String servisKodu = PreferenceConnector.readString(context, "ServisKodu", null);
		String kullaniciAdi = PreferenceConnector.readString(context, "KullaniciAdi", null);
		String sifre = PreferenceConnector.readString(context, "Sifre", null);
				
		String[] propertyNames = {"ServisKodu", "IMEI", "Longitude", "Latitude", "KullaniciAdi", "Sifre"};
				
		String IMEI = SystemInfo.getDeviceID(context);
		
		String[] propertyValues = {
		servisKodu, IMEI, longitude, latitude, kullaniciAdi, sifre};
				
		wsc.requestWebServiceWithCallBack(	context, 
											handler, 
											propertyNames, 
											propertyValues, 
											GPS_LOG);
	}
	
	public static void sorunluKapamaTipleriniAl(Context context, Handler handler)
	{
		WebServiceConnection wsc = new WebServiceConnection ("http://service-host.example/servislerws/ServislerWS.asmx?",
														 	 "R2.SERVISLER", 
														 	 "R2.SERVISLER/Sorunlu_Kapama_Tipleri",
														 	 "Sorunlu_Kapama_Tipleri");
		
		String servisKodu = PreferenceConnector.readString(context, "ServisKodu", null);
		String kullaniciAdi = PreferenceConnector.readString(context, "KullaniciAdi", null);
		String sifre = PreferenceConnector.readString(context, "Sifre", null);
				
		String[] propertyNames = {"ServisKodu", "KullaniciAdi", "Sifre"};
				
		String[] propertyValues = {servisKodu, kullaniciAdi, sifre};
				
		wsc.requestWebServiceWithCallBack(	context, 
											handler, 
											propertyNames, 
											propertyValues, 
											SORUNLU_KAPAMA_TIPLERI);
	}
	
	/**
	 * Uses the user name and password passed in rather than the stored ones, and adds the phone
	 * number and device ID read from SystemInfo.
	 */
	public static void login(Context context, Handler handler, String username, String password) {
		WebServiceConnection wsc = new WebServiceConnection(
				"http://service-host.example/servislerws/ServislerWS.asmx?",
				"R2.SERVISLER", 
				"R2.SERVISLER/Login",
				"Login");
		
		String[] propertyNames = { "KullaniciAdi", "Sifre", "TelefonNo", "TelefonIMEI" };

		String telefonNo = SystemInfo.getPhoneNumber(context);
		String telefonIMEI = SystemInfo.getDeviceID(context);

		String[] propertyValues = { username, password, telefonNo, telefonIMEI };

		wsc.requestWebServiceWithCallBack(
				context, 
				handler, 
				propertyNames,
				propertyValues,
				LOGIN);
	}
	
	/**
	 * The GFAC, GFSMC and FFAC calls go to a separate unlock endpoint under the R2.SPWS namespace
	 * and send no stored credentials; every value is passed through exactly as given.
	 */
	public static void GFAC(Context context, Handler handler, String  uniqueID, String  fiscalNumber, String  date, String  randValue, String  memoryNumber, 
							String  password)
	{
		WebServiceConnection wsc = new WebServiceConnection ("http://203.0.113.10/unlockws/UnlockService.asmx?",
				  											"R2.SPWS", 
				  											"R2.SPWS/GFAC",
				  											"GFAC");
		
		
		String[] propertyNames = {"UniqueID", "FiscalNumber", "Date", "RandValue", "MemoryNumber", "PassWord"};
				
		String[] propertyValues = {uniqueID, fiscalNumber, date, randValue, memoryNumber, password};
				
		wsc.requestWebServiceWithCallBack(	context, 
											handler, 
											propertyNames, 
											propertyValues, 
											GFAC);
	}
	
	/**
	 * Eight parameters, with the date split into separate year, month and day strings.
	 */
	public static void GFSMC(Context context, Handler handler, String  uniqueID, String passwordNo, String  year, String  month, String  day, String  fCode, 
									String  fNumber, String  password)
	{
		WebServiceConnection wsc = new WebServiceConnection ("http://203.0.113.10/unlockws/UnlockService.asmx?",
				  											"R2.SPWS", 
				  											"R2.SPWS/GFSMC",
				  											"GFSMC");
		
		
		String[] propertyNames = {"UniqueID", "PasswordNo", "Year", "Month", "Day", "FCode", "FNumber", "PassWord", };
				
		String[] propertyValues = {uniqueID, passwordNo, year, month, day, fCode, fNumber, password };
		
		wsc.requestWebServiceWithCallBack(	context, 
											handler, 
											propertyNames, 
											propertyValues, 
											GFSMC);
		
	}
	
	public static void FFAC(Context context, Handler handler, String  uniqueID, String password)
	{
		WebServiceConnection wsc = new WebServiceConnection ("http://203.0.113.10/unlockws/UnlockService.asmx?",
				  											"R2.SPWS", 
				  											"R2.SPWS/FFAC",
				  											"FFAC");
					
		String[] propertyNames = {"UniqueID", "PassWord"};
				
		String[] propertyValues = {uniqueID, password};
		
		wsc.requestWebServiceWithCallBack(	context, 
											handler, 
											propertyNames, 
											propertyValues, 
											FFAC);
	}
	
	/**
	 * Calls GenerateKey on a third endpoint (R2.YNYK) with a pass code fixed in code plus the
	 * caller's public key and IMEI; it is tagged with the FFAC request code, so its response
	 * arrives under the same code as FFAC.
	 */
	public static void GetServiceKey(Context context, Handler handler, String  publicKey, String _deviceIMEI)
	{
		WebServiceConnection wsc = new WebServiceConnection ("http://keys-host.example/ynykws/ynykws.asmx?",
				  											"R2.YNYK", 
				  											"R2.YNYK/GenerateKey",
				  											"GenerateKey");
	
		String[] propertyNames = {"passCode", "publicKey", "IMEI"};
				
		String[] propertyValues = {"PASSCODE_PLACEHOLDER", publicKey, _deviceIMEI};
		
		wsc.requestWebServiceWithCallBack(	context, 
											handler, 
											propertyNames, 
											propertyValues, 
											FFAC);
	}
	
	/**
	 * Same endpoint and fixed pass code as GetServiceKey, again tagged FFAC.
	 */
	public static void CheckPBState(Context context, Handler handler, String  IMEI)
	{
		WebServiceConnection wsc = new WebServiceConnection ("http://keys-host.example/ynykws/ynykws.asmx?",
				  											"R2.YNYK", 
				  											"R2.YNYK/CheckPBState",
				  											"CheckPBState");
	
		String[] propertyNames = {"IMEI", "Password"};
				
		String[] propertyValues = {IMEI, "PASSCODE_PLACEHOLDER"};
		
		wsc.requestWebServiceWithCallBack(	context, 
											handler, 
											propertyNames, 
											propertyValues, 
											FFAC);
	}	
	
	/**
	 * Sends the caller's details string as PBDetails, with the fixed pass code; also tagged FFAC.
	 */
	public static void PB_Sync(Context context, Handler handler, String  IMEI, String Details)
	{
		WebServiceConnection wsc = new WebServiceConnection ("http://keys-host.example/ynykws/ynykws.asmx?",
														  "R2.YNYK", 
														  "R2.YNYK/PBSync",
														  "PBSync");
		
		String[] propertyNames = {"IMEI", "PBDetails","Password"};
						
		String[] propertyValues = {IMEI, Details,"PASSCODE_PLACEHOLDER"};
		
		wsc.requestWebServiceWithCallBack(	context, 
									handler, 
									propertyNames, 
									propertyValues, 
									FFAC);
	}

	/**
	 * Reads a file from external storage into memory and sends its bytes as "f" together with its
	 * name, type, ticket id and stored credentials. For example, type "video" with "a.mp4" reads
	 * <external>/BelriZa/Photos/a.mp4, and any other type reads from BelriZa/Audios.
	 */
	public static void uploadFile(Context context, Handler handler, String filename, String type, String tickedid)
	{
		WebServiceConnection wsc = new WebServiceConnection ("http://service-host.example/servislerws/ServislerWS.asmx?",
														  	 "R2.SERVISLER", 
														  	 "R2.SERVISLER/UploadFile",
														  	 "UploadFile");
								
		File file;
		
		if (type.equals("video"))
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BelriZa/Photos/" + filename);
		else
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BelriZa/Audios/" + filename);
			
		
		
		try {
			// If the file is missing, the outer catch swallows the exception: nothing is sent,
			// logged or reported to the handler.
			FileInputStream fis = new FileInputStream(file);
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			 
			// Copies 1 KB at a time until read returns -1; a 2500-byte file takes reads of 1024,
			// 1024 and 452 bytes.
			byte[] buf = new byte[1024];
			
			try {
			    
			    for (int readNum; (readNum = fis.read(buf)) != -1;) {
			        bos.write(buf, 0, readNum);
			        System.out.println("read " + readNum + " bytes,");
			    }
			    
			} catch (IOException exception) {
				// After a read error the method still continues, so whatever bytes were read
				// before it are sent.
				Logger.appendLog("HATA: IO hatası oluştu. (BelriZaAction:UploadFile)" + exception.getMessage());
			} finally {
				try {
					// Closes the stream in finally so it is released even after a read error; a
					// failure to close is ignored.
					fis.close();
				} catch (IOException exception) {
				}
			}

			// The whole file is held in memory as one array, so its size is limited by the
			// available heap.
			byte[] bytes = bos.toByteArray();
			
			String kullaniciAdi = PreferenceConnector.readString(context, "KullaniciAdi", null);
			String sifre = PreferenceConnector.readString(context, "Sifre", null);
					
			// Unlike most calls, no ServisKodu is sent here, only the user name and password.
			String[] propertyNames = {"f", "fileName", "type", "tickedid", "KullaniciAdi", "Sifre"};
					
			Object[] propertyValues = {bytes, filename, type, tickedid, kullaniciAdi, sifre };
			
			wsc.requestWebServiceWithCallBack(	context, 
												handler, 
												propertyNames, 
												propertyValues, 
												UPLOAD_FILE); 
			
			} catch (FileNotFoundException e) {
				
			}
	}
	
	/**
	 * Asks the service for the latest version code, sending only the stored user name and
	 * password.
	 */
	public static void getLatestVersionCode(Context context, Handler handler)
	{
		WebServiceConnection wsc = new WebServiceConnection ("http://service-host.example/servislerws/ServislerWS.asmx?",
														  	 "R2.SERVISLER", 
														  	 "R2.SERVISLER/GetLatestVersionCode",
														  	 "GetLatestVersionCode");
		
		String kullaniciAdi = PreferenceConnector.readString(context, "KullaniciAdi", null);
		String sifre = PreferenceConnector.readString(context, "Sifre", null);
				
		String[] propertyNames = {"KullaniciAdi", "Sifre"};
				
		String[] propertyValues = {kullaniciAdi, sifre};
				
		wsc.requestWebServiceWithCallBack(	context, 
											handler, 
											propertyNames, 
											propertyValues, 
											GET_LATEST_VERSION_CODE);
	}
	
}
