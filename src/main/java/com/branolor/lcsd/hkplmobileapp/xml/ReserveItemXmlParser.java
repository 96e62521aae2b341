/*
 * Turns a reservation XML reply into a ReserveItemXmlResponse by pulling it element by element
 * with an XmlPullParser. readResponse walks the children of the reservation element. It reads
 * eight known text children into local strings and hands a subItems element to
 * readReserveItemSubItems, which hands each item child to readReserveItemSubItemsItem. Every
 * reader follows the same loop: it requires its own start tag, acts only on child start tags and
 * passes unknown children to the inherited skip. Each reader must therefore leave the parser on
 * its element's end tag before returning, or the caller's next call to next would return that end
 * tag and end the caller's loop early.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.ReserveItemSubItems;
import com.branolor.lcsd.hkplmobileapp.common.ReserveItemSubItemsItem;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReserveItemXmlParser extends XmlParser {
	/**
	 * A null namespace makes each require call below check only the event type and the tag name,
	 * whatever namespace the reply uses.
	 */
	private static final String ns = null;
	
	// Return a single reserveItem sub item.
	private ReserveItemSubItemsItem readReserveItemSubItemsItem(XmlPullParser parser) throws XmlPullParserException,IOException {
		parser.require(XmlPullParser.START_TAG, ns, "item");
		// Stays empty if the item has no name child; if several name children appear, the last one
		// wins.
		String name = "";
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("name")) {
				name = decodeString(readContent(parser, parser.getName(), ""));
			} else {
				skip(parser);
			}
		}    
		return new ReserveItemSubItemsItem(name);
	}
	
	private ReserveItemSubItems readReserveItemSubItems(XmlPullParser parser) throws XmlPullParserException,IOException {
		parser.require(XmlPullParser.START_TAG, ns, "subItems");
		// Items are added in document order, so an empty subItems element yields an empty list.
		ArrayList<ReserveItemSubItemsItem> itemList = new ArrayList<ReserveItemSubItemsItem>();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("item")) {
				itemList.add(readReserveItemSubItemsItem(parser));
			} else {
				skip(parser);
			}
		}    
		return new ReserveItemSubItems(itemList);
	}
	
	/**
	 * Each field starts empty and itemList starts as a no-argument ReserveItemSubItems, so an
	 * element missing from the reply comes back as that default, and a repeated element overwrites
	 * the earlier value.
	 */
	@Override
	// Return a XmlResponse
	public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException{
		parser.require(XmlPullParser.START_TAG, ns, "reservation");
		
		ReserveItemSubItems itemList = new ReserveItemSubItems();
		String error = ""; 
		String groupReserve = "";
		String refNo = "";
		String itemBibId = "";
		String selectedPickupLib = "";
		String selectedExpiryDate = "";
		String successInd = "";
		String notes = "";						
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("error")) {
				error = decodeString(readContent(parser, parser.getName(), ""));
			} else if (name.equals("groupReserve")) {
				groupReserve = decodeString(readContent(parser, parser.getName(), ""));
			} else if (name.equals("refNo")) {
				refNo = decodeString(readContent(parser, parser.getName(), ""));
			} else if (name.equals("itemBibId")) {
				itemBibId = decodeString(readContent(parser, parser.getName(), ""));
			} else if (name.equals("selectedPickupLib")) {
				selectedPickupLib = decodeString(readContent(parser, parser.getName(), ""));
			} else if (name.equals("selectedExpiryDate")) {
				selectedExpiryDate = decodeString(readContent(parser, parser.getName(), ""));
			} else if (name.equals("successInd")) {
				successInd = decodeString(readContent(parser, parser.getName(), ""));
			} else if (name.equals("notes")) {
				notes = decodeString(readContent(parser, parser.getName(), ""));
			} else if (name.equals("subItems")) {
				itemList = readReserveItemSubItems(parser);
			} else {
				skip(parser);
			}
		}  
		return new ReserveItemXmlResponse(error,groupReserve,refNo,itemBibId,selectedPickupLib,selectedExpiryDate,successInd,notes,itemList);
	}
	
	private String readContent(XmlPullParser parser, String tag,  String attributeTag) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, tag);
		String name = parser.getName();
		String content = "";
		if (attributeTag.equals("")) {
			content = readText(parser);
		} else {
			if (name.equals(tag)) {
	    		content = parser.getAttributeValue(null, attributeTag);
	    	}
		}
		// Tabs and newlines are deleted anywhere in the value, not only at the ends, before trim
		// drops outer spaces: "\n\t R123\nA " becomes " R123A " and then "R123A".
		return content.replace("\t","").replace("\n", "").trim();
	}
}
