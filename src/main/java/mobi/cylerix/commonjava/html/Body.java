/*
 * The HTML body element as a Tag named "body"; addTag only delegates to Tag.
 */
package mobi.cylerix.commonjava.html;

public class Body extends Tag {

	public Body() {
		super("body", true);
	}
	
	@Override
	public void addTag(Tag tag) {
		super.addTag(tag);
	}

}
