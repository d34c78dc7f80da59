package inject;

/** Hilt's injector type for the app's custom views: the application container is one. */
public interface ViewInjector {
}
