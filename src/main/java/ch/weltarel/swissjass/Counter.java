/*
 * Keeps four players' scores, scaled by the current trumpf factor, for the running game (spiel
 * arrays) and the whole match (partie arrays). It forms team values by pairing players 0 with 2
 * and 1 with 3. The constructor picks the game type's factor row, then loads preferences that set
 * custom factors, the target score and the stored high score, and it passes display settings to
 * Animation. The factor set by setTrumpfFactor is the one applied when points are added.
 * resetSpielPoints clears only per-game values, and coiffeur games also track the trumpf team's
 * points in eight factor slots that decide their winner.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.UUID;

public class Counter {

	/**
	 * One row of eight colour factors per game type; the constructor uses gameType as the row
	 * index and keeps that row itself, so later writes through colorFactors change this row.
	 */
	private final int[][] factorArray = { { 1, 1, 1, 1, 0, 0, 0, 0 }, { 2, 1, 2, 1, 0, 0, 0, 0 }, { 1, 1, 1, 1, 1, 1, 0, 0 },
			{ 2, 1, 2, 1, 3, 3, 0, 0 }, { 1, 1, 1, 1, 1, 1, 0, 0 }, { 1, 2, 3, 4, 5, 6, 7, 8 } };

    /**
     * Per team (index team-1), the factor each coiffeur slot still carries; setPlayedCoiffeurColor
     * zeroes a slot once it is used.
     */
    private int[][] coiffeurTeamFactors = { { 1, 2, 3, 4, 5, 6, 7, 8 }, { 1, 2, 3, 4, 5, 6, 7, 8 } };

    /**
     * Per player, eight slots indexed by trumpfFactor-1 that hold scaled stich points won while
     * the player's team chose trumpf. resetSpielPoints does not clear these, so they add up over
     * the whole partie.
     */
    private int[][] coiffeurSpielStichPoints = { new int[8], new int[8], new int[8], new int[8] };

	/**
	 * Target totals chosen by the bundle's Points index 0 to 4; for example, index 2 gives 1500.
	 */
	private final int[] pointsArray = { 1000, 1200, 1500, 2000, 2500 };

	private int gameType;

	/**
	 * Indexed by player 0 to 3: partie values add up over all games, spiel values only over the
	 * current one.
	 */
	private int[] partieStichPoints = new int[4];
	private int[] partieWeisPoints = new int[4];
	private int[] partieStiche = new int[4];
	private int[] spielStichPoints = new int[4];
	private int[] spielWeisPoints = new int[4];
    private int[] spielStiche = new int[4];
	private int trumpfTeam;

	// each color has a game factor (number of points )
	private int[] colorFactors = new int[6];

	// factor applied to stich and weis points
	private int trumpfFactor = 1;

	private Animation animation;

	private Context ctx;

	/**
	 * 0 means no winner yet; getWinnerTeam sets it once and then keeps it.
	 */
	private int winnerTeam = 0;
	private int endOfGamePoints = 1000;

    private int highScore;

    /**
	 * Standard constructor of object Counter.
	 */

    Counter(Context ctx, int gameType, Bundle b, Animation anim, int multiPlayerType) {

        this.ctx = ctx;
        this.gameType = gameType;
        // gameType must be a row of factorArray (0 to 5), or this throws.
        this.colorFactors = this.factorArray[this.gameType];
        this.animation = anim;

        // b must not be null, since getPreferences reads the Points index from it.
        this.getPreferences(b);
    }

	/**
	 * Add stich point to a player.
	 * 
	 * @param player
	 *            Player number.
	 * @param stichPoints
	 *            Stich points
	 */

    public void addStichPoints(int player, int stichPoints) {

		// Points are scaled before they are stored; for example, factor 3 and 20 raw points add 60
		// to both the spiel and partie totals.
		this.spielStichPoints[player] += this.trumpfFactor * stichPoints;
		this.partieStichPoints[player] += this.trumpfFactor * stichPoints;
        // Only the trumpf team's points fill coiffeur slots, and the slot index needs trumpfFactor
        // between 1 and 8.
        if (KI.getTeam(player) == trumpfTeam)
            coiffeurSpielStichPoints[player][trumpfFactor - 1] += this.trumpfFactor * stichPoints;

        animation.setStichPoints(player, this.trumpfFactor * stichPoints);
	}

	/**
	 * Add weis point to a player.
	 * 
	 * @param player
	 *            Player number.
	 * @param weisPoints
	 *            Weis Points.
	 */

	public void addWeisPoints(int player, int weisPoints) {

		this.spielWeisPoints[player] += this.trumpfFactor * weisPoints;
		this.partieWeisPoints[player] += this.trumpfFactor * weisPoints;

		animation.setWeisPoints(player, this.trumpfFactor * weisPoints);
    }

    /**
     * Add stiche to a player.
     *
     * @param player Player number.
     * @param stich  Stich.
     */

    public void addStiche(int player, int stich) {

        this.spielStiche[player] += stich;
        this.partieStiche[player] += stich;
    }

	/**
	 * Return total stich points for a team.
	 * 
	 * @param team
	 *            Team number
	 * @return Stich points.
	 */

	public int getTeamPartieStichPoints(int team) {

        // Team 1 is players 0 and 2; any other team number sums players 1 and 3, as in the team
        // getters below.
        if (team == 1)
            return this.partieStichPoints[0] + this.partieStichPoints[2];
        else
            return this.partieStichPoints[1] + this.partieStichPoints[3];
	}

	/**
	 * Return total weis points for a team.
	 * 
	 * @param team
	 *            Team number
	 * @return Weis points.
	 */

	public int getTeamPartieWeisPoints(int team) {

        if (team == 1)
            return this.partieWeisPoints[0] + this.partieWeisPoints[2];
        else
            return this.partieWeisPoints[1] + this.partieWeisPoints[3];
	}
	
	public int getTeamSpielStichPoints(int team) {
		
		if (team == 1)
			return this.spielStichPoints[0] + this.spielStichPoints[2];
		else
			return this.spielStichPoints[1] + this.spielStichPoints[3];
    }

    public int getTeamSpielWeisPoints(int team) {

        if (team == 1)
            return this.spielWeisPoints[0] + this.spielWeisPoints[2];
        else
            return this.spielWeisPoints[1] + this.spielWeisPoints[3];
    }

    public int getTeamSpielStiche(int team) {

        if (team == 1)
            return this.spielStiche[0] + this.spielStiche[2];
        else
            return this.spielStiche[1] + this.spielStiche[3];
    }

    public int getTeamSpielTotalPoints(int team) {

        if (team == 1)
            return this.spielStichPoints[0] + this.spielStichPoints[2] + this.spielWeisPoints[0] + this.spielWeisPoints[2];
        else
            return this.spielStichPoints[1] + this.spielStichPoints[3] + this.spielWeisPoints[1] + this.spielWeisPoints[3];
	}
	
	public int getTeamPartieTotalPoints(int team) {

        if (team == 1)
            return this.partieStichPoints[0] + this.partieStichPoints[2] + this.partieWeisPoints[0] + this.partieWeisPoints[2];
        else
            return this.partieStichPoints[1] + this.partieStichPoints[3] + this.partieWeisPoints[1] + this.partieWeisPoints[3];
	}

    /**
     * Sums all eight slots for the team's two players; team 1 uses players 0 and 2, and any other
     * value uses players 1 and 3.
     */
    public int getCoiffeurTeamPartieTotalPoints(int team) {

        if (team == 1) {

            int totalPointsTeam = 0;

            for (int i = 0; i < 8; i++) {

                // Divides by the slot factor to recover raw points, counts them in whole tens, then
                // multiplies again, as the board shows each slot. For example, slot 2 with 471
                // gives 157, then 15, then 45.
                int points = (coiffeurSpielStichPoints[0][i] + coiffeurSpielStichPoints[2][i]) / (i + 1);
                points = (points / 10) * (i + 1);
                totalPointsTeam += points;
            }
            return totalPointsTeam;
        } else {

            int totalPointsTeam = 0;

            for (int i = 0; i < 8; i++) {

                int points = (coiffeurSpielStichPoints[1][i] + coiffeurSpielStichPoints[3][i]) / (i + 1);
                points = (points / 10) * (i + 1);
                totalPointsTeam += points;
            }
            return totalPointsTeam;
        }
    }

	/**
	 * Return stich points for a player.
	 * 
	 * @param player
	 *            Player number.
	 * @return Stich points.
	 */

	public int getPartieStichPoints(int player) {

		return this.partieStichPoints[player];
	}

	/**
	 * Return weis points for a player.
	 * 
	 * @param player
	 *            Player number.
	 * @return Weis points.
	 */

	public int getPartieWeisPoints(int player) {

		return this.partieWeisPoints[player];
	}

	public int getSpielStichPoints(int player) {

		return this.spielStichPoints[player];
	}

	public int getSpielWeisPoints(int player) {

		return this.spielWeisPoints[player];
	}

	/**
	 * Return end points of game.
	 * 
	 * @return Points when a game is over.
	 */

	public int getEndOfGamePoints() {

		return this.endOfGamePoints;
	}

	/**
	 * Return the player with the most stich and weis points in the partie.
	 * 
	 * @return Player number.
	 */

	public int getPartieBestPlayer() {

		// The strict comparison keeps the lower player index on ties, so player 0 wins a tie with
		// everyone.
		int bestStichPlayer = 0;
		int points = getPartieStichPoints(0) + getPartieWeisPoints(0);

		for (int i = 1; i < 4; i++) {

			if (getPartieStichPoints(i) + getPartieWeisPoints(i) > points) {
				points = getPartieStichPoints(i) + getPartieWeisPoints(i);
				bestStichPlayer = i;
			}
		}
		return bestStichPlayer;
	}

    public int getPartieBestStichPlayer() {

        int bestStichPlayer = 0;
        int stichPoints = getPartieStichPoints(0);

        for (int i = 1; i < 4; i++) {

            if (getPartieStichPoints(i) > stichPoints) {
                stichPoints = getPartieStichPoints(i);
                bestStichPlayer = i;
            }
        }
        return bestStichPlayer;
    }

    /**
     * Check is game is over for one team.
     *
     * @return Team number of this team.
     */

    public int getWinnerTeam() {

        // no winner team in coiffeuerjass
        if (winnerTeam == 0 && gameType != Partie.GAME_TYP_COIFFEUR) {

            // Runs only while no winner is latched; team 1 is checked first, so if both teams
            // reach the target in the same update, team 1 wins.
            if (getTeamPartieTotalPoints(1) >= endOfGamePoints)
                winnerTeam = 1;
            else if (getTeamPartieTotalPoints(2) >= endOfGamePoints)
                winnerTeam = 2;
        }

        return winnerTeam;
    }

    public int getCoiffeurWinnerTeam() {

        // A tie goes to team 2, and this overwrites any winnerTeam set earlier.
        if (getCoiffeurTeamPartieTotalPoints(1) > getCoiffeurTeamPartieTotalPoints(2))
            winnerTeam = 1;
        else
            winnerTeam = 2;

        return winnerTeam;
    }

    public void saveHighScore(UUID uuid) {

        // Compares with the high score read at construction; highScore is not updated here, so a
        // later call on the same object still compares against that value.
        if (winnerTeam == 1 && getCoiffeurTeamPartieTotalPoints(1) > highScore) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("highScore", getCoiffeurTeamPartieTotalPoints(winnerTeam));
            editor.putString("highScoreUUID", uuid.toString());
            // commit writes synchronously, and the UUID is stored next to the score.
            editor.commit();
        }
    }

    /**
     * Reset points only for the game, not partie total ...
     */

    public void resetSpielPoints() {

		// Fresh arrays replace the old ones; partie totals and coiffeur slots stay as they are.
		this.spielStichPoints = new int[4];
		this.spielWeisPoints = new int[4];
        this.spielStiche = new int[4];

		animation.removeSpielPanel();
    }

    /**
     * See if a team wins match
     *
     * @return Number of team.
     */

    public int getMatchTeam() {

        int team = 0;

        // A team gets the match only with exactly 9 stiche in the current spiel; otherwise the
        // result is 0.
        if (this.spielStiche[0] + this.spielStiche[2] == 9)
            team = 1;
        else if (this.spielStiche[1] + this.spielStiche[3] == 9)
            team = 2;

        return team;
    }

    /**
     * Return stiche for a player.
     *
     * @param player Player number.
     * @return Amount of stiche.
     */

    public int getPartieStiche(int player) {

        return this.partieStiche[player];
    }

    public void setTeamSpielStichPoints(int team, int stichPoints) {

		if (team == 1) {

			// The whole team value goes to the first player and the partner is zeroed, so the team
			// getters return exactly stichPoints; team numbers other than 1 and 2 are ignored.
			this.spielStichPoints[0] = stichPoints;
			this.spielStichPoints[2] = 0;
		} else if (team == 2) {

			this.spielStichPoints[1] = stichPoints;
			this.spielStichPoints[3] = 0;
		}
    }

    public void setTeamSpielWeisPoints(int team, int weisPoints) {

        if (team == 1) {

            this.spielWeisPoints[0] = weisPoints;
            this.spielWeisPoints[2] = 0;
        } else if (team == 2) {

            this.spielWeisPoints[1] = weisPoints;
            this.spielWeisPoints[3] = 0;
        }
    }

    public void setTeamSpielStiche(int team, int stiche) {

        if (team == 1) {

            this.spielStiche[0] = stiche;
            this.spielStiche[2] = 0;
        } else if (team == 2) {

            this.spielStiche[1] = stiche;
            this.spielStiche[3] = 0;
        }
    }

    public void setPartieStichPoints(int player, int stichPoints) {

        this.partieStichPoints[player] = stichPoints;
	}

    public void setPartieWeisPoints(int player, int weisPoints) {

        this.partieWeisPoints[player] = weisPoints;
    }

    public void setPartieStiche(int player, int stiche) {

        this.partieStiche[player] = stiche;
    }

    /**
     * Returns the live array, so a caller's writes change the factors that setTrumpfFactor reads.
     */
    public int[] getColorFactors() {
		return colorFactors;
	}

	public void setColorFactors(int[] colorFactors) {
		this.colorFactors = colorFactors;
	}

	public int getTrumpfFactor() {
		return trumpfFactor;
	}

	/**
	 * Get points for the different card colors.
	 * 
	 * @param b
	 *            Bundle
	 */

	private void getPreferences(Bundle b) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

		// Only this game type reads custom factors; each preference is a string, and
		// Integer.valueOf throws on a non-numeric value.
		if (gameType == Partie.GAME_TYP_SCHIEBER_EIGENE_EINSTELLUNGEN) {

			colorFactors[0] = Integer.valueOf(prefs.getString("colorA", "1"));
			colorFactors[1] = Integer.valueOf(prefs.getString("colorB", "1"));
			colorFactors[2] = Integer.valueOf(prefs.getString("colorC", "1"));
			colorFactors[3] = Integer.valueOf(prefs.getString("colorD", "1"));
			colorFactors[4] = Integer.valueOf(prefs.getString("colorE", "1"));
			colorFactors[5] = Integer.valueOf(prefs.getString("colorF", "1"));
			colorFactors[6] = Integer.valueOf(prefs.getString("colorG", "1"));
			colorFactors[7] = Integer.valueOf(prefs.getString("colorG", "1"));
		}

		// Values 0 to 4 index pointsArray; anything above 4 takes the zielpunkte preference
		// instead, and a negative value throws.
		int points = b.getInt("Points", 0);

		if (points > 4) {

			// An empty zielpunkte keeps the initial 1000.
			if (!prefs.getString("zielpunkte", "1000").equalsIgnoreCase(""))
				endOfGamePoints = Integer.valueOf(prefs.getString("zielpunkte", "1000"));
		} else
			endOfGamePoints = pointsArray[points];

        // endOfGamePoints must be settled before this call because it is passed on to the
        // animation.
        animation.setGamePrefs(prefs.getInt("speedRate", 60), prefs.getBoolean("cardAnimation", true),
                prefs.getBoolean("autoResume", false), Integer.valueOf(prefs.getString("cardPlayType", "0")),
                endOfGamePoints, prefs.getBoolean("showValidCards", true),
                prefs.getBoolean("showBestStichCard", false), prefs.getBoolean("showWinnerCard", true),
                prefs.getBoolean("showHighestCardStich", false), prefs.getBoolean("showHighestCardDesk", false),
                prefs.getBoolean("showPlayedCards", false), prefs.getBoolean("showTrumpfCounter", false),
                prefs.getBoolean("showHint", false), prefs.getBoolean("showStichPoints", false),
                prefs.getBoolean("showOpenSpielPoints", false), prefs.getBoolean("showUndo", false),
                prefs.getBoolean("logGame", true));

        // Cached once here and used by saveHighScore for its comparison.
        highScore = prefs.getInt("highScore", 0);
    }
	
	/**
	 * Sets the factor directly without a colour lookup; trumpfTeam follows the given player.
	 */
	public void setTrumpfFactor(int factor, int player) {

		this.trumpfFactor = factor;
        trumpfTeam = KI.getTeam(player);
	}

    /**
     * Set new trumpf factor for a piece of card desk.
     *
     * @param spiel      Spiel
     * @param cardSuffix Not used.
     */

    public void setTrumpfFactor(Spiel spiel, String cardSuffix) {

        int player = spiel.getTrumpfPlayer();
        String cardColor = spiel.getTrumpfColor();
        trumpfTeam = KI.getTeam(player);

        // A two-character colour whose first character is 8 or 7 uses that digit as the factor and
        // clears the coiffeur trumpf colour.
        if (cardColor.length() == 2 && (cardColor.substring(0, 1).equalsIgnoreCase("8") || cardColor.substring(0, 1).equalsIgnoreCase("7"))) {

            trumpfFactor = Integer.valueOf(cardColor.substring(0, 1));
            spiel.setCoiffeurTrumpfColor("");
        } else {

            // coiffeurJass
            if (gameType == Partie.GAME_TYP_COIFFEUR) {

                // Coiffeur puts o at index 4 and u at 5, the order of Carddesk's coiffeur colour
                // lists; us and os both use index 6, and any other colour gets factor 1.
                if (cardColor.equalsIgnoreCase("a"))
                    trumpfFactor = colorFactors[0];
                else if (cardColor.equalsIgnoreCase("b"))
                    trumpfFactor = colorFactors[1];
                else if (cardColor.equalsIgnoreCase("c"))
                    trumpfFactor = colorFactors[2];
                else if (cardColor.equalsIgnoreCase("d"))
                    trumpfFactor = colorFactors[3];
                else if (cardColor.equalsIgnoreCase("u"))
                    trumpfFactor = colorFactors[5];
                else if (cardColor.equalsIgnoreCase("o"))
                    trumpfFactor = colorFactors[4];
                else if (cardColor.equalsIgnoreCase("us"))
                    trumpfFactor = colorFactors[6];
                else if (cardColor.equalsIgnoreCase("os"))
                    trumpfFactor = colorFactors[6];
                else
                    trumpfFactor = 1;

            } else {

                // Here u uses index 4 and o index 5, the order of Carddesk.CARD_COLORS.
                if (cardColor.equalsIgnoreCase("a"))
                    trumpfFactor = colorFactors[0];
                else if (cardColor.equalsIgnoreCase("b"))
                    trumpfFactor = colorFactors[1];
                else if (cardColor.equalsIgnoreCase("c"))
                    trumpfFactor = colorFactors[2];
                else if (cardColor.equalsIgnoreCase("d"))
                    trumpfFactor = colorFactors[3];
                else if (cardColor.equalsIgnoreCase("u"))
                    trumpfFactor = colorFactors[4];
                else if (cardColor.equalsIgnoreCase("o"))
                    trumpfFactor = colorFactors[5];
                else if (cardColor.equalsIgnoreCase("us"))
                    trumpfFactor = colorFactors[6];
                else if (cardColor.equalsIgnoreCase("os"))
                    trumpfFactor = colorFactors[6];
                else
                    trumpfFactor = 1;
            }
        }
    }

	public void showCounter() {

        // Coiffeur shows each team's points in the current factor slot plus both slot totals;
        // other games show partie totals and zeros.
        if (gameType == Partie.GAME_TYP_COIFFEUR) {
            animation.setSpielPoints(coiffeurSpielStichPoints[0][trumpfFactor - 1] + coiffeurSpielStichPoints[2][trumpfFactor - 1],
                    coiffeurSpielStichPoints[1][trumpfFactor - 1] + coiffeurSpielStichPoints[3][trumpfFactor - 1],
                    trumpfFactor, getCoiffeurTeamPartieTotalPoints(1), getCoiffeurTeamPartieTotalPoints(2), trumpfTeam);
        } else {
            animation.setSpielPoints(getTeamPartieTotalPoints(1), getTeamPartieTotalPoints(2), trumpfFactor, 0, 0,
                    trumpfTeam);
        }
	}

	public void setEndOfGamePoints(int endOfGamePoints) {

		this.endOfGamePoints = endOfGamePoints;
		animation.showEndPoints(endOfGamePoints);
	}

    public void resetCoiffeurColorFactors(int team, int maxColorFactor) {

        if (gameType == Partie.GAME_TYP_COIFFEUR) {

            // with maxColorFactor > 0 the first six colors get that factor, the others 0
            if (maxColorFactor > 0) {

                // The loop covers the eight entries of the team's factor row and writes
                // colorFactors 0 to 7; team must be 1 or 2.
                for (int i = 0; i < coiffeurTeamFactors[team - 1].length; i++) {

                    // With maxColorFactor 4, indices 0 to 5 become 4 and indices 6 and 7 become 0.
                    if (i < 6)
	                    colorFactors[i] = maxColorFactor;
                    else
                        colorFactors[i] = 0;
                }
            } else {
                for (int i = 0; i < coiffeurTeamFactors[team - 1].length; i++) {
                    // Values are copied element by element, so zeroing a played slot later does
                    // not change colorFactors until the next reset.
                    colorFactors[i] = coiffeurTeamFactors[team - 1][i];
                }
            }
        }
    }

    public int[] getCoiffeurColorFactors(int team) {

        // Returns the stored array itself, so changes made through it affect later resets.
        return coiffeurTeamFactors[team - 1];
    }

    public void setCoiffeurColorFactors(int team, int[] factors) {

        coiffeurTeamFactors[team - 1] = factors;
    }

	public void setPlayedCoiffeurColor(int team, int pos) {

        // Zeroing the slot makes the next resetCoiffeurColorFactors copy a 0 factor for that
        // colour.
        coiffeurTeamFactors[team - 1][pos] = 0;
	}

	public void setWinnerTeam(int team) {
		winnerTeam = team;
	}

    public int getHighScore() {
        return highScore;
    }

    public int getOpenPoints(int team) {

        int points = getTeamPartieStichPoints(team) + getTeamPartieWeisPoints(team);

        // Counts only partie points, and the result turns negative once the team passes the
        // target; for example, a target of 1000 with 1080 points gives -80.
        return endOfGamePoints - points;

    }
}
