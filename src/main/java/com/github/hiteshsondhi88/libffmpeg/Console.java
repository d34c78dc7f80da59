/*
 * Logs messages to Android logcat at three levels: error, exception and info. The String overloads
 * log directly under a fixed tag for each level. The Class overloads first build a "Name.method: "
 * prefix and then route through getInfo by level constant to those String overloads. The method
 * part is the class's enclosing method for local or anonymous classes; otherwise StackTraceData
 * takes it from the first stack frame whose file name contains neither "Console" nor
 * "StackTraceData".
 */
package com.github.hiteshsondhi88.libffmpeg;

public class Console {

	private static final int ERROR = 2;
	private static final int 		EXCEPTION = 1;
	private static final int        INFO = 0;
	
	public static void error(Class objectClass, String  error) {
		getInfo(ERROR, objectClass, error);
	}
	
	public static void error( String error ) {
		android.util.Log.e(">> ERROR >> ", error);
	}
	
	public static void exception(Class objectClass, Throwable  t) {
		getInfo(EXCEPTION, objectClass, getExceptionMessage(t));
	}
	
	public static void exception(String text) {
		android.util.Log.e(">> EXCEPTION >> ", text);
	}
	
	/**
	 * Joins both message forms with " , ", so a plain exception usually shows the same text twice;
	 * a null throwable gets fixed placeholder text.
	 */
	private static String getExceptionMessage( Throwable  throwable) {
		if             ( throwable != null) {
			return         throwable.getMessage() + " , " + throwable.getLocalizedMessage();
		}
		else
			return          " not known exception (?)";
	}
	
	private static void getInfo(int type, Class objectClass, String text) {
		   String name ;
		if               ( objectClass == null ) {
			 StackTraceData  stackDataConsole = new StackTraceData( Console.class.getSimpleName() );
			 // With no class, the file name keeps its extension, giving for example
			 // "Foo.java.run".
			 name = stackDataConsole.getFileName() + "." + stackDataConsole.getMethodName();
		}
		else {
			 name = objectClass.getSimpleName() + ".";
			if         ( objectClass.getEnclosingMethod() == null )
				 name += new StackTraceData( Console.class.getSimpleName() ).getMethodName();
			else
				 name += objectClass.getEnclosingMethod().getName();
		}
		        text = name + ": " + text;
		getInfo                (type, text);            
	}
	
	private static void getInfo(int type, String message) {
		switch(type) {
		case ERROR:     error     (message);
			break;
		case EXCEPTION: exception (message);
			break;
		// Any unknown level constant falls through to info logging.
		case INFO:
		default:        info      (message);
			break;
		}
	}
	
	public static void info        ( Class obj_class , String text){
		getInfo(INFO, obj_class, text);
	}
	
	public static void info        ( String text){
		android.util.Log.i(">> INFO >> ", text);
	}
	
}
