/*
 * A mutable name and value pair; both fields start null.
 */
package com.wellaren.model;

public class NameValue {
	public String name;
	public String value;
}
