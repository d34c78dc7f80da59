package app.mireren

/**
 * The tag is built from the class's simple name, giving "MirerenLogMireren: ".
 */
object MirerenLog {
    val tag = "${MirerenLog::class.java.simpleName}Mireren: "
}
