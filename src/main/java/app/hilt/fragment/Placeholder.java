/*
 * Empty final class with no members or behavior.
 */
package app.hilt.fragment;

public final class Placeholder { }
