/*
 * Opens a url action's address in whatever activity answers a view intent, and reports the action
 * as consumed only when such an activity was started.
 */
package com.pelnenex.handler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelnenex.action.Action;
import com.pelnenex.action.UrlAction;

/**
 * Url {@link ActionHandler}.
 */
public final class UrlHandler implements ActionHandler {

    private Context context;

    public UrlHandler(Context context) {
        this.context = context;
    }

    @Override
    public final boolean handle(Action action) {
        boolean consumed = false;

        // The type tag selects this case and the instanceof test guards the cast below; both must
        // hold, or the action is left unconsumed.
        if (action.type == Action.ActionType.url && action instanceof UrlAction) {
            UrlAction urlAction = (UrlAction) action;

            if (urlAction.url != null) {
                Uri uri = Uri.parse(urlAction.url);

                Intent autoLaunchIntent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is required because the stored Context need not be an activity, and
                // Android refuses to start an activity from a non-activity context without this
                // flag.
                autoLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(autoLaunchIntent);
                    consumed = true;
                } catch (ActivityNotFoundException e) {
                    // No installed app takes the scheme, so the action is not consumed.
                }
            }
        }

        return consumed;
    }
}
