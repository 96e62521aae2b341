/*
 * Base for the app's screens: onCreate registers the activity with ActivityCollector, inflates the
 * subclass layout, binds its views, applies the stored language and builds one set of helper
 * objects that subclasses share through protected fields. Subclasses supply the layout and the
 * view setup, and may override initData. Both hooks run only after every helper exists, with
 * initData first. onDestroy unregisters the activity.
 */
package com.branolor.lcsd.hkplmobileapp.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationHelper;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.push.notification.GcmHelper;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * 获取设置布局文件
     */
    public abstract int getLayoutResID();

    /**
     * UI初始化
     */
    protected abstract void initView(Bundle savedInstanceState) ;

    /**
     * 数据初始化
     */
    protected void initData(){ }


    /**
     * Each field below stays null until onCreate assigns it, so subclasses should read them no
     * earlier than initData.
     */
    protected FragmentHelper mFragmentHelper;
    protected HkplMobileGlob mGlobal;
    protected DialogHelper mDialogHelper;
    protected ScreenHelper mScreenHelper;
    protected SharedPreferencesHelper mPrefsHelper;
    protected LanguageHelper mLangHelper;
    protected LibraryHelper mLibraryHelper;
    protected TimeHelper mTimeHelper;
    protected NavigationHelper mNavigationHelper;
    protected SharedPreferences prefs;
    protected GcmHelper mGcmHelper;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //将当前Activity加入ActivityCollector类中统一管理
        ActivityCollector.addActivity(this);
        setContentView(getLayoutResID());
        // Must follow setContentView, because binding looks up views in the layout that was just
        // inflated.
        ButterKnife.bind(this);
        // Throws ClassCastException if the application object is not a HkplMobileGlob.
        mGlobal = (HkplMobileGlob) this.getApplicationContext();
        // Screen Helper

        mScreenHelper = new ScreenHelper();
        // App Helper
        mPrefsHelper = new SharedPreferencesHelper();
        // This is the "app" file, separate from the "HKPL" file that SysParams reads and writes; a
        // language that was never saved falls back to zh_TW.
        prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
        String lang = prefs.getString("lang", "zh_TW");

        mLangHelper = new LanguageHelper();
        mLangHelper.switchLanguage(getResources(), lang);

        // Time Helper
        mTimeHelper = new TimeHelper();

        // Dialog Helper
        mDialogHelper = new DialogHelper(this);

        // Fragment Helper
        mFragmentHelper = new FragmentHelper();

        // Navigation Helper
        mNavigationHelper = new NavigationHelper();


        //Init GCM
        mGcmHelper = new GcmHelper(this);


        initData();
        initView(savedInstanceState);

    }
    /**
     * 基类销毁方式
     */
    protected void onDestroy() {
        super.onDestroy();
        //从ActivityCollector类中删除当前已销毁的Activity
        ActivityCollector.removeActivity(this);
    }


}
