/*
 * Converts settings from the private "SwissJassPrefs" file into the default shared preferences.
 * Player names 2 to 4 that still equal the localized default summary become "Comp2" to "Comp4".
 * Game type, weis, card type and target points are copied over only when the new keys are still
 * unset. All four player names then have their line feeds removed. Two editors are committed, one
 * for each preferences file.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Migration {
    public static void init(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        SharedPreferences settings = ctx.getSharedPreferences(
                "SwissJassPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor settingseditor = settings.edit();

        String player = prefs.getString("player2", ctx.getString(R.string.player2Summary));
        // A missing name, or one equal to the localized summary ignoring case, counts as never set
        // by the user.
        if(player.equalsIgnoreCase(ctx.getString(R.string.player2Summary))) {
            editor.putString("player2", "Comp2");
        }
        player = prefs.getString("player3", ctx.getString(R.string.player3Summary));
        if(player.equalsIgnoreCase(ctx.getString(R.string.player3Summary))) {
            editor.putString("player3", "Comp3");
        }
        player = prefs.getString("player4", ctx.getString(R.string.player4Summary));
        if(player.equalsIgnoreCase(ctx.getString(R.string.player4Summary))) {
            editor.putString("player4", "Comp4");
        }
        // This commit is needed before the cleanup further down. That step reads players 2 to 4
        // back from prefs and writes them again through the same editor, so without it those
        // writes would overwrite "CompN" with the old summary.
        editor.commit();

        // "99" marks a game type that was never stored as a preference. Only old values below 5
        // are copied, and they are stored as strings.
        String gametype = prefs.getString("gameType", "99");

        if(gametype.equalsIgnoreCase("99")) {
            if(settings.getInt("GameTyp", 0) < 5) {
                editor.putString("gameType", String.valueOf(settings.getInt("GameTyp", 0)));
            }
        }

        // An old Weis of 99 means it was already migrated. Otherwise 1 becomes weisen = false and
        // any other value becomes true. The old key is then set to 99 so the step does not run
        // again.
        if(settings.getInt("Weis", 99) < 99) {
            if(settings.getInt("Weis", 0) == 1)
                editor.putBoolean("weisen", false);
            else
                editor.putBoolean("weisen", true);
            settingseditor.putInt("Weis", 99);
        }

        String cardType = prefs.getString("cardType", "99");
        if(cardType.equalsIgnoreCase("99")) {
            editor.putString("cardType", String.valueOf(settings.getInt("CardTyp", 0)));
            // Maps the old points index to target points: 0 to 1000, 1 to 1200, 2 to 1500, 3 to
            // 2000 and 4 to 2500. For example, Points = 2 stores "1500", and any other index
            // leaves zielpunkte unset.
            switch(settings.getInt("Points", 0)) {
                case 0:
                    editor.putString("zielpunkte", String.valueOf(1000));
                    break;
                case 1:
                    editor.putString("zielpunkte", String.valueOf(1200));
                    break;
                case 2:
                    editor.putString("zielpunkte", String.valueOf(1500));
                    break;
                case 3:
                    editor.putString("zielpunkte", String.valueOf(2000));
                    break;
                case 4:
                    editor.putString("zielpunkte", String.valueOf(2500));
                    break;
            }
        }

        player = prefs.getString("player1", ctx.getString(R.string.player1Summary));
        // replaceAll takes a regex, and "\n" matches each line feed, so multi-line names become
        // single-line.
        player = player.replaceAll("\n", "");
        editor.putString("player1", player);

        // An empty default is enough here because the earlier step already wrote "CompN" for
        // summary names.
        player = prefs.getString("player2", "");
        player = player.replaceAll("\n", "");
        editor.putString("player2", player);

        player = prefs.getString("player3", "");
        player = player.replaceAll("\n", "");
        editor.putString("player3", player);

        player = prefs.getString("player4", "");
        player = player.replaceAll("\n", "");
        editor.putString("player4", player);

        editor.commit();
        settingseditor.commit();
    }
}
