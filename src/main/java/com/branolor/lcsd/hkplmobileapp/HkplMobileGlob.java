package com.branolor.lcsd.hkplmobileapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDex;

import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.TermsAndConditions;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.xml.ItemDetailsXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.LibraryInformationXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.LibraryInformationXmlResponse;

import java.io.File;
import java.util.Map;

public class HkplMobileGlob extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    public static HkplMobileGlob instance;
    public static Context context;
    public FragmentManager mFragmentManager;
    public UserAccount mUserAccount = new UserAccount("", "");
    public String lastActiveTime;
    public long MCnt = 0;
    public int SelectedSection = -1;
    /**
     * MA_IsMaxAccCnt compares the saved-card count against this.
     */
    public int MaxSavedAcc = 5;
    public String newApnToken;
    public String oldApnToken;
    public LibraryInformationXmlResponse libraryInformationXmlResponse;
    public ItemDetailsXmlResponse itemDetailsXmlResponse;
    /**
     * GroupRenewActivity resizes its text only when this is non-zero; the static fontSize is the
     * base size handed to list adapters.
     */
    public int fontSizeDiff = 0;
    public static int fontSize = 14;
    public boolean reservationHasUpdates;
    public boolean showOverdueItemsMessage = false;
    public boolean firstTime = true;
    public boolean startForLogin = true;
    public boolean defaultKeepAccount = false;

    public boolean callFromGCMNotif = false; // store whether the app is called from a GCM notification

    public boolean callFromStartActivity = false; // store whether the app is called from StartActivity

    public boolean libInfoUpdate;
    public String libInfoSize;

    public boolean libmapUpdate;
    public String libmapSize;

    public Map<String, TermsAndConditions> tacMap;

    public final String push_notification_sender_id = "YOUR_SENDER_ID";

    public static HkplMobileGlob getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate runs, so classes in secondary dex
        // files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance is non-null for everything that runs during the rest of
        // onCreate.
        instance = this;

        context = getApplicationContext();
        SysParams.init(this);

        // read descriptor cache if any
        try {
            // Any failure while reading or parsing is swallowed, and libraryInformationXmlResponse
            // is assigned only after a successful parse; with no cached file it is left untouched.
            FileHelper fileHelper = new FileHelper();
            File descriptorCache = new File(getFilesDir(), "descriptor.xml");
            if (descriptorCache.exists()) {
                String libraryInformationXml = fileHelper.readCache(getApplicationContext(), "descriptor.xml");
                LibraryInformationXmlParser libraryInformationXmlParser = new LibraryInformationXmlParser();
                libraryInformationXmlResponse = (LibraryInformationXmlResponse) libraryInformationXmlParser.parse(libraryInformationXml);
            }

        } catch (Exception e) {}

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The language stored in the 'app' preferences, defaulting to zh_TW, is applied again to
        // the current Resources on every configuration change.
        String lang = getSharedPreferences("app", Context.MODE_PRIVATE).getString("lang", "zh_TW");

        new LanguageHelper().switchLanguage(getResources(), lang);
    }



    // ***** **** ***** **** ***** Multiple Account ***** **** ***** **** **** //

    public void MA_AddUser(String card_no, String user_des, String user_pwd) {
        // Commits the name entry, then the password entry, both under the same card number, and
        // each commit is synchronous. MA_UserCnt counts the password file while
        // MA_GetTopUserCardNo reads the name file, so the two agree only when both are written.
        SharedPreferences spM = getSharedPreferences("MA_pmM6MG", Context.MODE_PRIVATE); //pwd
        SharedPreferences spS = getSharedPreferences("MA_nA3sVA", Context.MODE_PRIVATE); //name
        SharedPreferences.Editor mSpME = spM.edit();
        SharedPreferences.Editor mSpSE = spS.edit();
        mSpSE.putString(card_no, user_des);
        mSpME.putString(card_no, user_pwd);
        mSpSE.commit();
        mSpME.commit();
    }

    /**
     * Besides storing the URL for this card, it copies the URL to profilePic in 'app', making it
     * the current picture.
     */
    public void MA_AddUserPic(String card_no, String imgURL) {
        SharedPreferences spIMG = getSharedPreferences("MA_fdsACA", Context.MODE_PRIVATE);
        SharedPreferences.Editor mSpIMGE = spIMG.edit();
        mSpIMGE.putString(card_no, imgURL);
        mSpIMGE.commit();
        SharedPreferences.Editor mOutSpE = getSharedPreferences("app", Context.MODE_PRIVATE).edit();
        mOutSpE.putString("profilePic", imgURL );
        mOutSpE.commit();
    }

    /**
     * A read has a side effect: the found URL, or an empty string for an unknown card, is copied
     * into profilePic in 'app'.
     */
    public String MA_GetUserPic(String card_no) {
        SharedPreferences shared = getSharedPreferences("MA_fdsACA", Context.MODE_PRIVATE);

        String user_det =  shared.getString(card_no,"");
        if(user_det!=null){
            SharedPreferences.Editor mOutSpE = getSharedPreferences("app", Context.MODE_PRIVATE).edit();
            mOutSpE.putString("profilePic", user_det );
            mOutSpE.commit();
            return user_det;
        }
        else
            return "";
    }

    /**
     * Clears profilePic in 'app' as well as the card's own entry, whereas MA_RemoveUser leaves the
     * 'app' copy as it is.
     */
    public void MA_RemoveUserPic(String card_no){

        SharedPreferences sp = getSharedPreferences("MA_fdsACA", Context.MODE_PRIVATE);
        sp.edit().remove(card_no).commit();

        SharedPreferences.Editor mOutSpE = getSharedPreferences("app", Context.MODE_PRIVATE).edit();
        mOutSpE.putString("profilePic", "" );
        mOutSpE.commit();

    }

    /**
     * Writes only the password file; for a card not yet saved this creates an entry that
     * MA_UserCnt will count.
     */
    public void MA_SetUserPwd(String card_no, String user_pwd) {
        SharedPreferences spM = getSharedPreferences("MA_pmM6MG", Context.MODE_PRIVATE); //pwd

        SharedPreferences.Editor mSpME = spM.edit();

        mSpME.putString(card_no, user_pwd);

        mSpME.commit();
    }

    public String MA_GetUserPwd(String card_no) {
        SharedPreferences shared = getSharedPreferences("MA_pmM6MG", Context.MODE_PRIVATE);
        // An unknown card yields getString's default, an empty string.
        String user_det =  shared.getString(card_no,"");
        if(user_det!=null)
            return user_det;
        else
            return "";
    }

    public void MA_RemoveUser(String card_no){

        SharedPreferences spM = getSharedPreferences("MA_pmM6MG", Context.MODE_PRIVATE);
        SharedPreferences spS = getSharedPreferences("MA_nA3sVA", Context.MODE_PRIVATE);
        SharedPreferences spI = getSharedPreferences("MA_fdsACA", Context.MODE_PRIVATE);

        spM.edit().remove(card_no).commit();
        spS.edit().remove(card_no).commit();
        spI.edit().remove(card_no).commit();

    }


    public boolean MA_IsMaxAccCnt(){
        // E.g. with MaxSavedAcc at 5, four saved cards give false and five give true.
        return MA_UserCnt() >= MaxSavedAcc;
    }

    public int MA_UserCnt(){
        // Only the password file is counted, so a card counts once it has a password entry,
        // whether or not it has a name.
        SharedPreferences shared = getSharedPreferences("MA_pmM6MG", Context.MODE_PRIVATE);
        Map<String,?> keys = shared.getAll();
        return keys.size();
    }

    public String MA_GetTopUserCardNo(){
        SharedPreferences mSpNM = getSharedPreferences("MA_nA3sVA", Context.MODE_PRIVATE);
        // Returns the key of whichever entry the name file's map yields first, or an empty string
        // when no names are stored.
        Map<String,?> keys = mSpNM.getAll();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            return entry.getKey().toString();
        }
        return "";

    }

    public String MA_GetUserDisplayName(String card_no){
        SharedPreferences shared = getSharedPreferences("MA_nA3sVA", Context.MODE_PRIVATE);
        // Like MA_GetUserPic, this mirrors the looked-up name into displayName in 'app', writing
        // an empty string for an unknown card.
        String user_name =  shared.getString(card_no,"");
        if(user_name!=null){
            SharedPreferences.Editor mOutSpE = getSharedPreferences("app", Context.MODE_PRIVATE).edit();
            mOutSpE.putString("displayName", user_name );
            mOutSpE.commit();
            return user_name;
        }
        else
            return "";
    }

    public void MA_UpdateUserName(String card_no, String user_name){

        // A null name changes nothing; otherwise the name file and displayName in 'app' are both
        // updated.
        if(user_name!=null){
            SharedPreferences shared = getSharedPreferences("MA_nA3sVA", Context.MODE_PRIVATE);
            SharedPreferences.Editor mSpNE = shared.edit();
            mSpNE.putString(card_no,user_name);
            mSpNE.commit();

            SharedPreferences.Editor mOutSpE = getSharedPreferences("app", Context.MODE_PRIVATE).edit();
            mOutSpE.putString("displayName", user_name );
            mOutSpE.commit();

        }

    }

    public boolean MA_CardNameExists(String card_no, String user_name){

        if(user_name!=null){

            SharedPreferences mSpNM = getSharedPreferences("MA_nA3sVA", Context.MODE_PRIVATE);
            Map<String,?> keys = mSpNM.getAll();
            for(Map.Entry<String,?> entry : keys.entrySet()){
                String st = entry.getValue().toString();
                String cn = entry.getKey().toString();
                // True when another card already uses the name, or when any card does and card_no
                // is null. E.g. with names {1001: Home, 1002: Work}, (1001, Home) gives false,
                // (1002, Home) gives true and (null, Home) gives true. A null user_name always
                // gives false.
                if( st.equals(user_name) &&  ( !cn.equals(card_no) && card_no != null || card_no == null)){
                    return true;
                }
            }

        }
        return false;

    }

    public String MA_AddPartronName(String tempID, String tempStrMsg){

        // The message is unchanged when no accounts are saved. Otherwise the card's display name
        // is appended in brackets: Renewed with the name Home gives Renewed (Home), and an unknown
        // card gives Renewed (). The lookup also rewrites displayName in 'app'.
        if(MA_UserCnt()==0)
            return tempStrMsg;

        String user = MA_GetUserDisplayName(tempID);
        tempStrMsg += " ("+user+")";
        return tempStrMsg;
    }

    // ***** **** ***** **** ***** Template Color System ***** **** ***** **** **** //
    public int MA_GetSingleColor(String colorTemplate, String type){

        Resources res = getResources();
        int matchColor = res.getColor(R.color.template_orange_n);

        int match_BLUE_N = res.getColor(R.color.template_blue_n);
        int match_GREEN_N = res.getColor(R.color.template_green_n);
        int match_GRAY_N = res.getColor(R.color.template_gray_n);


        int match_ORANGE_D = res.getColor(R.color.template_orange_d);
        int match_BLUE_D = res.getColor(R.color.template_blue_d);
        int match_GREEN_D = res.getColor(R.color.template_green_d);
        int match_GRAY_D = res.getColor(R.color.template_gray_d);


        int match_ORANGE_I = res.getColor(R.color.template_orange_i);
        int match_BLUE_I = res.getColor(R.color.template_blue_i);
        int match_GREEN_I = res.getColor(R.color.template_green_i);
        int match_GRAY_I = res.getColor(R.color.template_gray_i);


        if(type.equals("N")){
            if(!colorTemplate.equals("O")){
                if(colorTemplate.equals("B"))
                    matchColor = match_BLUE_N;
                else if(colorTemplate.equals("G"))
                    matchColor = match_GREEN_N;
                else if(colorTemplate.equals("GRAY"))
                    matchColor = match_GRAY_N;

            }
        }

        if(type.equals("D")){
            if(!colorTemplate.equals("O")){
                if(colorTemplate.equals("B"))
                    match_ORANGE_D = match_BLUE_D;
                else if(colorTemplate.equals("G"))
                    match_ORANGE_D = match_GREEN_D;
                else if(colorTemplate.equals("GRAY"))
                    match_ORANGE_D = match_GRAY_D;
                else
                    match_ORANGE_D = matchColor;
            }
            matchColor = match_ORANGE_D;
        }

        if(type.equals("I")){
            if(colorTemplate.equals("O"))
                return match_ORANGE_I;
            else if(colorTemplate.equals("B"))
                return match_BLUE_I;
            else if(colorTemplate.equals("G"))
                return match_GREEN_I;
            else if(colorTemplate.equals("GRAY"))
                return match_GRAY_I;
        }


        return matchColor;
    }

    public void MA_SetUserListImg(ImageView user_list){
        // Only G, GRAY and B set an image; with O or any other value the view keeps its current
        // image.
        String color = MA_GetCurrentColor();
        if(color.equals("G"))
            user_list.setImageResource(R.drawable.account_list_g_s);
        else if(color.equals("GRAY"))
            user_list.setImageResource(R.drawable.account_list_gray_s);
        else if(color.equals("B"))
            user_list.setImageResource(R.drawable.account_list_b_s);

    }

    public void MA_SetBtnBackground(Button mBtn, String type){
        // The button's background must be a StateListDrawable whose children are
        // GradientDrawables. N recolours children 0 and 1 and D recolours children 0 and 2, each
        // getting a 2-pixel stroke and a fill in that type's template colour.
        int mColor = MA_GetTemplateColor(null, false, false, type);

        StateListDrawable states = (StateListDrawable) mBtn.getBackground();
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) states.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();
        GradientDrawable mS = null;
        GradientDrawable mW = null;
        if(type.equals("N")){
            mW = (GradientDrawable) children[0];
            mS = (GradientDrawable) children[1];
        }else if(type.equals("D")){
            mW = (GradientDrawable) children[0];
            mS = (GradientDrawable) children[2];
        }

        mW.setStroke(2, mColor);
        mS.setStroke(2, mColor);

        mW.setColor(mColor);
        mS.setColor(mColor);
    }
    public String MA_GetCurrentColor(){
        // Returns G when no template has been stored.
        return getSharedPreferences("app", Context.MODE_PRIVATE).getString("CurrentColorTemplate", "G");
    }
    public int MA_GetTemplateColor(Object mView, boolean isBackgroundColor, boolean isTextColor, String type){

        // Computes the colour for the stored template and type, applies it to the view as a
        // background or text colour according to the flags, and returns it. With a null view, as
        // MA_SetBtnBackground passes, it only computes the colour. Since Button extends TextView,
        // a button takes the TextView branch.
        String colorTemplate =  getSharedPreferences("app", Context.MODE_PRIVATE).getString("CurrentColorTemplate", "G");
        int matchColor = MA_GetSingleColor(colorTemplate, type);

        if (mView instanceof RelativeLayout){
            if(isBackgroundColor)
                ((RelativeLayout) mView).setBackgroundColor(matchColor);
        }
        if (mView instanceof LinearLayout){
            if(isBackgroundColor)
                ((LinearLayout) mView).setBackgroundColor(matchColor);
        }
        if (mView instanceof TextView){
            if(isBackgroundColor)
                ((TextView) mView).setBackgroundColor(matchColor);
            if(isTextColor)
                ((TextView) mView).setTextColor(matchColor);
        }
        return matchColor;
    }

    public void MA_SetTemplateColor(String type){

        // A null or empty type is stored as G, the same default that MA_GetCurrentColor reads.
        if(type == null || type.equals("")){
            type="G";
        }

        SharedPreferences.Editor outSpE = getSharedPreferences("app", Context.MODE_PRIVATE).edit();
        outSpE.putString("CurrentColorTemplate", type );
        outSpE.commit();

    }
}
