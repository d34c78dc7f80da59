/*
 * An HTML attribute written as name="value", with the value inserted as it is.
 */
package mobi.cylerix.commonjava.html;

public class TagAttribute extends Attribute {

	public TagAttribute(String name, String value) {
		super(name, value);
	}

	@Override
	public String toString() {
		return name + "=\"" + value + "\"";
	}
}
