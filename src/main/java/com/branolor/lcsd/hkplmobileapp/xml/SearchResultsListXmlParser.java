/*
 * Builds a SearchResultsListXmlResponse from a searchResults XML reply by recursive descent over
 * an XmlPullParser. readResponse reads five scalar children and delegates items, filter, remove
 * and sorts to their own readers. Those readers in turn delegate each repeated child (item, copy,
 * filter entry, removeTerm, sort) to a reader that builds one object. Every reader requires its
 * own start tag, loops until the matching end tag, acts only on child start tags and skips unknown
 * ones, so each must stop on its own end tag or the enclosing loop would end early.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListFilter;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListFilterItem;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListItem;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListItemCopies;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListRemove;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListRemoveItem;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListSort;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListSortItem;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchResultsListXmlParser extends XmlParser{
	/**
	 * A null namespace lets require match tags by event type and name alone.
	 */
	private static final String ns = null;
	
	/**
	 * Reads one copy element into a library and a count, both kept as decoded strings; a missing
	 * child leaves its value empty.
	 */
	private SearchResultsListItemCopies readSearchResultsListItemCopies (XmlPullParser parser) throws XmlPullParserException,IOException {
		parser.require(XmlPullParser.START_TAG, ns, "copy");
		String library = "";
		String count = "";
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();  
			if (name.equals("library")) {
				library = decodeString(readContent(parser, parser.getName(), ""));
			} else if (name.equals("count")) {
				count = decodeString(readContent(parser, parser.getName(), ""));
			}else {
				skip(parser);
			}
		}  
		return new SearchResultsListItemCopies(library,count);
	}
	
	private ArrayList<SearchResultsListItemCopies> readSearchResultsListItemCopiesList(XmlPullParser parser)throws XmlPullParserException,IOException {
		parser.require(XmlPullParser.START_TAG, ns, "copies");
		ArrayList<SearchResultsListItemCopies> copieslist = new ArrayList<SearchResultsListItemCopies>();				
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Starts by looking for the copy tag
			if (name.equals("copy")) {
				copieslist.add(readSearchResultsListItemCopies(parser));
			} else {
				skip(parser);
			}
		}    
		return copieslist;
	}
	
	/**
	 * Reads one search hit. authorLink and imageLink skip decodeString, unlike the other text
	 * fields, so they reach SearchResultsListItem exactly as trimmed text.
	 */
	private SearchResultsListItem readSearchResultsListItem(XmlPullParser parser)throws XmlPullParserException,IOException {
		parser.require(XmlPullParser.START_TAG, ns, "item");
		// These defaults are what the item gets when the element lacks the matching child, for
		// example an empty copies list when there is no copies element.
		ArrayList<SearchResultsListItemCopies> copieslist = new ArrayList<SearchResultsListItemCopies>();
		String title = "";
		String author = "";
		String authorLink = "";
		String bib = "";
		String publication = "";
		String type = "";
		String imageLink =  "";
		String count = "";
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("title")) {
				title = decodeString(readContent(parser, parser.getName(),""));
			} else if (name.equals("author")) {
				author = decodeString(readContent(parser, parser.getName(),""));
			} else if (name.equals("authorLink")) {
				authorLink = readContent(parser, parser.getName(),"");
			} else if (name.equals("bib")) {
				bib = decodeString(readContent(parser, parser.getName(),""));
			} else if (name.equals("publication")) {
				publication = decodeString(readContent(parser, parser.getName(),""));
			} else if (name.equals("type")) {
				type = decodeString(readContent(parser, parser.getName(),""));
			} else if (name.equals("imageLink")) {
				imageLink = readContent(parser, parser.getName(),"");
			} else if (name.equals("copies")) {
				// The total count is an attribute of the copies tag
				count = decodeString(readContent(parser, parser.getName(),"count"));
				// The count attribute must be read first, while the parser still sits on the
				// copies start tag. readSearchResultsListItemCopiesList requires that same start
				// tag and then consumes the element, so swapping the two calls would make
				// readContent's require fail. A missing count attribute gives an empty string.
				copieslist = readSearchResultsListItemCopiesList(parser);
			}  else {
				skip(parser);
			}
		} 
		return new SearchResultsListItem(title,author,authorLink,bib,publication,type,imageLink,count,copieslist);
	}
	
	/**
	 * Collects item children in document order; an items element with no item children yields an
	 * empty list, the same result as an absent items element.
	 */
	private ArrayList<SearchResultsListItem> readSearchResultsListItems(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "items");
		ArrayList<SearchResultsListItem> itemlist = new ArrayList<SearchResultsListItem>();				
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Starts by looking for the item tag
			if (name.equals("item")) {
				itemlist.add(readSearchResultsListItem(parser));
			} else {
				skip(parser);
			}
		}    
		return itemlist;
	}
	
	/**
	 * Reads one filter entry whose element name is passed in as tag, so the same code serves year,
	 * lang, place, lib, format and class entries. The key is decoded but the value is kept as
	 * trimmed raw text, and the entry does not record which tag it came from.
	 */
	private SearchResultsListFilterItem readSearchResultsListFilterItem(XmlPullParser parser,String tag) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, tag);
		String key = "";
		String value = "";
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("key")) {
				key = decodeString(readContent(parser, parser.getName(),""));
			} else if (name.equals("value")) {
				value = readContent(parser, parser.getName(),"");
			}  else {
				skip(parser);
			}
		} 
		return new SearchResultsListFilterItem(key,value);
	}
	
	/**
	 * Reads one filter group, with tag as the group name such as language, into a flat list.
	 * Entries of the six accepted kinds are merged in document order: a group with year, lang and
	 * year children gives three items, and nothing marks which of them were years.
	 */
	private ArrayList<SearchResultsListFilterItem> readSearchResultsListFilterItems(XmlPullParser parser,String tag) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, tag);
		ArrayList<SearchResultsListFilterItem> itemlist = new ArrayList<SearchResultsListFilterItem>();				
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("year")) {
				itemlist.add(readSearchResultsListFilterItem(parser,"year"));
			} else if (name.equals("lang")) {
				itemlist.add(readSearchResultsListFilterItem(parser,"lang"));
			} else if (name.equals("place")) {
				itemlist.add(readSearchResultsListFilterItem(parser,"place"));
			} else if (name.equals("lib")) {
				itemlist.add(readSearchResultsListFilterItem(parser,"lib"));
			} else if (name.equals("format")) {
				itemlist.add(readSearchResultsListFilterItem(parser,"format"));
			} else if (name.equals("class")) {
				itemlist.add(readSearchResultsListFilterItem(parser,"class"));
			} else {
				skip(parser);
			}
		}    
		return itemlist;
	}	
	
	// Return a SearchResultsListFilter
	private SearchResultsListFilter readSearchResultsListFilter(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Each of the seven groups starts as an empty list and is replaced wholesale when its
		// element appears, so a missing group stays empty and a repeated group keeps only its last
		// occurrence. publicationYears and publicationYear are distinct tags that fill distinct
		// lists.
		parser.require(XmlPullParser.START_TAG, ns, "filter");
		
		ArrayList<SearchResultsListFilterItem> publicationYearsList = new ArrayList<SearchResultsListFilterItem>();  
		ArrayList<SearchResultsListFilterItem> publicationYearList = new ArrayList<SearchResultsListFilterItem>();
		ArrayList<SearchResultsListFilterItem> languageList = new ArrayList<SearchResultsListFilterItem>();
		ArrayList<SearchResultsListFilterItem> publicationPlaceList = new ArrayList<SearchResultsListFilterItem>();
		ArrayList<SearchResultsListFilterItem> libraryList = new ArrayList<SearchResultsListFilterItem>();
		ArrayList<SearchResultsListFilterItem> formatList = new ArrayList<SearchResultsListFilterItem>();
		ArrayList<SearchResultsListFilterItem> itemClassList = new ArrayList<SearchResultsListFilterItem>();
		
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("publicationYears")) {
				publicationYearsList = readSearchResultsListFilterItems(parser,"publicationYears"); 
			} else if (name.equals("publicationYear")) {
				publicationYearList = readSearchResultsListFilterItems(parser,"publicationYear");
			} else if (name.equals("language")) {
				languageList = readSearchResultsListFilterItems(parser,"language");
			} else if (name.equals("publicationPlace")) {
				publicationPlaceList = readSearchResultsListFilterItems(parser,"publicationPlace");
			} else if (name.equals("library")) {
				libraryList = readSearchResultsListFilterItems(parser,"library");
			} else if (name.equals("format")) {
				formatList = readSearchResultsListFilterItems(parser,"format");
			} else if (name.equals("itemClass")) {
				itemClassList = readSearchResultsListFilterItems(parser,"itemClass");
			} else {
				skip(parser);
			}
		}    
		return new SearchResultsListFilter(publicationYearsList,publicationYearList,languageList,publicationPlaceList, libraryList, formatList, itemClassList);
	}
	
	/**
	 * Same shape as a filter entry but fixed to the removeTerm tag: the key is decoded and the
	 * value is kept undecoded.
	 */
	private SearchResultsListRemoveItem readSearchResultsListRemoveItem(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "removeTerm");
		String key = "";
		String value = "";
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("key")) {
				key= decodeString(readContent(parser, parser.getName(),""));
			} else if (name.equals("value")) {
				value = readContent(parser, parser.getName(),"");
			}  else {
				skip(parser);
			}
		} 
		return new SearchResultsListRemoveItem(key,value);
	}
	
	// Return a SearchResultsListRemove
	private SearchResultsListRemove readSearchResultsListRemove(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "remove");
		// Terms keep their document order and are wrapped in SearchResultsListRemove.
		ArrayList<SearchResultsListRemoveItem> removelist = new ArrayList<SearchResultsListRemoveItem>();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Starts by looking for the removeTerm tag
			if (name.equals("removeTerm")) {
				removelist.add(readSearchResultsListRemoveItem(parser));
			} else {
				skip(parser);
			}
		}    
		return new SearchResultsListRemove(removelist);
	}
	
	/**
	 * Reads one sort option from a sort element; as with remove terms, only the key goes through
	 * decodeString.
	 */
	private SearchResultsListSortItem readSearchResultsListSortItem(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "sort");
		String key = "";
		String value = "";
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("key")) {
				key = decodeString(readContent(parser, parser.getName(),""));
			} else if (name.equals("value")) {
				value = readContent(parser, parser.getName(),"");
			}  else {
				skip(parser);
			}
		} 
		return new SearchResultsListSortItem(key,value);
	}
	
	// Return a SearchResultsListSort
	private SearchResultsListSort readSearchResultsListSort(XmlPullParser parser) throws XmlPullParserException, IOException {
		// The wrapper tag is sorts while each entry is sort; any other child of sorts is skipped.
		parser.require(XmlPullParser.START_TAG, ns, "sorts");
		ArrayList<SearchResultsListSortItem> sortlist = new ArrayList<SearchResultsListSortItem>();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Starts by looking for the sort tag
			if (name.equals("sort")) {
				sortlist.add(readSearchResultsListSortItem(parser));
			} else {
				skip(parser);
			}
		}    
		return new SearchResultsListSort(sortlist);
	}
	
	/**
	 * Scalars default to empty strings and the four collections to empty objects, so an element
	 * the reply leaves out comes back as its default, and a repeated element keeps its last value.
	 * The uri is not decoded, and the hyphenated element page-size fills pageSize.
	 */
	@Override
	public XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException{
		parser.require(XmlPullParser.START_TAG, ns, "searchResults");
		
		ArrayList<SearchResultsListItem> itemList = new ArrayList<SearchResultsListItem>();
		SearchResultsListFilter filterList = new SearchResultsListFilter();
		SearchResultsListRemove removeList = new SearchResultsListRemove();
		SearchResultsListSort sortList = new SearchResultsListSort();
		String error = ""; 
		String uri = "";
		String total = "";
		String pageSize = "";
		String page = "";	
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			
			if (name.equals("error")) {
				error = decodeString(readContent(parser, parser.getName(), ""));
			}else if (name.equals("uri")) {
				uri = readContent(parser, parser.getName(), "");
			} else if (name.equals("total")) {
				total = decodeString(readContent(parser, parser.getName(), ""));
			} else if (name.equals("page-size")) {
				pageSize = decodeString(readContent(parser, parser.getName(), ""));
			} else if (name.equals("page")) {
				page = decodeString(readContent(parser, parser.getName(), ""));
			} else if (name.equals("items")) {
				itemList = readSearchResultsListItems(parser);
			} else if (name.equals("filter")) {
				filterList = readSearchResultsListFilter(parser);
			} else if (name.equals("remove")) {
				removeList = readSearchResultsListRemove(parser);
			} else if (name.equals("sorts")) {
				sortList = readSearchResultsListSort(parser);
			} else {
				skip(parser);
			}
		}  
		return new SearchResultsListXmlResponse(error,uri,total,pageSize,page,itemList,filterList,removeList,sortList);
	}
	
	/**
	 * In text mode the value comes from the inherited readText. In attribute mode it is read from
	 * the current start tag without moving the parser, which is what lets the copies branch read
	 * its count before parsing the children.
	 */
	private String readContent(XmlPullParser parser, String tag,  String attributeTag) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, tag);
		String name = parser.getName();
		String content = "";
		if (attributeTag.equals("")) {
			content = readText(parser);
		} else {
			if (name.equals(tag)) {
	    		content = parser.getAttributeValue(null, attributeTag);
	    		// A missing attribute becomes an empty string, so the replace calls below always
	    		// have a string to work on.
	    		if (content == null) {
	    			content = "";
	    		}
	    	}
		}
		// Tabs and newlines are deleted anywhere in the value and the ends are trimmed, so a text
		// value of "\n  12\t3\n" comes back as "123".
		return content.replace("\t","").replace("\n", "").trim();
	}
}
