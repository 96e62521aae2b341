/*
 * Turns a TermsAndConditions document into a map keyed by each tac entry's type text, wrapped in a
 * TermsAndConditionsXmlResponse. readResponse creates a fresh tacMap and passes each tac child to
 * readTermsAndConditions. That method fills one TermsAndConditions from its type, en, tc and sc
 * children and puts it into the shared map. Each child's text is read with
 * readTextIncludingNewLine and trimmed.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.TermsAndConditions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//Sample xml

//<TermsAndConditions>
//	<tac>
//		<type>Type</type>
//		<en>English content</en>
//		<tc>Traditional Chinese content</tc>
//		<sc>Simplified Chinese content</sc>
//	</tac>
//</TermsAndConditions>

public class TermsAndConditionsXmlParser extends XmlParser {

	/**
	 * This is shared state: readTermsAndConditions writes into it, so it must exist before any tac
	 * is read, and each readResponse call replaces it rather than adding to the previous map.
	 */
	Map<String, TermsAndConditions> tacMap;
	
	@Override
	TermsAndConditionsXmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		tacMap = new HashMap<String, TermsAndConditions>();
		
		parser.require(XmlPullParser.START_TAG, ns, "TermsAndConditions");
		
		while (parser.next() != XmlPullParser.END_TAG) {
			
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			
			String name = parser.getName();
			
			if (name.equals("tac")) {
				readTermsAndConditions(parser);
			
			} else {
				skip(parser);
			
			}
		}
		
		// The error is always null here, since an error element in the reply is skipped like any
		// other unknown child.
		TermsAndConditionsXmlResponse response = new TermsAndConditionsXmlResponse(null, tacMap);
		return response;
				
	}

	/**
	 * Walks a TermsAndConditions element the same way readResponse does and adds each tac to
	 * tacMap, but it returns nothing and does not create the map, so tacMap must already exist.
	 */
	private void readTermsAndConditionsList(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		
		parser.require(XmlPullParser.START_TAG, ns, "TermsAndConditions");
		
		while (parser.next() != XmlPullParser.END_TAG) {
			
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			
			String name = parser.getName();
			
			if (name.equals("tac")) {
				readTermsAndConditions(parser);
			
			} else {				
				skip(parser);
			
			}
		}
		
	}

	private void readTermsAndConditions(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		
		parser.require(XmlPullParser.START_TAG, ns, "tac");
		
		TermsAndConditions tac = new TermsAndConditions();
		
		while (parser.next() != XmlPullParser.END_TAG) {
			
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			
			String name = parser.getName();
			
			if (name.equals("type")) {
				// trim strips only the ends of the text, so line breaks inside it remain.
				tac.setType(readTextIncludingNewLine(parser).trim());
			
			} else if (name.equals("en")) {
				tac.setEn(readTextIncludingNewLine(parser).trim());
			
			} else if (name.equals("sc")) {
				tac.setSc(readTextIncludingNewLine(parser).trim());
			
			} else if (name.equals("tc")) {
				tac.setTc(readTextIncludingNewLine(parser).trim());
			
			} else {				
				skip(parser);
			
			}
		}
		
		// Entries are keyed by type, so a later tac with the same type replaces an earlier one;
		// for example, two entries of type X leave only the second.
		tacMap.put(tac.getType(), tac);
		
	}

}
