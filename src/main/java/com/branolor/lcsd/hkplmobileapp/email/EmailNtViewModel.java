/*
 * Drives the email due-date reminder screen. It reads the card number and encrypted password from
 * the app's global user account and calls the two reminder endpoints through a lazily created
 * Retrofit service. Results come back through an IEmailService callback on the main thread.
 * Callers must register that callback with setEmailCallback before starting a request, because
 * both observers call it directly. Email addresses can also be checked locally before they are
 * sent.
 */
package com.branolor.lcsd.hkplmobileapp.email;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.email.model.GetEmail;
import com.branolor.lcsd.hkplmobileapp.email.model.UpdateEmail;
import com.branolor.lcsd.hkplmobileapp.webservice.RetrofitClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Pattern;

public class EmailNtViewModel extends ViewModel{
    private String TAG = "EmailNtViewModel";
    /**
     * Created on first use by either request method, then reused for the ViewModel's lifetime.
     */
    private EmailRequest emailRequest;
    public CommonFunction CF = new CommonFunction();
    IEmailService iEmailService;


    public boolean getIsAutoLogin(Activity activity){
        // True only when the stored login status equals 2; every other status counts as not
        // auto-login.
        return ( TimeHelper.getLoginStatus(activity) == 2);
    }

    public String getLibCardNo(HkplMobileGlob mHkplMobileGlob){
        return mHkplMobileGlob.mUserAccount.getmLibCardNo();
    }

    public String getPwd(HkplMobileGlob mHkplMobileGlob){
        return  mHkplMobileGlob.mUserAccount.getmEncryptedPassword();
    }


    /**
     * The request runs on the io scheduler and its result is delivered on the main thread, so the
     * callback may touch views. Any failure is reported as getEmailData(null), so the callback
     * must treat null as an error.
     */
    public void remoteEmailData(Context context, String libCardNo, String pwd, String accessToken, String creationTime){
        if(emailRequest == null){
            emailRequest = RetrofitClient.getInstance(context).createByXML(EmailRequest.class);
        }
        emailRequest.getReminderSetting(libCardNo,pwd,accessToken,creationTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetEmail>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(GetEmail getEmail) {
                        iEmailService.getEmailData(getEmail);
                    }
                    @Override
                    public void onError(Throwable e) {
                        iEmailService.getEmailData(null);
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void updateEmailData(Context context,String libCardNo,String pwd ,String updateEmailOption, String email,String accessToken, String creationTime){
        if(emailRequest == null){
            emailRequest = RetrofitClient.getInstance(context).createByXML(EmailRequest.class);
        }
        emailRequest.updateDueDateReminderSetting( libCardNo, pwd, updateEmailOption, email,accessToken,creationTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpdateEmail>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(UpdateEmail updateEmail) {
                        // An error text of at most one character counts as success: an empty error
                        // gives true, while a three-character text such as "E01" gives false.
                        if(updateEmail.error.length() <= 1) {
                            iEmailService.updateEmailData(true);
                        }else{
                            iEmailService.updateEmailData(false);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures are reported the same way as a server-side
                        // error, as false.
                        iEmailService.updateEmailData(false);
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }

    public static boolean isEmailAddrValid(String str) {
        String regex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern p = Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
        return p.matcher(str).matches();
    }

    public void setEmailCallback(IEmailService ICB) { iEmailService = ICB;    }
    public interface IEmailService{
        void getEmailData(GetEmail getEmail);
        void updateEmailData(boolean isSuccess);
    }

}
