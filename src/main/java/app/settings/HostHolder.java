/*
 * Holds one AppHost reference, set in the constructor and never reassigned.
 */
package app.settings;

public final class HostHolder {
	public final AppHost host;
	public HostHolder(final AppHost host) {
		this.host = host;
	}
}
