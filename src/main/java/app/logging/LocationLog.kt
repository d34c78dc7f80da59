package app.logging

/** The log tag of the location code (its simple name). */
class LocationLog
