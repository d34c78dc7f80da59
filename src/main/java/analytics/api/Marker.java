package analytics.api;

/**
 * Marker interface without members.
 */
public interface Marker {}
