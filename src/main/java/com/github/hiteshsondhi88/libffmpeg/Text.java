package com.github.hiteshsondhi88.libffmpeg;

import android.content.res.Resources;

/**
 * Класс с функциями для работы со String
 * */
public class Text {

	/**
	 *   The function returns the string before the second dot ('.') .
	 *    A string without dots is returned as is
	 *    
	 *
	 *   Example
	 *   ver: 1.3.5f_11
	 *   is  1.3
	 *   
	 * */
	public static String cutAfterSecondDot(String source_text) {
		
		String   dot      = "."                                               ;
   		
		// Null and empty input are returned unchanged.
		if        ( isEmpty(source_text) || !source_text.contains(dot) )
			return                           source_text                      ;
		
		// A trailing dot is dropped by split, so "1." gives "1." and "1.3" gives "1.3".
		String[] seg      = source_text     .split("\\.")                    ;
		String   retval   = ""              ;
		int      schetchik = 0              ;
		
		for(String el : seg)                  {
			retval        += el             ;
			schetchik     += 1              ;
			
			// Only the first segment is followed by a dot. The loop stops after the second, so
			// "1.3.5f_11" gives "1.3".
			if       ( schetchik == 1 )     {
				retval    += dot            ;
			}
			
			if       ( schetchik == 2 )     {
				break                       ;
			}
		}
		
		return retval     ;
	}
	
	public static String getFromResources(Resources resources, int resourceID) {
		String text;
		try {
			text = resources  .getText(resourceID).toString();
		} catch (Resources.NotFoundException e) {
			ExceptionTool.process("Text.getFromResources", e);
				text = "";
		}
		return text;
	}
	
	/**
	 * Check on not has value string
	 * */
	public static       boolean  isEmpty   (String value) {
		             return  value == null || value .isEmpty();
	}

	public static       boolean  isNotEmpty(String value){
						return !isEmpty( value );
	}

	public static String fromNumber(Float number) {
		String s = String.valueOf(number);
		return number == null?
			   "0.0" : s;
	}
}
