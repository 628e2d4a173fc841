/*
 * Describes a tutor with name, email, picture link, qualification and follower counts, plus an int
 * flag that isFollowed reads. It is a plain holder with getters and setters that do no checks.
 * Serializable lets the whole object be passed on.
 */
package com.ralvano.mraccentschool.moduleClasses;

import java.io.Serializable;

public class Tutor implements Serializable {
    private String Name;
    private String Email;
    private String ImageUrl;
    private int Followers;
    private int Followed;
    private String qualificationn;

    /**
     * Fills the strings with the literal text "null" rather than a null reference, so checks for
     * an unset value must compare against that text. qualificationn is not set here and stays
     * null.
     */
    public Tutor() {
        this.Name = "null";
        this.Email = "null";
        this.ImageUrl = "null";
        this.Followers = 0;
        this.Followed = 0;
    }

    public Tutor(String name, String email, String imageUrl,String qualificationn, int followers, int followed) {
        Name = name;
        Email = email;
        ImageUrl = imageUrl;
        Followers = followers;
        Followed = followed;
        this.qualificationn = qualificationn;
    }

    public void setQualificationn(String qualificationn) {
        this.qualificationn = qualificationn;
    }

    public int getFollowed() {
        return Followed;
    }

    public String getQualificationn() {
        return qualificationn;
    }

    public void setFollowed(int followed) {
        Followed = followed;
    }

    public int getFollowers() {
        return Followers;
    }

    public void setFollowers(int followers) {
        Followers = followers;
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

    /**
     * Only the value 1 counts as followed; 0 and any other number give false.
     */
    public boolean isFollowed() {
        return Followed == 1;
    }

}
