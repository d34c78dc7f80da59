package app.di

/** What DependencyFactory hands out under index 7: an object whose work ends with the app. */
class Teardown
