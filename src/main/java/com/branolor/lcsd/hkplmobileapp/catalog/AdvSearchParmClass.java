/*
 * Holds one advanced-search setup: a key, a keyword and six lists of selected options,
 * serializable and sortable by key.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import java.io.Serializable;
import java.util.ArrayList;

public class AdvSearchParmClass implements Serializable, Comparable<AdvSearchParmClass> {
	private static final long serialVersionUID = -398283190673691692L;
	public String key;
	public String keyword;
	
	public  ArrayList<String> selectedSearchField;
	public  ArrayList<String> selectedSearchFormat;
	public  ArrayList<String> selectedSearchMatch;
	public  ArrayList<String> selectedSearchLibrary;
	public  ArrayList<String> selectedSearchItemClass;
	public  ArrayList<String> selectedSearchCollection;

	@Override
	public int compareTo(AdvSearchParmClass another) {
		// Orders by key alone using String.compareTo, so a null key throws.
		return key.compareTo(another.key);
	}


	
}
