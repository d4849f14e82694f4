// Stand-in for the Alexa account-linking client (com.sylato.alexa.alexaoauth2; no Alexa service here):
// opens the linking page in the Alexa app or the browser and says how that went.
package com.sylato.alexa.alexaoauth2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Util {
    /** @return "success" when the linking page was opened, else a message saying why not */
    public String toAlexaService(Context context, boolean alexaAppSupportsAppToApp, String tokenUrl) {
        if (tokenUrl == null || tokenUrl.isEmpty()) {
            return "no link";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tokenUrl));
        if (alexaAppSupportsAppToApp) {
            intent.setPackage("com.amazon.dee.app");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return "success";
        } catch (ActivityNotFoundException e) {
            return "no app to open the link";
        }
    }
}
