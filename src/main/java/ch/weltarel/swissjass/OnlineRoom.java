/*
 * Turns raw room data into ready-to-show strings for a multiplayer room list. The constructor does
 * all the work: it picks the localized game name by card type, joins the player names, looks up
 * the weis label and builds a target line that depends on the game type. The getters then return
 * these fixed values.
 */
package ch.weltarel.swissjass;

import android.content.Context;

import java.util.List;

import sfs2x.client.entities.User;

public class OnlineRoom {
    private String mName;
    private String mGameType;
    private int mGameTypeNo;
    private String mPlayers = "";
    private String mWeisSettings;
    private String mTarget;
    private String mProtected;
    private boolean mIsHidden;

    OnlineRoom(Context pCtx, int pCardType, String pName, int pGameType, List<User> pPlayers, int pWeisSettings, int pTarget, boolean pProtected, boolean pIsHidden) {
        CharSequence[] gameItems;
        // Card type 0 selects the French game names, and any other value selects the German ones.
        if(pCardType == 0)
            gameItems = pCtx.getResources().getStringArray(R.array.gameItemsFranzFull);
        else
            gameItems = pCtx.getResources().getStringArray(R.array.gameItemsGermanFull);
        CharSequence[] weisSettings = pCtx.getResources().getStringArray(R.array.weisItems);

        mName = pCtx.getString(R.string.room) + ": " + pName;

        // A game type of 99 or more means no game is chosen, so the name is empty. The raw number
        // is still kept in mGameTypeNo.
        if (pGameType < 99)
            mGameType = gameItems[pGameType].toString();
        else
            mGameType = "";
        mGameTypeNo = pGameType;

        mIsHidden = pIsHidden;

        // Adds a separator only once the string is non-empty, so users "A" and "B" give "A, B".
        for(User user : pPlayers) {
            if(!mPlayers.equalsIgnoreCase(""))
                mPlayers += ", ";
            mPlayers += user.getName();
        }
        mWeisSettings = weisSettings[pWeisSettings].toString();

        // Coiffeur shows no target. Differenzler verdeckt labels the number as games, and every
        // other type labels it as points.
        switch(pGameType) {
            case Partie.GAME_TYP_COIFFEUR:
                mTarget = "";
                break;
            case Partie.GAME_TYP_DIFFERENZLER_VERDECKT:
                mTarget = pCtx.getString(R.string.zielspieleTitle) + ": " + pTarget;
                break;
            default:
                mTarget = pCtx.getString(R.string.targetPoints) + ": " + pTarget;
                break;
        }

        // mProtected stays null for rooms without protection, so getProtected returns null for
        // them.
        if (pProtected)
            mProtected = pCtx.getString(R.string.protected_room);
    }

    public String getName() {
        return mName;
    }

    public String getGameType() {
        return mGameType;
    }

    public int getGameTypeNo() {
        return mGameTypeNo;
    }

    public String getPlayers() {
        return mPlayers;
    }

    public String getWeisSettings() {
        return mWeisSettings;
    }

    public String getTarget() {
        return mTarget;
    }

    public String getProtected() {
        return mProtected;
    }

    public boolean getIsHidden() {
        return mIsHidden;
    }
}
