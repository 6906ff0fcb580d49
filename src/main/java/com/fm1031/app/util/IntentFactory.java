package com.fm1031.app.util;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents for common system actions.
 */
public class IntentFactory {

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static Intent getDialIntent(String phoneNo) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
    }
}
