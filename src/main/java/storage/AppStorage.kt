package storage

/** The app's storage, injected into MyApplication (which reads nothing from it). */
class AppStorage
