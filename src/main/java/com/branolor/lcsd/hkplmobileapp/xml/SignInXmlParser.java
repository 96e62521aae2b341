/*
 * Reads a signin XML reply into a SignInXmlResponse. readResponse walks the children of signin,
 * reads each known one through readContent and skips the rest. Most text is passed through
 * decodeString, while password is kept as trimmed text and user comes from the cardno attribute
 * instead of from element text.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SignInXmlParser extends XmlParser {
	@Override
	public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException{
		parser.require(XmlPullParser.START_TAG, ns, "signin");
		// Every field defaults to an empty string, so an absent element yields an empty value, and
		// a repeated element keeps the last one.
		String error = ""; 
		String user = "";
		String password = "";
		String checkout = "";
		String overdue = "";
		String pickup = "";
		String balance = "";
		String message = "";									
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("error")) {
				error = decodeString(readContent(parser, "error", ""));
			} else if (name.equals("user")) {
				// The card number is an attribute of the user tag
				user = readContent(parser, "user", "cardno");
			} else if (name.equals("password")) {
				password = readContent(parser, "password", "");
			} else if (name.equals("checkout")) {
				checkout = decodeString(readContent(parser, "checkout", ""));
			} else if (name.equals("overdue")) {
				overdue = decodeString(readContent(parser, "overdue", ""));
			} else if (name.equals("pickup")) {
				pickup = decodeString(readContent(parser, "pickup", ""));
			} else if (name.equals("balance")) {
				balance = decodeString(readContent(parser, "balance", ""));
			} else if (name.equals("message")) {
				message = decodeString(readContent(parser, "message", ""));
			} else {
				skip(parser);
			}
		}  
		
		return new SignInXmlResponse(error,user,password,checkout,overdue,pickup,balance,message);				
	}
	
	protected String readContent(XmlPullParser parser, String tag,  String attributeTag) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, tag);
		String name = parser.getName();
		String content = "";
		if (attributeTag.equals("")) {
			content = readText(parser);
		} else {
			if (name.equals(tag)) {
	    		// Attribute mode reads the attribute, then skips the rest of the element up to its END_TAG.
	    		String value = parser.getAttributeValue(null, attributeTag);
	    		// A missing cardno attribute leaves content empty instead of null.
	    		if (value != null) {
	    			content = value;
	    		}
	    		// Without this skip the parser would stay on the user start tag. The outer loop's
	    		// next call could then return user's end tag and stop the signin loop before the
	    		// remaining children are read.
	    		skip(parser);
	    	}
		}
		return content.replace("\t","").replace("\n", "").trim();
	}
}
