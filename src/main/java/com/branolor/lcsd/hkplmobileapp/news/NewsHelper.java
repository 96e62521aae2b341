/*
 * Stores and filters library news items. saveNews serialises a list into a JSON array under the
 * "newsAndPromotions" key of the private "app" preferences. getCurrentNews reads that array back
 * and keeps only entries whose timestamp range includes the present moment. loadCurrentNews
 * instead parses the cached "resources" XML, gives each item a cache path, and removes items of
 * another type or outside their day-based display period.
 */
package com.branolor.lcsd.hkplmobileapp.news;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryNews;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.xml.GetResourcesUpdateXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.GetResourcesUpdateXmlResponse;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class NewsHelper {
    private Activity act;
    private SharedPreferencesHelper prefsHelper;
    private SharedPreferences prefs;

    public NewsHelper(Activity act) {
        super();
        this.act = act;
        prefsHelper = new SharedPreferencesHelper();
        // All reads and writes in this class go to the private preferences file named "app".
        prefs = act.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    /**
     * Replaces the whole stored list in one commit and returns commit's result; an empty list
     * stores "[]", which getCurrentNews reads back as no items.
     */
    public boolean saveNews(List<LibraryNews> lNews){
        String jsonStr;

        JSONArray jsonArray = new JSONArray();
        for(LibraryNews news:lNews){
            // Each item supplies its own JSON form; getCurrentNews later requires
            // displayEffectiveFrom and displayEffectiveTo keys in yyyy-MM-dd HH:mm:ss form.
            jsonArray.put(news.getJSONObject());
        }
        jsonStr = jsonArray.toString();
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("newsAndPromotions", jsonStr);
        return prefsEditor.commit();
    }

    public List<LibraryNews> getCurrentNews(){
        List<LibraryNews> LibNewsList = new ArrayList<>();

        // get all news
        String jsonStr = prefs.getString("newsAndPromotions", "");
        // A missing key yields the empty-string default, so an empty list is returned without
        // parsing.
        if(!jsonStr.equals("")){
            try {
                JSONArray jaNews = new JSONArray(jsonStr);

                for(int i=0;i<jaNews.length();i++){
                    // A missing key or unparseable date in any entry jumps to the catch below, so
                    // items already added are kept and all later entries are skipped.
                    JSONObject jsonObj = jaNews.getJSONObject(i);
                    String from = jsonObj.getString("displayEffectiveFrom");
                    String to = jsonObj.getString("displayEffectiveTo");
                    // HH is the 24-hour field, so 18:30:00 parses as evening; Locale.ENGLISH keeps
                    // parsing independent of the device locale.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    Date curDate = new Date();
                    // Both bounds are inclusive: an item is kept when now is neither before from
                    // nor after to, so a moment equal to either bound still counts.
                    Date fromDate = formatter.parse(from);

                    // keep only news inside the display period
                    if(!(curDate.before(fromDate) || curDate.after(formatter.parse(to)))){

                        LibraryNews pojoLibNews = new LibraryNews();
                        // The kept item is rebuilt from the stored JSON object, not from the
                        // parsed dates.
                        pojoLibNews.setJSONObject(jsonObj);
                        LibNewsList.add(pojoLibNews);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch( ParseException pe){
                pe.printStackTrace();
            }
        }
        // Never null; after an error it holds the items kept before the failing entry.
        return LibNewsList;
    }

    /*
    Load Current News:
        0. gen xmlResponse (obj)
        1. get current date
        2. keep news of the given type inside the display period
        3. return the remaining news
     */
    public List<LibraryNews> loadCurrentNews(String newsType) throws XmlPullParserException, IOException, ParseException {
        GetResourcesUpdateXmlResponse xmlResponse;
        FileHelper mFileHelper = new FileHelper();

        // 0. gen xmlResponse (obj)
        GetResourcesUpdateXmlParser mXmlParser = new GetResourcesUpdateXmlParser();
        // The cached XML is read and parsed afresh on each call, and read or parse errors
        // propagate as declared.
        xmlResponse = (GetResourcesUpdateXmlResponse) mXmlParser.parse(mFileHelper.readCache(act,"resources"));

        // 1. get current date
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        Date curDate = new Date();

        // 2. keep news of the given type inside the display period
        List<LibraryNews> LibNewsList = xmlResponse.getLibNewsList();

        // An explicit Iterator is used so it.remove() can delete items during the walk, which a
        // for-each loop would reject with ConcurrentModificationException; the response's own list
        // is filtered in place and then returned.
        for(Iterator<LibraryNews> it = LibNewsList.iterator();it.hasNext();){
            LibraryNews news  = it.next();
            // Every item gets a cache path of "news" plus its code, so code 12 gives "news12".
            news.setCachePath("news" + news.getNewsCode());
            // Date-only values are widened to whole days: from starts at 00:00:00 and to ends at
            // 23:59:59, so an item whose from and to fall on the same day is shown for that entire
            // day.
            String from = news.getDisplayEffectiveFrom() + " 00:00:00";
            // The check below removes an item when its type differs from newsType, compared
            // exactly and case-sensitively, or when now falls before from or after to.
            String to = news.getDisplayEffectiveTo() + " 23:59:59";

            // check for other type or outside the display period
            if(!news.getNewsType().equals(newsType) || curDate.before(formatter.parse(from)) || curDate.after(formatter.parse(to))){

                // remove from the list
                it.remove();
            }
        }

        // 3. return the remaining news
        return LibNewsList;
    }
}
