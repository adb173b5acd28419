// Stand-in for the maker's tool library (not available): writes the fields marked with @ElementName as child
// elements of a JDOM element, and reads them back.
package com.selrenix.tools.xml.binding;

import java.lang.reflect.Field;

import org.jdom.Element;

public class XmlMapper {

	public static void writeFields(Element element, Object source) {
		try {
			for (Field field : source.getClass().getDeclaredFields()) {
				ElementName name = field.getAnnotation(ElementName.class);
				if (name != null) {
					field.setAccessible(true);
					element.addContent(new Element(name.name()).setText(String.valueOf(field.get(source))));
				}
			}
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Sets each marked field whose child element is present; Strings, numbers and booleans are read. */
	public static void readFields(Element element, Object target) {
		try {
			for (Field field : target.getClass().getDeclaredFields()) {
				ElementName name = field.getAnnotation(ElementName.class);
				String text = name == null ? null : element.getChildText(name.name());
				if (text != null) {
					field.setAccessible(true);
					field.set(target, parse(text.trim(), field.getType()));
				}
			}
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static Object parse(String text, Class<?> type) {
		if (type == float.class || type == Float.class) return Float.valueOf(text);
		if (type == double.class || type == Double.class) return Double.valueOf(text);
		if (type == int.class || type == Integer.class) return Integer.valueOf(text);
		if (type == long.class || type == Long.class) return Long.valueOf(text);
		if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(text);
		return text;
	}
}
