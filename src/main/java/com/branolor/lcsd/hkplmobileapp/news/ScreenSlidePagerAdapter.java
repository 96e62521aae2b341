/*
 * Feeds the news pager one ScreenSlidePageFragment per LibraryNews item, choosing the link, cache
 * file name and alt text by the language code given at construction.
 */
package com.branolor.lcsd.hkplmobileapp.news;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.branolor.lcsd.hkplmobileapp.common.LibraryNews;

import java.util.List;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    private List<LibraryNews> mNewsList;
    private String langCode;

    public ScreenSlidePagerAdapter(FragmentManager fm, List<LibraryNews> list, String lang) {
        super(fm);
        mNewsList = list;
        langCode = lang;
    }

    @Override
    public Fragment getItem(int position) {
        // The English URL is the fallback; "tc" and "sc" replace it with their own.
        String url = mNewsList.get(position).getNewsUrl();

        //set the url according to the language
        if(langCode.equals("tc")){
            url = mNewsList.get(position).getNewsUrlTc();
        }else if(langCode.equals("sc")){
            url = mNewsList.get(position).getNewsUrlSc();
        }

        // Suffixing the code keeps one cache file per language, e.g. cache path "n1" in "tc"
        // becomes "n1_tc".
        String location = mNewsList.get(position).getCachePath() + "_" +langCode;
        String alt_Desc;
        // Only "en" uses the English description; "tc", "sc" and any other code get the TC one.
        if(langCode.equals("en")){
           alt_Desc= mNewsList.get(position).getDESC_EN();
        }else{
            alt_Desc= mNewsList.get(position).getDESC_TC();
        }

        ScreenSlidePageFragment f = ScreenSlidePageFragment.create(position, location, url, mNewsList.get(position).getNewsCode(), alt_Desc);

        return f;
    }

    @Override
    public int getCount() {
        return mNewsList.size();
    }


}
