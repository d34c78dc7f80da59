package mobi.cylerix.commonjava.html;

/** A name and a value; each kind writes itself in its own syntax. */
public abstract class Attribute {

	protected final String name;
	protected final String value;

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}
}
