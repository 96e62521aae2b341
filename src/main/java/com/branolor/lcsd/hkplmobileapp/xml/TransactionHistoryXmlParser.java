/*
 * Parses a transactionHistories reply into a TransactionHistoryXmlResponse holding the error,
 * total, page and maxPage text plus one TransactionHistory per item element. readResponse resets
 * its instance fields and reads the scalar children into them. It passes each item to
 * readTransactionHistory, which copies known children through setters and skips the rest. The
 * values live in instance fields, so two parses running at once on one object would overwrite each
 * other.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.TransactionHistory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TransactionHistoryXmlParser extends XmlParser {

	private String error;
	private String total;
	private String page;
	private String maxPage;
	/**
	 * Package-private, unlike the other fields; readResponse replaces it with a new list on each
	 * call.
	 */
	List<TransactionHistory> historyList;

	/**
	 * Expects the parser on an item start tag and returns when that element's end tag is reached;
	 * it does not check the tag name, and relies on readResponse calling it only for item.
	 */
	private TransactionHistory readTransactionHistory(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		TransactionHistory history = new TransactionHistory();

		while (parser.next() != XmlPullParser.END_TAG) {

			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;

			String name = parser.getName();

			// Each known child is read as plain text; a repeated child overwrites the earlier
			// value, and unknown children are skipped whole.
			if (name.equals("dateTime")) {
				history.setDateTime(readText(parser));

			} else if (name.equals("bib")) {
				history.setBibId(readText(parser));

			} else if (name.equals("title")) {
				history.setTitle(readText(parser));

			} else if (name.equals("type")) {
				history.setType(readText(parser));

			} else if (name.equals("itemBarcode")) {
				history.setItemBarcode(readText(parser));

			} else if (name.equals("referenceNumber")) {
				history.setReferenceNumber(readText(parser));

			} else if (name.equals("location")) {
				history.setLocation(readText(parser));

			} else if (name.equals("channel")) {
				history.setChannel(readText(parser));

			} else if (name.equals("renewalCount")) {
				history.setRenewalCount(readText(parser));

			} else {
				skip(parser);
			}
		}

		return history;

	}

	@Override
	XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {

		// A new list on each call means a response from an earlier parse keeps its own list
		// instead of sharing this one.
		historyList = new ArrayList<TransactionHistory>();
		// The fields are reset too, so a reused parser keeps nothing from an earlier reply.
		error = null;
		total = null;
		page = null;
		maxPage = null;
		TransactionHistoryXmlResponse response = new TransactionHistoryXmlResponse();

		parser.require(XmlPullParser.START_TAG, ns, "transactionHistories");

		while (parser.next() != XmlPullParser.END_TAG) {

			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;

			String name = parser.getName();

			if (name.equals("error")) {
				error = readText(parser);

			} else if (name.equals("total")) {
				total = readText(parser);
			} else if (name.equals("page")) {
				page = readText(parser);
				
			} else if (name.equals("maxPage")) {
				maxPage = readText(parser);

			} else if (name.equals("item")) {
				// Items are appended in document order, so the list follows the reply's ordering.
				TransactionHistory history = readTransactionHistory(parser);
				historyList.add(history);

			} else if (name.equals("page-size")) {
				// The page-size value is read and thrown away; reading it consumes the element so
				// the loop moves on past it.
				readText(parser);

			} else {
				skip(parser);
			}

		}

		// Any element that never appeared leaves its value null; for example, a reply without
		// maxPage gives a response whose maxPage is null.
		response.setError(error);
		response.setTotal(total);
		response.setPage(page);
		response.setMaxPage(maxPage);
		response.setHistoryList(historyList);

		return response;
	}
}
