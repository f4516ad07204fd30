/*
 * Looks up constants of an enum class that implements EnumInterface, either by numeric id, by
 * label ignoring case, or by a name that prefixes the text, and writes a constant's label into a
 * JSONObject. Each lookup walks getEnumConstants in declaration order and returns the first match,
 * so clazz must be an enum type. When nothing matches, the lookup throws IllegalArgumentException
 * without a message. The two three-argument forms try one key and then fall back to the other.
 */
package com.peltanex.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IEnum {
	/**
	 *
	 * Object types interface:
	 *
	 */
	public interface EnumInterface {
		public int id();
		public int ordinal();
		public String name();
		public String label();
	}
	public interface EnumInterfaceEx extends EnumInterface {
		public void put(JSONObject object) throws JSONException;
		public void put(String key, JSONObject object) throws JSONException;
	}

	/**
	 * The first constant whose id() equals id wins, so when ids repeat, the earliest declared
	 * constant is returned.
	 */
	public static <E extends EnumInterface> E as(Class<E> clazz, int id) throws IllegalArgumentException {
		for (E type: clazz.getEnumConstants())
			if (type.id() == id)
				return type;
		throw new IllegalArgumentException();
	}

	/**
	 * Runs two passes. A case-insensitive label match anywhere in the enum beats any name prefix.
	 * Otherwise the first constant whose upper-cased name starts the upper-cased text wins, e.g.
	 * text "red_light" matches a constant named RED. Null or empty text throws at once.
	 */
	public static <E extends EnumInterface> E as(Class<E> clazz, String text) throws IllegalArgumentException {
		if (!TextUtils.isEmpty(text)) {
			for (E type: clazz.getEnumConstants())
				if (text.equalsIgnoreCase(type.label()))
					return type;
			text = text.toUpperCase();
			for (E type: clazz.getEnumConstants())
				if (text.startsWith(type.name().toUpperCase()))
					return type;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * If no constant has this id, the text lookup decides, and its exception is the one that
	 * reaches the caller.
	 */
	public static <E extends EnumInterface> E as(Class<E> clazz, int id, String text) throws IllegalArgumentException {
		try {
			return as(clazz, id);
		} catch (IllegalArgumentException e) {
		}
		return as(clazz, text);
	}
	/**
	 * Text is tried first and the id is the fallback, so here it is the id lookup's exception that
	 * propagates.
	 */
	public static <E extends EnumInterface> E as(Class<E> clazz, String text, int id) throws IllegalArgumentException {
		try {
			return as(clazz, text);
		} catch (IllegalArgumentException e) {
		}
		return as(clazz, id);
	}
	/**
	 * There is no break, so when several names prefix the text the last one decides. The name and
	 * one separator are skipped: name FOO and text "foo_12" give "12", text "foo" gives "". Returns
	 * null for empty text or no match.
	 */
	public static <E extends EnumInterface> String identity(Class<E> clazz, String text) {
		String identity = null;
		if (!TextUtils.isEmpty(text)) {
			String copy = text.toUpperCase();
			for (E type: clazz.getEnumConstants()) {
				if (copy.startsWith(type.name().toUpperCase()))
					identity = text.substring(Math.min(type.name().length()+1, text.length()));
			}
		}
		return identity;
	}
	
	
	/**
	 * Stores the label, not the name or id, which as(clazz, String) matches in its first pass.
	 * JSONObject.put returns the same object, which allows chaining.
	 */
	public static JSONObject put(JSONObject object, String key, EnumInterface value) throws JSONException {
		return object.put(key, value.label());
	}
}
