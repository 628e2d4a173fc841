/*
 * Holds a user's profile and account data: name, email, picture link, login and user types,
 * password, about text, qualification, a referral id and count, a gem total and an int flag named
 * ProCheck. It is a plain holder, and every field changes only through its setter or a
 * constructor, with no checks. Serializable lets the whole object be passed on.
 */
package com.ralvano.mraccentschool.moduleClasses;

import java.io.Serializable;

public class User implements Serializable{
    private String Name;
    private String Email;
    private String ImageUrl;
    private String LoginType;
    private String UserType;
    private String Password;
    private String Aboutme;
    private String qualification;
    /**
     * Refid starts empty in the default constructor. RefCount is a separate counter and is set
     * only through setRefCount.
     */
    private String Refid;
    private int Gems;
    private int RefCount;
    private int ProCheck;

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }
    public String getQualification() {
        return qualification;
    }
    public String getPassword() {
        return Password;
    }
    public void setPassword(String password) {
        Password = password;
    }
    /**
     * Name, email, image, login type and password get the literal string "null" rather than a null
     * reference. The user type starts as "1", the free-text fields start empty and the counters
     * start at 0.
     */
    public User(){
        this.Name = "null";
        this.Email = "null";
        this.ImageUrl = "null";
        this.LoginType = "null";
        this.Password = "null";
        this.UserType = "1";
        this.Aboutme="";
        this.qualification="";
        this.Refid="";
        this.Gems = 0;
        this.RefCount = 0;
        this.ProCheck = 0;
    }

    /**
     * Sets every field from its arguments except RefCount, which keeps the int default 0. The
     * argument order puts gems between password and aboutme, and proCheck comes last.
     */
    public User(String name, String email, String imageUrl, String loginType, String userType, String password,int gems,String aboutme,String refid,String qualification,int proCheck) {
        Name = name;
        Email = email;
        ImageUrl = imageUrl;
        LoginType = loginType;
        UserType = userType;
        Password = password;
        this.Gems=gems;
        this.Aboutme=aboutme;
        this.Refid=refid;
        this.qualification=qualification;
        this.ProCheck=proCheck;
    }

    public int getProCheck() {
        return ProCheck;
    }

    public void setProCheck(int proCheck) {
        ProCheck = proCheck;
    }

    public int getRefCount() {
        return RefCount;
    }

    public void setRefCount(int refCount) {
        RefCount = refCount;
    }

    public String getRefid() {
        return Refid;
    }

    public void setRefid(String refid) {
        Refid = refid;
    }

    public String getAboutme() {
        return Aboutme;
    }

    public void setAboutme(String aboutme) {
        Aboutme = aboutme;
    }

    public int getGems() {
        return Gems;
    }

    public void setGems(int gems) {
        Gems = gems;
    }

    public String getUserType() {
        return UserType;
    }

    public void setUserType(String userType) {
        UserType = userType;
    }

    public String getLoginType() {
        return LoginType;
    }

    public void setLoginType(String loginType) {
        LoginType = loginType;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }
}
