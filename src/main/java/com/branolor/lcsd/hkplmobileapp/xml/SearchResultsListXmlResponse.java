/*
 * Holds one parsed page of search results as SearchResultsListXmlParser.readResponse builds it:
 * paging values, the hit list, and the filter, remove and sort options that come with it, each
 * returned unchanged by a getter.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListFilter;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListItem;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListRemove;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListSort;

import java.util.ArrayList;

public class SearchResultsListXmlResponse implements XmlResponse {

	String error;
	String uri;
	/**
	 * total, pageSize and page stay as strings from the reply. The parser passes an empty string
	 * when an element is absent, so callers must handle that case before converting them to
	 * numbers.
	 */
	String total;
	String pageSize;
	String page;
	ArrayList<SearchResultsListItem> itemList;
	SearchResultsListFilter filterList;
	SearchResultsListRemove removeList;
	SearchResultsListSort sortList;
	
	public SearchResultsListXmlResponse(String error, String uri, String total, String pageSize, String page, ArrayList<SearchResultsListItem> itemList, SearchResultsListFilter filterList, SearchResultsListRemove removeList,SearchResultsListSort sortList) {
		this.error = error;
		this.uri = uri;
		this.total = total;
		this.pageSize = pageSize;
		this.page = page;
		this.itemList = itemList;
		this.filterList = filterList;
		this.removeList = removeList;
		this.sortList = sortList;
	}	

	public String getError(){
		return this.error;
	}
	
	public ArrayList<SearchResultsListItem> getItemList(){
		return this.itemList;
	}
	
	public String getUri(){
		return this.uri;
	}
	
	public String getTotal(){
		return this.total;
	}
	
	public String getPageSize(){
		return this.pageSize;
	}
	
	public String getPage(){
		return this.page;
	}
	
	public SearchResultsListFilter getFilterList(){
		return this.filterList;
	}
	
	public SearchResultsListRemove getRemoveList(){
		return this.removeList;
	}
	
	public SearchResultsListSort getSortList(){
		return this.sortList;
	}
	
	

}
