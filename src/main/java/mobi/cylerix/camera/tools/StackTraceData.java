/*
 * Finds the calling code's file name, method name and line number by walking the stack trace of a
 * fresh Throwable. Frames whose file name contains the given caller name or this class's simple
 * name are skipped, so the first frame outside the logging code is kept.
 */
package mobi.cylerix.camera.tools;

import mobi.cylerix.cameraGL.tools.Text;

public class StackTraceData {
    private String mFileName;
    private int mLineNumber;
    private String mMethodName;

    public StackTraceData(String callerName) {
        set(callerName);
    }

    private void set(String callerName) {
        // Used to skip this class's own frames, which come first in the trace.
        String className = getClass().getSimpleName();
        Throwable throwable = new Throwable();
        StackTraceElement[] stackTraceElements = throwable.getStackTrace();

        if (stackTraceElements == null) {
            return;
        }

        String fileName = "";
        String methodName = "";
        int lineNumber = 0;

        // first frame outside of the logging classes
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            if (stackTraceElement == null) {
                continue;
            }

            fileName = stackTraceElement.getFileName();

            // A frame must have a file name that Text.isEmpty rejects and match neither name to be
            // chosen.
            if (!Text.isEmpty(fileName)
                    && !fileName.contains(callerName)
                    && !fileName.contains(className)) {

                methodName = stackTraceElement.getMethodName();
                lineNumber = stackTraceElement.getLineNumber();

                break;
            }
        }

        // If no frame qualifies, the file name from the last frame examined is kept, while the
        // method name stays empty and the line stays 0.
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
