/*
 * Parses an item-details reply rooted at itemDetails into an ItemDetailsXmlResponse with four
 * parts: error text, item info, details and copies. readResponse sends each child element to a
 * reader that checks its start tag with require and loops over child events until its own end tag,
 * the same pattern ItemCopiesXmlParser uses. Info parsing runs itemInfo, infos, info, values,
 * value in turn. The mBibID field carries the label of a BibID-typed info from the value reader
 * back up to readItemDetailsInfo. After all children are read, the details list is handed to the
 * info object through updInfoItemList.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsCopies;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsCopiesItem;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsCopiesLibraryItem;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsDetails;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsDetailsItem;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsInfo;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsInfoItem;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsInfoItemValue;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ItemDetailsXmlParser extends XmlParser {

	private static final String ns = null;
	/**
	 * Starts as "" and is set only when a value under a BibID info is read; no method here clears
	 * it, so it holds the last such label for the lifetime of the parser instance.
	 */
	private String mBibID = "";

	/**
	 * Returns the decoded text of a label child of this value element, or "" when none is read.
	 */
	private String readBibID(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "value");

		String bibId = "";

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("label")) {
				bibId = decodeString(readContent(parser, "label", ""));
			} else if (name.equals("link")) {
				// the link tag is neither read nor skipped
			} else {
				skip(parser);
			}
		}

		return bibId;
	}

	/**
	 * When isBibID is true, every label read also overwrites mBibID, so with several values under
	 * a BibID info the last label wins; link text is kept raw because, unlike label, it is not
	 * passed through decodeString.
	 */
	private ItemDetailsInfoItemValue readItemDetailsInfoItemValue(XmlPullParser parser, boolean isBibID)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "value");

		String label = "";
		String link = "";

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("label")) {
				label = decodeString(readContent(parser, "label", ""));
				if (isBibID) {
					mBibID = label;
				}
			} else if (name.equals("link")) {
				link = readContent(parser, "link", "");
			} else {
				skip(parser);
			}
		}

		return new ItemDetailsInfoItemValue(label, link);
	}

	/**
	 * isBibID is only passed on to each value; an empty values element adds nothing and leaves
	 * mBibID as it was.
	 */
	private ArrayList<ItemDetailsInfoItemValue> readItemDetailsInfoItemValues(XmlPullParser parser, boolean isBibID)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "values");

		ArrayList<ItemDetailsInfoItemValue> infoItemValueList = new ArrayList<ItemDetailsInfoItemValue>();

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("value")) {
				infoItemValueList.add(readItemDetailsInfoItemValue(parser, isBibID));
			} else {
				skip(parser);
			}
		}

		return infoItemValueList;
	}

	private ItemDetailsInfoItem readItemDetailsInfoItem(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		parser.require(XmlPullParser.START_TAG, ns, "info");

		ArrayList<ItemDetailsInfoItemValue> infoItemValueList = new ArrayList<ItemDetailsInfoItemValue>();
		// isBibID must be set before values is reached, because the flag is read when values is
		// parsed; <type>BibID</type><values>... sets mBibID from the value labels, while an info
		// whose type tag comes after its values leaves mBibID unchanged.
		boolean isBibID = false;
		String label = "";
		String type = "";

		// Tags other than label, type and values go to skip; a repeated label overwrites the
		// earlier one.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("label")) {
				label = decodeString(readContent(parser, "label", ""));
			} else if (name.equals("type")) {
				type = decodeString(readContent(parser, "type", ""));
				// The comparison is exact and case-sensitive, so "bibid" does not count as a BibID
				// info.
				if (type.equals("BibID")) {
					isBibID = true;
				}
			} else if (name.equals("values")) {
				infoItemValueList = readItemDetailsInfoItemValues(parser, isBibID);
			} else {
				skip(parser);
			}
		}
		return new ItemDetailsInfoItem(label, type, infoItemValueList);
	}

	private ArrayList<ItemDetailsInfoItem> readItemDetailsInfoItems(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		parser.require(XmlPullParser.START_TAG, ns, "infos");

		ArrayList<ItemDetailsInfoItem> iteminfoList = new ArrayList<ItemDetailsInfoItem>();

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			// Info entries keep document order; children other than info go to skip.
			if (name.equals("info")) {
				iteminfoList.add(readItemDetailsInfoItem(parser));
			} else {
				skip(parser);
			}
		}
		return iteminfoList;
	}

	private ItemDetailsInfo readItemDetailsInfo(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "itemInfo");

		// mBibID is read only when this itemInfo ends, after its infos have been parsed, so it
		// reflects BibID labels found inside this element, or an earlier one the field still
		// holds.
		ArrayList<ItemDetailsInfoItem> infoList = new ArrayList<ItemDetailsInfoItem>();
		String title = "";
		String imageLink = "";
		String canReserve = "";
		String hasVolume = "";
		String sortBy = "";

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("title")) {
				title = decodeString(readContent(parser, "title", ""));
			} else if (name.equals("imageLink")) {
				// imageLink is not passed through decodeString, the same as link values.
				imageLink = readContent(parser, "imageLink", "");
			} else if (name.equals("infos")) {
				infoList = readItemDetailsInfoItems(parser);
			} else if (name.equals("canReserve")) {
				canReserve = decodeString(readContent(parser, "canReserve", ""));
			} else if (name.equals("hasVolume")) {
				hasVolume = decodeString(readContent(parser, "hasVolume", ""));
			} else if (name.equals("sortBy")) {
				sortBy = decodeString(readContent(parser, "sortBy", ""));
			} else {
				skip(parser);
			}
		}
		return new ItemDetailsInfo(title, imageLink, infoList, canReserve, hasVolume, sortBy, mBibID);
	}

	/**
	 * The library and copy readers below match those of ItemCopiesXmlParser: each lib gives a
	 * label and libId pair, and each copy gives seven string fields, with absent ones left as "".
	 */
	private ItemDetailsCopiesLibraryItem readItemDetailsLibraryItem(XmlPullParser parser) throws XmlPullParserException,
			IOException {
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

	private ArrayList<ItemDetailsCopiesLibraryItem> readItemDetailsLibraryItems(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "libs");

		ArrayList<ItemDetailsCopiesLibraryItem> iteminfoList = new ArrayList<ItemDetailsCopiesLibraryItem>();

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();

			if (name.equals("lib")) {
				iteminfoList.add(readItemDetailsLibraryItem(parser));
			} else {
				skip(parser);
			}
		}
		return iteminfoList;
	}

	private ItemDetailsCopiesItem readItemDetailsCopiesItem(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		parser.require(XmlPullParser.START_TAG, ns, "copy");

		String libraryNo = "";
		String callNumber = "";
		String unit = "";
		String mediaNumber = "";
		String statsCode = "";
		String collection = "";
		String canReserve = "";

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
				mediaNumber = decodeString(readContent(parser, "mediaNumber", ""));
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
		return new ItemDetailsCopiesItem(libraryNo, callNumber, unit, mediaNumber, statsCode, collection, canReserve);
	}

	/**
	 * A later libs element replaces the library list, while each copy element is appended; count
	 * and copies-size stay as text.
	 */
	private ItemDetailsCopies readItemDetailsCopiesItems(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		parser.require(XmlPullParser.START_TAG, ns, "copies");

		ArrayList<ItemDetailsCopiesLibraryItem> libItemList = new ArrayList<ItemDetailsCopiesLibraryItem>();
		ArrayList<ItemDetailsCopiesItem> copiesItemList = new ArrayList<ItemDetailsCopiesItem>();
		String copiesSize = "";
		String count = "";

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
		return new ItemDetailsCopies(copiesSize, count, libItemList, copiesItemList);
	}

	/**
	 * Each detail becomes a name and content pair of decoded text; a repeated name or content tag
	 * keeps the last value.
	 */
	private ItemDetailsDetailsItem readItemDetailsDetailsItem(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		parser.require(XmlPullParser.START_TAG, ns, "detail");

		String name = "";
		String content = "";

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = parser.getName();

			if (tag.equals("name")) {
				name = decodeString(readContent(parser, "name", ""));
			} else if (tag.equals("content")) {
				content = decodeString(readContent(parser, "content", ""));
			} else {
				skip(parser);
			}
		}
		return new ItemDetailsDetailsItem(name, content);
	}

	/**
	 * Details are wrapped in ItemDetailsDetails in document order; with no detail children the
	 * list is empty.
	 */
	private ItemDetailsDetails readItemDetailsDetailsItems(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		parser.require(XmlPullParser.START_TAG, ns, "details");

		ArrayList<ItemDetailsDetailsItem> detailsItemList = new ArrayList<ItemDetailsDetailsItem>();

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = parser.getName();

			if (tag.equals("detail")) {
				detailsItemList.add(readItemDetailsDetailsItem(parser));
			} else {
				skip(parser);
			}
		}

		return new ItemDetailsDetails(detailsItemList);
	}

	@Override
	public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "itemDetails");

		// Each part starts as an empty object, so a reply missing itemInfo, details or copies
		// still gives non-null parts, and the updInfoItemList call below always has a receiver.
		ItemDetailsInfo infoList = new ItemDetailsInfo();
		ItemDetailsDetails detailsList = new ItemDetailsDetails();
		ItemDetailsCopies copiesList = new ItemDetailsCopies();
		String error = "";

		// error stays "" when the reply has no error element.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("error")) {
				error = decodeString(readContent(parser, "error", ""));
			} else if (name.equals("itemInfo")) {
				infoList = readItemDetailsInfo(parser);
			} else if (name.equals("copies")) {
				copiesList = readItemDetailsCopiesItems(parser);
			} else if (name.equals("details")) {
				detailsList = readItemDetailsDetailsItems(parser);
			} else {
				skip(parser);
			}
		}

		// Runs after the loop, so the details are merged whether details appears before or after
		// itemInfo in the XML; what the merge does is decided by ItemDetailsInfo.
		infoList.updInfoItemList(detailsList.getDetailsItemList());

		return new ItemDetailsXmlResponse(error, infoList, detailsList, copiesList);
	}

	/**
	 * Works as in ItemCopiesXmlParser: with the "" attrName used at every call site here, text is
	 * read by readText, stripped of tabs and newlines, and trimmed.
	 */
	private String readContent(XmlPullParser parser, String tagName, String attrName) throws IOException,
			XmlPullParserException {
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
