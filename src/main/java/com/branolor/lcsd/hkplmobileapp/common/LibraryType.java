/*
 * Two library kinds, a static library and a book dispenser, with no extra data.
 */
package com.branolor.lcsd.hkplmobileapp.common;

public enum LibraryType {
	
	STATIC_LIBRARY,
    BOOK_DISPENSER
    
}
