package app.errors

/** Thrown by a dialog whose required arguments were not given. */
class MissingArgumentsException : IllegalStateException("Missing arguments")
