/*
 * Shows the current library news as swipeable pages, with a row of indicator dots and a close
 * button. On creation it reads news through NewsHelper, keeping only items of type "L" inside
 * their display period, and hands them to a ScreenSlidePagerAdapter. It then adds one dot per
 * item, marking the first as selected, and a page-change listener moves the selected dot to follow
 * the visible page. If loading or parsing fails, the error is only printed, which leaves the pager
 * without an adapter, no dots, and a close button with no listener. Destroying the activity clears
 * the application's firstTime flag.
 */
package com.branolor.lcsd.hkplmobileapp.news;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.LibraryNews;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class NewsActivity extends FragmentActivity {
    private HkplMobileGlob mGlobal;
    private ScreenSlidePagerAdapter mAdapter;
    private ViewPager mNewsPager;
    private ImageView mCloseImageView;
    private LinearLayout mDotsLayout;
    private ScreenHelper mScreenHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);

        // Obtain shared variable
        mGlobal = (HkplMobileGlob) getApplication();

        // Obtain layout resources
        mNewsPager = (ViewPager) findViewById(R.id.news_pager);
        mCloseImageView = (ImageView) findViewById(R.id.news_close);
        // The setting defaults to "en"; only "zh_TW" gets the Chinese accessibility label, and
        // every other value gets the English one.
        String lang = SysParams.getInstance().getString("CURRENT_LANG", "en");
        if("zh_TW".equals(lang)){
            mCloseImageView.setContentDescription("返回");
        }else {
            mCloseImageView.setContentDescription("back");
        }
        mDotsLayout = findViewById(R.id.news_select_dots);

        try {
            // Load current news
            List<LibraryNews> newsList = new NewsHelper(this).loadCurrentNews("L");
            // Set adapter
            mAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), newsList, getString(R.string.language_code));
            mNewsPager.setAdapter(mAdapter);

            // Close button
            mCloseImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // Passing 0, 0 turns off the exit animation.
                    overridePendingTransition(0, 0);
                }
            });

            for(LibraryNews news: newsList){

                // Add a page indicator dot for each news, the first one selected
                ImageView dotImageView = new ImageView(this);
                // indexOf returns the position of the first equal element; for three distinct
                // items this gives 0, 1 and 2, so only the first dot starts selected and the tags
                // read news0, news1 and news2.
                int idx = newsList.indexOf(news);
                if(idx == 0){
                    dotImageView.setImageResource(R.drawable.news_dot_selected);
                }else {
                    dotImageView.setImageResource(R.drawable.news_dot);
                }
                dotImageView.setTag("news" + Integer.toString(idx));
                // Horizontal padding of 10 pixels on each side spaces the dots apart.
                dotImageView.setPadding(10,2,10,2);
                mDotsLayout.addView(dotImageView);
            }

            // Listen to news pager change
            mNewsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int selectedPos) {
                    // Dot i matches page i because the dots were added in list order; selecting
                    // page 2 of 4 marks child 2 and resets the other three.
                    for(int i=0;i<mDotsLayout.getChildCount();i++ ){
                        if(i == selectedPos){
                            ((ImageView)mDotsLayout.getChildAt(i)).setImageResource(R.drawable.news_dot_selected);
                        }else {
                            ((ImageView)mDotsLayout.getChildAt(i)).setImageResource(R.drawable.news_dot);
                        }
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {}
            });
        } catch (XmlPullParserException e) {
            // Each failure is only printed; the activity stays open with whatever was set up
            // before the exception.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    protected void onDestroy() {
        super.onDestroy();
        // Clears the application-wide firstTime flag when this screen is destroyed, so later
        // readers of that flag see false.
        mGlobal.firstTime = false;
    }
}
