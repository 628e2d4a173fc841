// Stand-in for the Facebook SDK: the address of a user's profile picture. No outside host can be
// reached here, so it is a local address (fb-picture://<id>?width=..&height=..) that nothing fetches.
package com.facebook.internal;

import android.net.Uri;

public class ImageRequest {
    public static Uri getProfilePictureUri(String userId, int width, int height) {
        return Uri.parse("fb-picture://" + userId + "?width=" + width + "&height=" + height);
    }
}
