/*
 * Static helpers that read device and app facts from Build, Locale, the os.arch property,
 * PackageManager, Settings.Secure and a cpufreq sysfs file. The only shared state is a static
 * ContentResolver, and getDeviceId returns "" until setContentResolver has been called. Failures
 * are logged through Console or ExceptionTool and replaced by fallbacks such as "", -1 or the
 * display country.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.MissingResourceException;

public class SystemInfo {

	private static ContentResolver mContentResolver;
	
	public static int getAPINumber   () {
		return Build.VERSION.SDK_INT;
	}
	
	public static boolean isAndroid6orLater() {
		// LOLLIPOP_MR1 is API 22, so this is true from API 23 (Android 6.0) on.
		return getAPINumber() > Build.VERSION_CODES.LOLLIPOP_MR1;
	}
	
	/* Получить версию приложения
	 */
	public static String getAppVersion(Activity activity) {
		PackageInfo pInfo;
		try {
			pInfo =  activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0 );
		} catch (PackageManager.NameNotFoundException e) {
			ExceptionTool.process("SystemInfo.getAppVersion", e);
			// A missing package yields an empty string rather than null.
			return "";
		}
		return pInfo.versionName;
	}
	
	/* Функция, возвращающая тип архитектуры устройства
	 */
	private static String  getArchitecture   () {
		return System       .getProperty("os.arch");
	}
	
	/*  Функция возвращает максимальную частоту процессора (МГц) среди
	 *  состояний из time_in_state, в которых процессор провёл ненулевое время;
	 *  -1, если файл недоступен
	 */
	public static int       getCPUMHz        () {
		// Each line holds a frequency in kHz and the time spent at it, and only cpu0 is read.
		String FILENAME_CPU_FREQUENCY_TRACE   = "/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state"                    ;	
		
		RandomAccessFile raf                  ;
		int      maxFrequency                 ;
		    // Stays -1 when the file cannot be opened or no state has positive time.
		    maxFrequency = -1                 ;
		try {
			raf = new RandomAccessFile(FILENAME_CPU_FREQUENCY_TRACE, "r")     ;
		} catch (FileNotFoundException e) {
			Console                    .exception(SystemInfo.class, e);
			return -1                                                         ;
		}                                                                         
		try {
		while(true)                                                               {
			try {                                                                  
				String line = raf.readLine()                                  ;
				if( line == null )
					break                                                     ;	
				// Splits on runs of whitespace, so splits[0] is the frequency and splits[1] is the
				// time.
				String[] splits = line.split("\\s+")                          ;
				if( splits == null ) {
					Console.error(SystemInfo.class, "splits == null");
					break                                                     ; }
				int freqMhz                                                   ;
				int time                                                      ;
				try {                                                          
					time = Integer.parseInt(splits[1])                        ;	
				} catch (NumberFormatException e) {                            
					Console                .exception(SystemInfo.class, e)     ;
					// A bad number ends the scan, returning the maximum found so far.
					return maxFrequency                                       ;
			    }                                                             
				// Zero-time states are skipped, so for lines "300000 10" and "1804800 0" the
				// result is 300.
				if( time > 0 ) {                                                
					try {                                                      
						// This converts kHz to MHz by integer division, so "1804800 52" gives 1804.
						freqMhz = Integer.parseInt(splits[0])/1000            ;
					}catch(NumberFormatException e) {                          
						Console            .exception(SystemInfo.class, e);
						return maxFrequency                               ; }
					if( freqMhz > maxFrequency )                              {                                                        
						maxFrequency = freqMhz                            ; } } }
			catch (IOException e) {
				Console                .exception(SystemInfo.class, e)     ;
				return maxFrequency                                           ;
			}
		}                                                                     
		// The finally block closes the file on this return and on every early return inside the
		// loop.
		return maxFrequency                                                   ;
		} finally {
			try { raf.close(); } catch (IOException e) { Console.exception(SystemInfo.class, e); }
		}
	}																          
	
	
	public static String    getCountryDisplay () {
		Locale l = Locale.getDefault();
		return l.getDisplayCountry();
	}
	
	/* Функция позволяет получить стандартный код страны в
	 * трёхбуквенном формате по ISO 3166 , например для России: RUS
	 * например для Италии: ITA
	 */
	public static String    getCountryISO    () {
		String countryISO;                                                    
		try {                                                                 
			Locale locale = Locale.getDefault();                              
			// This usually gives a three-letter code; if it throws, the fallback is the localized
			// country name, so callers may not get a code.
			countryISO = locale.getISO3Country();                             
		} catch (MissingResourceException e) {                                
			ExceptionTool.process("SystemnInfo.getCountryISO", e);            
			countryISO = SystemInfo.getCountryDisplay();                      
		}                                                                     
		return   countryISO                                                   ;
	}                                                                         
	                                                                          
	/* Функция позволяет получить id (идентификатор) устройства
	 */
	public static String    getDeviceId      () {
		// The resolver must have been set through setContentResolver first.
		if(mContentResolver == null) {
			Console.info("ContentResolver.getDeviceId(): no set content resolver");
			return "";
		}
		String deviceId 
		= Settings.Secure.getString( mContentResolver, Settings.Secure.ANDROID_ID);
		return    deviceId    ;
	}
	
	/* Функция позволяет получить наименование модели устройства
	 */
	public static String    getDeviceName    () {
        String manufacturer = Build.MANUFACTURER ;
        String model        = Build.MODEL        ;
        // Avoids repeating the maker: manufacturer "Acme" with model "Acme X1" gives "ACME X1",
        // and with model "X1" it also gives "ACME X1". The match is case-sensitive.
        if            ( model.startsWith(manufacturer) )
            return     model.toUpperCase()       ;
        else
            return     (manufacturer + " " + model).toUpperCase();
    }
	
	public static String    getLanguageCode  () {
		Locale locale  = Locale.getDefault();
		// Returns the full locale string such as "en_US", not just the language.
		return locale.toString()      ;
	}
	
	/* Функция возвращает версию операционной системы устройства
	 */
	public static String    getOSVersion     () {
		return Build.VERSION.RELEASE;
	}
	
	public static boolean isARM() {
		              String arch = getArchitecture()             ;
		// This is a plain substring test: "armv7l" gives true, while "aarch64" contains no "arm"
		// and gives false.
		return arch.toLowerCase().contains("arm")                 ;
	}
	
	/**
	 * ! used for appoint not the specific 64bit ARM but the  ARMv8 (AArch64)
	 */
	public static boolean isARM64() {
		              String arch = getArchitecture()             ;
		// Only an os.arch containing "aarch64" counts; other 64-bit ARM spellings give false.
		return arch.toLowerCase().contains("aarch64")             ;
	}

	public static void setContentResolver(ContentResolver contentResolver) {
		// The resolver is stored statically and shared by every later getDeviceId call.
		mContentResolver = contentResolver;
	}
	
}
