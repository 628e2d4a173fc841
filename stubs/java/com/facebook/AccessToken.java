// Stand-in for the Facebook SDK: the token of a login. It carries the account given in the login result
// (id, name, email), which GraphRequest.newMeRequest answers from.
package com.facebook;

public class AccessToken {
    final String userId;
    final String name;
    final String email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }
}
