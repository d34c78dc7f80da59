package mobi.cylerix.commonjava.html;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An HTML element: attributes, then its child tags and raw expressions in the order they were added. */
public class Tag {

	private final String name;
	private final boolean closing;
	private final Map<String, TagAttribute> attributes = new LinkedHashMap<>();
	private final List<Object> content = new ArrayList<>();

	public Tag(String name, boolean closing) {
		this.name = name;
		this.closing = closing;
	}

	public void putAttribute(TagAttribute attribute) {
		attributes.put(attribute.getName(), attribute);
	}

	public void addTag(Tag tag) {
		content.add(tag);
	}

	public void addCustomExpression(String expression) {
		content.add(expression);
	}

	/** What goes between the opening and the closing tag. */
	protected String inner() {
		StringBuilder builder = new StringBuilder();
		for (Object part : content) {
			builder.append(part);
		}
		return builder.toString();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("<").append(name);
		for (TagAttribute attribute : attributes.values()) {
			builder.append(' ').append(attribute);
		}
		if (!closing) {
			return builder.append("/>").toString();
		}
		return builder.append('>').append(inner()).append("</").append(name).append('>').toString();
	}
}
