/*
 * Turns an item-copies reply rooted at itemDetails into an ItemCopiesXmlResponse that holds the
 * error text and an ItemDetailsCopies. Each reader starts on its element's start tag, which
 * require checks, and loops over child events until its end tag. Known child tags go to a deeper
 * reader or to readContent, and any other tag goes to skip. Control runs from readResponse to
 * readItemDetailsCopiesItems, which fills the library list from libs through the two lib readers
 * and adds one ItemDetailsCopiesItem per copy. Values missing from the XML stay as empty strings
 * or empty containers.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsCopies;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsCopiesItem;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsCopiesLibraryItem;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ItemCopiesXmlParser extends XmlParser {

	private static final String ns = null;

	private ItemDetailsCopiesLibraryItem readItemDetailsLibraryItem(
			XmlPullParser parser) throws XmlPullParserException, IOException {
		// The loop stops at the first END_TAG it sees, so it relies on readContent and skip each
		// leaving the parser on the end tag of the child they were given; otherwise a child's end
		// tag would end this loop early.
		parser.require(XmlPullParser.START_TAG, ns, "lib");

		String label = "";
		String libId = "";

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("label")) {
				label = decodeString(readContent(parser, "label", ""));
			} else if (name.equals("libId")) {
				libId = decodeString(readContent(parser, "libId", ""));
			} else {
				skip(parser);
			}
		}
		return new ItemDetailsCopiesLibraryItem(label, libId);
	}

	private ArrayList<ItemDetailsCopiesLibraryItem> readItemDetailsLibraryItems(
			XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "libs");

		ArrayList<ItemDetailsCopiesLibraryItem> iteminfoList = new ArrayList<ItemDetailsCopiesLibraryItem>();

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();

			// Library entries keep document order; a libs element with no lib children gives an
			// empty list, not null.
			if (name.equals("lib")) {
				iteminfoList.add(readItemDetailsLibraryItem(parser));
			} else {
				skip(parser);
			}
		}
		return iteminfoList;
	}

	private ItemDetailsCopiesItem readItemDetailsCopiesItem(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "copy");

		String libraryNo = "";
		String callNumber = "";
		String unit = "";
		String mediaNumber = "";
		String statsCode = "";
		String collection = "";
		String canReserve = "";

		// If a field tag repeats inside one copy, the later value overwrites the earlier one;
		// absent fields stay empty strings.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("libraryNo")) {
				libraryNo = decodeString(readContent(parser, "libraryNo", ""));
			} else if (name.equals("callNumber")) {
				callNumber = decodeString(readContent(parser, "callNumber", ""));
			} else if (name.equals("unit")) {
				unit = decodeString(readContent(parser, "unit", ""));
			} else if (name.equals("mediaNumber")) {
				mediaNumber = decodeString(readContent(parser, "mediaNumber",
						""));
			} else if (name.equals("statsCode")) {
				statsCode = decodeString(readContent(parser, "statsCode", ""));
			} else if (name.equals("collection")) {
				collection = decodeString(readContent(parser, "collection", ""));
			} else if (name.equals("canReserve")) {
				canReserve = decodeString(readContent(parser, "canReserve", ""));
			} else {
				skip(parser);
			}
		}
		return new ItemDetailsCopiesItem(libraryNo, callNumber, unit,
				mediaNumber, statsCode, collection, canReserve);
	}

	private ItemDetailsCopies readItemDetailsCopiesItems(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "copies");

		ArrayList<ItemDetailsCopiesLibraryItem> libItemList = new ArrayList<ItemDetailsCopiesLibraryItem>();
		ArrayList<ItemDetailsCopiesItem> copiesItemList = new ArrayList<ItemDetailsCopiesItem>();
		String copiesSize = "";
		String count = "";

		// count and copies-size are kept as decoded text, not numbers; a second libs element would
		// replace the first list, while each copy is appended.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("count")) {
				count = decodeString(readContent(parser, "count", ""));
			} else if (name.equals("copies-size")) {
				copiesSize = decodeString(readContent(parser, "copies-size", ""));
			} else if (name.equals("libs")) {
				libItemList = readItemDetailsLibraryItems(parser);
			} else if (name.equals("copy")) {
				copiesItemList.add(readItemDetailsCopiesItem(parser));
			} else {
				skip(parser);
			}
		}
		return new ItemDetailsCopies(copiesSize, count, libItemList,
				copiesItemList);
	}

	@Override
	public XmlResponse readResponse(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "itemDetails");

		// These defaults mean a reply with only an error, or with neither element, still yields an
		// empty ItemDetailsCopies and an error of "".
		ItemDetailsCopies copiesList = new ItemDetailsCopies();
		String error = "";

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("error")) {
				error = decodeString(readContent(parser, "error", ""));
			} else if (name.equals("copies")) {
				copiesList = readItemDetailsCopiesItems(parser);
			} else {
				skip(parser);
			}
		}

		return new ItemCopiesXmlResponse(error, copiesList);
	}

	/**
	 * Every call site here passes "" as attrName, so values come from readText; the text then
	 * loses every tab and newline and is trimmed, so "\n\t  ABC 123 \n" becomes "ABC 123".
	 */
	private String readContent(XmlPullParser parser, String tagName,
			String attrName) throws IOException, XmlPullParserException {
		String tmpString = "";
		parser.require(XmlPullParser.START_TAG, ns, tagName);
		String tag = parser.getName();

		if (attrName.equals("")) {
			tmpString = readText(parser);

		} else {
			if (tag.equals(tagName)) {
				tmpString = parser.getAttributeValue(null, attrName);
			} else {
				tmpString = "";
			}
		}
		tmpString = tmpString.replace("\t", "");
		tmpString = tmpString.replace("\n", "");

		return tmpString.trim();

	}
}
