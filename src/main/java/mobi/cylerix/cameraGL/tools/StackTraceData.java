/*
 * Records the file, method and line of the first stack frame whose source file name contains
 * neither a given class name nor this class's own simple name.
 */
package mobi.cylerix.cameraGL.tools;

public class StackTraceData {
    private String mFileName;
    private int mLineNumber;
    private String mMethodName;

    public StackTraceData(String classNameExclude) {
        set(classNameExclude);
    }

    private void set(String classNameExclude) {
        final String className = getClass().getSimpleName();
        final Throwable throwable = new Throwable();
        final StackTraceElement[] stackTraceElements = throwable.getStackTrace();
        if (stackTraceElements == null) {
            return;
        }
        String fileName = "";
        String methodName = "";
        int lineNumber = 0;
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            if (stackTraceElement == null) {
                continue;
            }
            fileName = stackTraceElement.getFileName();
            if (Text.isEmpty(fileName)) {
                continue;
            }
            // Substring match on the file name, so excluding "Console" also skips
            // "ConsoleUtils.java".
            if (fileName.contains(classNameExclude) || fileName.contains(className)) {
                continue;
            }
            methodName = stackTraceElement.getMethodName();
            lineNumber = stackTraceElement.getLineNumber();
            break;
        }
        mFileName = fileName;
        mMethodName = methodName;
        mLineNumber = lineNumber;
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
