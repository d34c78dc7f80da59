package com.github.hiteshsondhi88.libffmpeg;

/**
 * Records the file, method and line of the first stack frame outside the excluded classes, at
 * construction time.
 */
public class StackTraceData {

    private String mFileName;
    private int    mLineNumber;
    private String mMethodName;

    /**
     * Конструктор объекта, позволяет получить данные о месте в стеке вызовов, откуда был создан текущий объект
     */
    public StackTraceData(String excludeName) {
        set( excludeName );
    }

    /**
     * Функция, находящая в стеке вызовов первый элемент, имя файла которого не пустое
     * и не содержит ни excludeName, ни имени этого класса
     *
     * @param excludeName строка, которая не должна встречаться в имени файла найденного элемента стека
     */
    private void set(String excludeName) {
        String filename = "";
        String mathod   = "";
        int    linenumber = 0;
        String thisClassName = getClass().getSimpleName();
        StackTraceElement[] elements = (new Throwable()).getStackTrace();
        if ( elements == null ) {
            return;
        }
        // The filters are substring matches, so an excludeName of "Console" also skips a file
        // named "MyConsoleView.java".
        for ( StackTraceElement e : elements ) {
            if ( e == null )
                continue;
                filename = e.getFileName();
                if (Text.isEmpty(filename) )
                    continue;
                if ( filename.contains(excludeName) )
                    continue;
                if ( filename.contains(thisClassName) )
                    continue;

                // When no frame passes the filters, the method stays empty and the line number 0.
                mathod     = e.getMethodName();
                linenumber = e.getLineNumber   ();
                break;
        }
        mFileName   = filename   ;
        mMethodName = mathod     ;
        mLineNumber = linenumber ;
    }

    public String getFileName() {
        return mFileName;
    }

    public int getLineNumber() {
        return mLineNumber;
    }

    public String getMethodName() {
        return mMethodName;
    }

}
