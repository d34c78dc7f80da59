/*
 * Models a CSS rule as a name and an ordered attribute list. toString writes the name, then each
 * attribute's own string form inside braces, with no separators added between attributes.
 */
package mobi.cylerix.commonjava.html;

import java.util.ArrayList;
import java.util.List;

public class CssClass {
	
	private String name;
	private List<Attribute> attributeList;
	
	public CssClass() {
		attributeList = new ArrayList<>();		
	}

	public CssClass(String name) {
		this.name = name;
		attributeList = new ArrayList<>();
	}
	
	public void addAttribute(CssAttribute attribute) {
		attributeList.add(attribute);
	}
	
	public String getName() {
		return name;
	}
	
	public String getSimpleName() {
		// replaceFirst treats "." as a regular expression that matches any character, so the first
		// character is removed whatever it is; ".menu" becomes "menu". A null name, left by the
		// no-argument constructor, throws NullPointerException.
		return name.replaceFirst(".", "");
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(name);
		builder.append("{");
		for (Attribute attribute : attributeList) {
			builder.append(attribute);
		}
		builder.append("}");
		return builder.toString();
	}
}
