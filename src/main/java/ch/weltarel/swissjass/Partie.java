/*
 * State of one match: four players with seats 0 to 3, the list of games played, the dealer seat
 * and the settings read from the launch Bundle. Public status fields hold the STATUS_ values of a
 * state machine that runs outside this class. addSpiel appends a game and increments mSpieleCount.
 * getStichCount and the getLast methods read the newest game. reset starts a new match with the
 * same players and settings but a random dealer.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public class Partie {
    private ArrayList<Player> mPlayers;
    private ArrayList<Spiel> mSpiele = new ArrayList<Spiel>();
    /**
     * Dealer seat in the range 0 to 3. Both the constructor and setGeber keep it in range.
     */
    private int mGeber = 2;
    /**
     * Kept equal to mSpiele.size() by addSpiel. getStichCount uses it as a list index, so any
     * value set through setSpieleCount must not exceed the list size.
     */
    private int mSpieleCount = 0;
    public int mCarddesk = 0;
    public int mWeisSetting = 0;
    public int mGameTyp;
    public int mMultiplayerMode;
    public int mMultiplayerType;
    public int mLocalPlayer;
    public int mEndPoints = 1000;
    public int mEndSpiele = 16;
    public boolean mEndOfGame = false;
    public int mWinner = 0;
    public int mWinnerTeam = 0;
    public boolean mContinueGame = false;
    public boolean mSaveGame = false;
    /**
     * mGameStatus holds the current state, and mGameStatusSaved holds a second state value. Both
     * use the STATUS_ constants below.
     */
    public int mGameStatus = STATUS_STOPPED;
    public int mGameStatusSaved = STATUS_STOPPED;
    public int mRemotePlayerCounter = 1;
    public String mCardSuffix;
    public String[] mCardColors;
    public Bundle mBundle;
    private Context mContext = null;

    public static final int CARD_TYPE_FRENCH = 0;
    public static final int CARD_TYPE_GERMAN = 1;

    public static final int GAME_TYP_SCHIEBER_EINFACH = 0;
    public static final int GAME_TYP_SCHIEBER_DOPPELT = 1;
    public static final int GAME_TYP_SCHIEBER_UNDENUFE_OBENABE = 2;
    public static final int GAME_TYP_SCHIEBER_UNDENUFE_OBENABE_DREIFACH = 3;
    public static final int GAME_TYP_SCHIEBER_EIGENE_EINSTELLUNGEN = 4;
    public static final int GAME_TYP_COIFFEUR = 5;
    public static final int GAME_TYP_DIFFERENZLER_VERDECKT = 6;

    public static final int STATUS_STOPPED = -1;
    public static final int STATUS_CONTINUE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_WAITING_FOR_TRUMPF = 3;
    public static final int STATUS_HUMAN = 2;
    public static final int STATUS_REMOTE = 4;
    public static final int STATUS_STICH_END = 5;
    public static final int STATUS_SPIEL_END = 6;
    public static final int STATUS_PARTIE_END = 7;
    public static final int STATUS_START_GAME = 8;
    public static final int STATUS_SHOW_WEIS = 9;
    public static final int STATUS_REMOVE_WEIS = 10;
    public static final int STATUS_WEIS_REMOVED = 11;
    public static final int STATUS_STOP_GAME = 12;
    public static final int STATUS_STOP_SAVE_GAME = 13;
    public static final int STATUS_WAITING_FOR_CLIENT_CARD = 14;
    public static final int STATUS_WAITING_FOR_SERVER = 15;
    public static final int STATUS_MOVE_COMP_CARD = 16;
    public static final int STATUS_MOVE_HUMAN_CARD = 17;
    public static final int STATUS_REMOVE_STICH = 18;
    public static final int STATUS_UNDO_CARD = 19;
    public static final int STATUS_WAITING_FOR_CLIENT_TRUMPF = 20;
    public static final int STATUS_WAITING_FOR_CLIENT_TOUCH = 21;
    public static final int STATUS_WAITING_FOR_TOUCH = 22;
    public static final int STATUS_SHOW_INVITATION = 23;
    public static final int STATUS_SEND_LOG = 24;
    public static final int STATUS_NEW_GAME = 25;
    public static final int STATUS_ANSAGE = 26;
    public static final int STATUS_WAITING_FOR_CLIENT_ANSAGE = 27;

    Partie(Bundle pBundle, Context pContext) {
        mBundle = pBundle;
        mContext = pContext;
        mPlayers = new ArrayList<Player>();
        mPlayers.add(new Player(0));
        mPlayers.add(new Player(1));
        mPlayers.add(new Player(2));
        mPlayers.add(new Player(3));

        // Each setting has a default for when its key is missing: game type 0, no multiplayer,
        // client player -1, weis setting 0 and 16 games.
        mGameTyp = pBundle.getInt("GameTyp", 0);
        mMultiplayerMode = pBundle.getInt("MPMode", 0);
        mMultiplayerType = pBundle.getInt("MPType", 0);
        mLocalPlayer = pBundle.getInt("ClientPlayer", -1);
        mRemotePlayerCounter = pBundle.getInt("RemotePlayerCounter", 1);
        mWeisSetting = pBundle.getInt("Weis", 0);
        mEndSpiele = pBundle.getInt("Spiele", 16);

        // Coiffeur always uses weis setting 1, whatever the Bundle says.
        if(mGameTyp == Partie.GAME_TYP_COIFFEUR) {
            mWeisSetting = 1;
        }

        mCarddesk = pBundle.getInt("CardTyp", 0);
        if (mCarddesk == Partie.CARD_TYPE_FRENCH)
            mCardSuffix = "_f";
        else
            mCardSuffix = "_g";

        // Coiffeur has its own colour lists for each card deck. Every other game type shares
        // Carddesk.CARD_COLORS.
        if(mGameTyp == Partie.GAME_TYP_COIFFEUR) {
            if(mCardSuffix.equalsIgnoreCase("_g"))
                mCardColors = Carddesk.COIFFEUR_CARD_COLORS_G;
            else
                mCardColors = Carddesk.COIFFEUR_CARD_COLORS_F;
        } else {
            mCardColors = Carddesk.CARD_COLORS;
        }

        // An OpenGamePlayer of 4 picks a random dealer. Otherwise the dealer sits two seats after
        // that player, wrapping around: player 3 gives 5 - 4 = 1.
        if(pBundle.getInt("OpenGamePlayer", 0) == 4)
            mGeber = (int) (Math.random() * 4);
        else{
            mGeber = pBundle.getInt("OpenGamePlayer", 0) + 2;
            if(mGeber > 3)
                mGeber = mGeber - 4;
        }
    }

    public ArrayList<Player> getPlayers() {
        return mPlayers;
    }

    public Player getPlayer(int pPlayer) {
        return mPlayers.get(pPlayer);
    }

    public int getGeber() {
        return mGeber;
    }

    public ArrayList<Spiel> getSpiele() {
        return mSpiele;
    }

    public int getSpieleCount() {
        return mSpieleCount;
    }

    public Context getContext() {
        return mContext;
    }

    public void setGameTyp(int pGameTyp) {
        mGameTyp = pGameTyp;
    }

    public void setSpieleCount(int pSpieleCount) {
        mSpieleCount = pSpieleCount;
    }

    /**
     * Each new game gets a reference to this match, and the count goes up by one with every game.
     */
    public Spiel addSpiel() {
        Spiel spiel = new Spiel(this);
        mSpiele.add(spiel);

        mSpieleCount++;
        return spiel;
    }

    public void setGeber(int pGeber) {
        // Only values above 3 wrap, and they go to 0. Passing getGeber() + 1 therefore rotates the
        // dealer 0, 1, 2, 3, 0.
        if (pGeber > 3)
            pGeber = 0;
        mGeber = pGeber;
    }

    /**
     * Counts 9 tricks for each finished game plus the tricks of the newest game. Three games with
     * 4 tricks in the last give 2 * 9 + 4 = 22, and no games give 0.
     */
    public int getStichCount() {
        int stichCount = 0;
        if (mSpieleCount > 0)
            stichCount = (mSpieleCount - 1) * 9 + (mSpiele.get(mSpieleCount - 1).getStichCount());
        return stichCount;
    }

    /**
     * Throws IndexOutOfBoundsException when no game was added yet. getLastStich likewise needs at
     * least one trick in that game.
     */
    public Spiel getLastSpiel() {
        return mSpiele.get(mSpiele.size() - 1);
    }

    public Stich getLastStich() {
        Spiel spiel = getLastSpiel();
        return spiel.getStiche().get(spiel.getStiche().size() - 1);
    }

    /**
     * Keeps the players and settings, draws a random dealer and clears the games and results. The
     * saved status becomes STATUS_RUNNING.
     */
    public void reset() {
        mSpiele = new ArrayList<Spiel>();
        mGeber = (int) (Math.random() * 4);
        mSpieleCount = 0;
        mEndOfGame = false;
        mWinner = 0;
        mWinnerTeam = 0;
        mContinueGame = false;
        mSaveGame = false;
        mGameStatus = STATUS_STOPPED;
        mGameStatusSaved = STATUS_RUNNING;
        mRemotePlayerCounter = 1;
    }

    /**
     * The announcing player is the seat after the dealer, wrapping around, so dealer 3 gives
     * player 0.
     */
    public int getCoiffeurAnsagePlayer() {
        int ansagePlayer = mGeber + 1;
        if(ansagePlayer > 3)
            ansagePlayer = 0;

        return ansagePlayer;
    }
}
