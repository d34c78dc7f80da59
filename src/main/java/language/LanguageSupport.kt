package language

/** The languages that place and weather names are asked in; any other device language asks in English. */
object LanguageSupport {
    @JvmField
    val supportedLanguages: Set<String> = setOf("en", "de", "fr", "es", "it", "pt", "nl", "pl", "ru", "tr", "ja", "zh")
}
