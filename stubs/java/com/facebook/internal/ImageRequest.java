// Stand-in for the Facebook SDK: the address of a user's profile picture, in the Graph API's public
// form (https://graph.facebook.com/<id>/picture?width=..&height=..). Nothing here fetches it.
package com.facebook.internal;

import android.net.Uri;

public class ImageRequest {
    public static Uri getProfilePictureUri(String userId, int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + userId + "/picture?width=" + width + "&height=" + height);
    }
}
