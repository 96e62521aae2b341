/*
 * Marker type that every XmlParser.readResponse implementation returns.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

public interface XmlResponse {
}
