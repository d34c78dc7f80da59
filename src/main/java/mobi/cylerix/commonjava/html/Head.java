/*
 * The HTML head element as a Tag named "head"; addTag only delegates to Tag.
 */
package mobi.cylerix.commonjava.html;

public class Head extends Tag {

	public Head() {
		super("head", true);
	}
	
	@Override
	public void addTag(Tag tag) {
		super.addTag(tag);
	}

}
