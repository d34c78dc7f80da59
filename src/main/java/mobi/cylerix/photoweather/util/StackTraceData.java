package mobi.cylerix.photoweather.util;

/**
 * Records the file, method and line of the first caller frame outside this class and outside the
 * excluded file.
 */
public class StackTraceData {

    private String mFileName;
    private int mLineNumber;
    private String mMethodName;

    /**
     * @param fileNameUnwanted stack frames whose file name contains this text are skipped
     */
    public StackTraceData(String fileNameUnwanted) {
        set(fileNameUnwanted);
    }

    /**
     * Takes the first {@link StackTraceElement} whose file name is not empty
     * and contains neither the unwanted file name nor the name of this class,
     * and stores its file name, method name and line number.
     *
     * @param fileNameUnwanted text that skipped file names contain
     */
    private void set(String fileNameUnwanted) {

        // The frames of this constructor and set() come from StackTraceData.java, so matching on
        // the simple name skips them.
        final String simpleName = getClass().getSimpleName();
        StackTraceElement[] stackTraceElements = new Throwable()
                .getStackTrace();
        String fileName = "";

        if (stackTraceElements == null) {
            return;
        }

        // default values
        String methodName = "";
        int lineNumber = 0;

        for (StackTraceElement ste : stackTraceElements) {

            if (ste == null) {
                continue;
            }

            fileName = ste.getFileName();

            // fileNameUnwanted must not be null, or contains throws.
            if (Text.isEmpty(fileName) || fileName.contains(fileNameUnwanted)
                    || fileName.contains(simpleName)) {
                continue;
            }

            methodName = ste.getMethodName();
            lineNumber = ste.getLineNumber();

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
