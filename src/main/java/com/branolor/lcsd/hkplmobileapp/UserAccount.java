/*
 * Holds a library card number and an already encrypted password as a mutable pair. setUserAccount
 * replaces both at once through the two setters, and nothing in this class encrypts or checks
 * either value.
 */
package com.branolor.lcsd.hkplmobileapp;

public class UserAccount {

    private String mLibCardNo;
    private String mEncryptedPassword;

    public UserAccount(String libCardNo, String encryptedPassword) {
        mLibCardNo = libCardNo;
        mEncryptedPassword = encryptedPassword;
    }

    public String getmLibCardNo() {
        return mLibCardNo;
    }

    public void setmLibCardNo(String mLibCardNo) {
        this.mLibCardNo = mLibCardNo;
    }

    public String getmEncryptedPassword() {
        return mEncryptedPassword;
    }

    public void setmEncryptedPassword(String mEncryptedPassword) {
        this.mEncryptedPassword = mEncryptedPassword;
    }

    public void setUserAccount(String libCardNo, String encryptedPassword) {
        this.setmLibCardNo(libCardNo);
        this.setmEncryptedPassword(encryptedPassword);
    }

}
