// Stand-in for the games API: its scope, its API for the client builder, and its achievements,
// which keep each id unlocked through a connected client and log it with tag "GamesClient".
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.e;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class b_2 {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "games.SHOW_ACHIEVEMENTS";

    public static final Scope b = new Scope("games");
    public static final Api c = new Api("games");
    public static final Achievements f = new Achievements();

    public static final class Achievements {
        public final Set<String> unlocked = new CopyOnWriteArraySet<>();

        /** Unlocks an achievement. */
        public void a(e client, String id) {
            if (!client.i()) {
                Log.i("GamesClient", "not connected, achievement " + id + " not unlocked");
                return;
            }
            unlocked.add(id);
            Log.i("GamesClient", "achievement unlocked: " + id);
        }

        /** The intent of the achievements screen. */
        public Intent a(e client) {
            Log.i("GamesClient", "achievements screen");
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }
    }
}
