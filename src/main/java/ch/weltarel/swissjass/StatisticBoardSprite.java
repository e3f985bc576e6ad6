/*
 * Shows a player's game statistics on a board sprite, one page per game type, as a 9 by 7 grid of
 * Text cells with a trust-level smiley. The board waits off-screen until setVisible(true) centres
 * it, rereads the stored player id and, if there is a connection and an id, starts
 * LoadStatisticData. That task chains three StatisticData requests into statisticDataList, and the
 * last success shows page 1. Touches close the board, flip pages or start Google sign-in, and
 * hiding it clears the table, resets currentPage to 0 and cancels the load. Pages 1 to MAXPAGES
 * map to list indices 0 to 2.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.example.games.basegameutils.GameHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

public class StatisticBoardSprite extends Sprite {
    /**
     * Grid size: every row list in table holds COLUMN cells, and the cell size is the inner board
     * area divided by these counts.
     */
    private final int ROW = 9;
    private final int COLUMN = 7;
    /**
     * Pixel margins between the board edge and the grid; the bottom margin leaves room for the
     * page counter and the arrow buttons at getHeight() - 100.
     */
    private final int BORDERTOP = 90;
    private final int BORDERBOTTOM = 120;
    private final int BORDERLEFT = 40;
    private final int BORDERRIGHT = 40;
    /**
     * Upper bound for skipPage; it matches the three answers LoadStatisticData collects.
     */
    private final int MAXPAGES = 3;

    /**
     * Indexed as table.get(row).get(column): row 0 holds the column headers, rows 1 and 5 the
     * online and offline titles, rows 2 to 4 the online figures and rows 6 to 8 the offline
     * figures.
     */
    private ArrayList<ArrayList<Text>> table = new ArrayList<>();
    private String pid;

    private Text pageCounterLabel;
    private Text messageLabel;
    private Text headerLabel;

    private Context ctx;
    private Font fontSmall;
    private Font fontMedium;

    /**
     * Replaced with a fresh list on each load; its order is the request order in
     * LoadStatisticData, and showData reads it by page index.
     */
    private ArrayList<StatisticData> statisticDataList;

    /**
     * Parked at x = -500 while sign-in is not offered; onAreaTouched treats getX() >= 0 as the
     * sign that checkGooglePlay has placed it.
     */
    private Sprite googleSigninButton;

    private VertexBufferObjectManager vertexBufferObjectManager;
    private Entity leftScrollButton;
    private Entity rightScrollButton;

    private Sprite smiley;
    private BitmapTextureAtlas mSmileyTexture;

    private String[] gameTypes;

    private GameHelper helper;

    /**
     * 0 while no page is shown; the arrow hit zones only react when it is above 0.
     */
    private int currentPage;

    /**
     * Kept so setVisible(false) can cancel a load still in progress.
     */
    private AsyncTask<String, Void, String> task;

    public StatisticBoardSprite(Context ctx, TextureRegion textureRegion,
                                TextureRegion googleSigninTextureRegion, BitmapTextureAtlas pSmileyTexture, Font fontSmall, Font fontMedium,
                                VertexBufferObjectManager vertexBufferObjectManager, GameHelper helper) {
        // The board starts at the origin and is moved off-screen at the end of the constructor.
        super(0f, 0f, textureRegion, vertexBufferObjectManager);

        pid = PreferenceManager.getDefaultSharedPreferences(ctx)
                .getString("player_id", "");

        // Only the board itself gets per-frame updates; its children skip them.
        this.setIgnoreUpdate(false);
        this.setChildrenIgnoreUpdate(true);

        this.ctx = ctx;

        this.fontSmall = fontSmall;
        this.fontMedium = fontMedium;

        this.vertexBufferObjectManager = vertexBufferObjectManager;
        this.helper = helper;

        this.mSmileyTexture = pSmileyTexture;

        googleSigninButton = new Sprite(-500f, 0f, googleSigninTextureRegion, getVertexBufferObjectManager());

        // The cast applies to the float difference, so the division is integer: a 1200-pixel-wide
        // board gives (1200 - 80) / 7 = 160.
        int columnWidth = (int) (getWidth() - BORDERLEFT - BORDERRIGHT) / COLUMN;
        // For a 700-pixel-high board: (700 - 210) / 9 = 490 / 9, truncated to 54.
        int rowHeight = (int) (getHeight() - BORDERTOP - BORDERBOTTOM) / ROW;

        gameTypes = ctx.getResources().getStringArray(R.array.gameTypesPro);

        attachChild(googleSigninButton);

        // table; rows 1 and 5 hold the longer game type titles
        for (int r = 0; r < ROW; r++) {
            ArrayList<Text> columnArray = new ArrayList<>();
            for (int c = 0; c < COLUMN; c++) {
                Text text;
                // Text capacities are fixed here, 50 characters for the title rows and 15 for all
                // other cells, so any longer cell text needs a larger capacity.
                if (r == 1 || r == 5) {
                    // With 160-pixel columns, column 2 starts at 2 * 160 + 40 = 360.
                    text = new Text(c * columnWidth + BORDERLEFT, r * rowHeight + BORDERTOP,
                            this.fontSmall, "", 50, vertexBufferObjectManager);
                } else {
                    text = new Text(c * columnWidth + BORDERLEFT, r * rowHeight + BORDERTOP,
                            this.fontSmall, "", 15, vertexBufferObjectManager);
                }
                columnArray.add(text);
                attachChild(text);
            }
            table.add(columnArray);
        }

        // Eight characters hold the longest counter text setPageCounter writes, "3 / 3".
        pageCounterLabel = new Text(0f, 0f, fontSmall, "", 8, vertexBufferObjectManager);
        this.attachChild(pageCounterLabel);

        messageLabel = new Text(0f, 0f, fontSmall, "", 1000, vertexBufferObjectManager);
        // The message wraps at word boundaries inside 1000 pixels and is centred on the board by
        // setMessage.
        messageLabel.setAutoWrap(AutoWrap.WORDS);
        messageLabel.setAutoWrapWidth(1000f);
        messageLabel.setHorizontalAlign(HorizontalAlign.LEFT);
        messageLabel.setWidth(1000f);
        this.attachChild(messageLabel);

        // header
        headerLabel = new Text(0f, 0f, fontMedium, ctx.getString(R.string.statisticMenuItem),
                50, vertexBufferObjectManager);
        // Centred horizontally with the header's own width, 10 pixels below the top edge.
        headerLabel.setPosition((getWidth() - headerLabel.getWidth()) / 2, 10);
        this.attachChild(headerLabel);

        // close button
        Line closeLineRight = new Line(getWidth() - 50, 25, getWidth() - 100, 75, vertexBufferObjectManager);
        closeLineRight.setLineWidth(50);
        closeLineRight.setAlpha(0.7f);
        this.attachChild(closeLineRight);
        Line closeLineLeft = new Line(getWidth() - 100, 25, getWidth() - 50, 75, vertexBufferObjectManager);
        closeLineLeft.setLineWidth(50);
        closeLineLeft.setAlpha(0.7f);
        this.attachChild(closeLineLeft);

        // Parked at its own negative size so it lies fully outside the visible area while hidden.
        setPosition(-this.getWidth(), -this.getHeight());

        // Must run after vertexBufferObjectManager is assigned, since the arrow lines use that
        // field.
        initSkipButtons();
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // Only ACTION_DOWN does anything; the checks below run in order on the same touch.
        switch (pSceneTouchEvent.getAction()) {
            case TouchEvent.ACTION_DOWN:
                // Closing first matters: setVisible(false) sets currentPage to 0 and parks the
                // sign-in button, so none of the later checks can fire on the same touch.
                if (pTouchAreaLocalX > getWidth() - 100 && pTouchAreaLocalY < 100) {
                    this.setVisible(false);
                }
                // Hit zone of the left arrow, 200 to 300 pixels left of centre in the bottom 100
                // pixels; skipPage ignores page 0, so page 1 stays put.
                if (pTouchAreaLocalX > getWidth() / 2 - 300 && pTouchAreaLocalX < getWidth() / 2 - 200
                        && pTouchAreaLocalY > getHeight() - 100
                        && currentPage > 0) {
                    skipPage(currentPage - 1);
                }
                // Hit zone of the right arrow, 200 to 300 pixels right of centre; from page 3 the
                // request for page 4 is rejected by skipPage.
                if (pTouchAreaLocalX < getWidth() / 2 + 300 && pTouchAreaLocalX > getWidth() / 2 + 200
                        && pTouchAreaLocalY > getHeight() - 100
                        && currentPage > 0) {
                    skipPage(currentPage + 1);
                }
                // The sign-in button is only hit-tested while no page is shown (currentPage == 0)
                // and checkGooglePlay has placed it on the board.
                if (pTouchAreaLocalX > getWidth() / 2 - googleSigninButton.getWidth() / 2
                        && pTouchAreaLocalX < getWidth() / 2 + googleSigninButton.getWidth() / 2
                        && pTouchAreaLocalY > getHeight() - googleSigninButton.getHeight() - 50
                        && currentPage == 0 && googleSigninButton.getX() >= 0) {
                    // The board is hidden before sign-in starts, so the next setVisible(true)
                    // rereads the player id.
                    this.setVisible(false);
                    helper.beginUserInitiatedSignIn();
                }
                break;
            case TouchEvent.ACTION_UP:
                break;
        }
        // Every touch on the board is reported as handled.
        return true;
    }

    @Override
    public void setVisible(boolean pVisible) {
        super.setVisible(pVisible);
        if (pVisible) {
            // Reread on each show so a player id stored since the last show is used by the next
            // load.
            this.pid = PreferenceManager.getDefaultSharedPreferences(ctx)
                    .getString("player_id", "");
            // Centres the board on a 1280 by 768 area.
            setPosition((1280f - this.getWidth()) / 2, (768f - this.getHeight()) / 2);
            if (Helper.checkInternet(ctx)) {
                if (checkGooglePlay()) {
                    // The load starts only with a connection and a stored player id; otherwise a
                    // message (or the sign-in prompt from checkGooglePlay) stays on the board.
                    task = new LoadStatisticData().execute();
                }
            } else {
                setMessage(ctx.getString(R.string.no_data_connection), HorizontalAlign.CENTER);
            }
        } else {
            // Hiding restores the off-screen state: no counter, no sign-in button, no page, no
            // arrows and empty cells.
            setPosition(-this.getWidth(), -this.getHeight());
            pageCounterLabel.setText("");
            googleSigninButton.setPosition(-500f, 0f);
            currentPage = 0;
            showSkipButton(false);
            resetTable();
            if (task != null) {
                // cancel(true) makes isCancelled() true, so responses arriving later return early
                // and no longer touch the board.
                task.cancel(true);
            }
        }
    }

    private void showSkipButton(boolean pVisible) {
        // Both arrows are shown or hidden together; they appear only once the third request has
        // succeeded.
        leftScrollButton.setVisible(pVisible);
        rightScrollButton.setVisible(pVisible);
    }

    private void initSkipButtons() {

        // left arrow: line points are relative to the button entity
        leftScrollButton = new Entity(getWidth() / 2 - 300f, getHeight() - 100);
        leftScrollButton.setVisible(false);

        // The first two lines form one chevron pointing left between x 0 and 50; the next two
        // repeat it between x 50 and 100.
        Line leftArrowLine1 = new Line(50f, 50f, 0f, 25f, vertexBufferObjectManager);
        leftArrowLine1.setLineWidth(50);
        leftArrowLine1.setAlpha(0.7f);
        leftScrollButton.attachChild(leftArrowLine1);

        Line leftArrowLine2 = new Line(0f, 25f, 50f, 0f, vertexBufferObjectManager);
        leftArrowLine2.setLineWidth(50);
        leftArrowLine2.setAlpha(0.7f);
        leftScrollButton.attachChild(leftArrowLine2);

        Line leftArrowLine3 = new Line(100f, 50f, 50f, 25f, vertexBufferObjectManager);
        leftArrowLine3.setLineWidth(50);
        leftArrowLine3.setAlpha(0.7f);
        leftScrollButton.attachChild(leftArrowLine3);

        Line leftArrowLine4 = new Line(50f, 25f, 100f, 0f, vertexBufferObjectManager);
        leftArrowLine4.setLineWidth(50);
        leftArrowLine4.setAlpha(0.7f);
        leftScrollButton.attachChild(leftArrowLine4);

        this.attachChild(leftScrollButton);

        // right arrow: line points are relative to the button entity
        rightScrollButton = new Entity(getWidth() / 2 + 200f, getHeight() - 100);
        rightScrollButton.setVisible(false);

        // Mirror of the left arrow: two chevrons pointing right.
        Line rightArrowLine1 = new Line(0f, 50f, 50f, 25f, vertexBufferObjectManager);
        rightArrowLine1.setLineWidth(50);
        rightArrowLine1.setAlpha(0.7f);
        rightScrollButton.attachChild(rightArrowLine1);

        Line rightArrowLine2 = new Line(50f, 25f, 0f, 0f, vertexBufferObjectManager);
        rightArrowLine2.setLineWidth(50);
        rightArrowLine2.setAlpha(0.7f);
        rightScrollButton.attachChild(rightArrowLine2);

        Line rightArrowLine3 = new Line(50f, 50f, 100f, 25f, vertexBufferObjectManager);
        rightArrowLine3.setLineWidth(50);
        rightArrowLine3.setAlpha(0.7f);
        rightScrollButton.attachChild(rightArrowLine3);

        Line rightArrowLine4 = new Line(100f, 25f, 50f, 0f, vertexBufferObjectManager);
        rightArrowLine4.setLineWidth(50);
        rightArrowLine4.setAlpha(0.7f);
        rightScrollButton.attachChild(rightArrowLine4);

        this.attachChild(rightScrollButton);
    }

    /**
     * pagePos is 1-based; out-of-range values are ignored, so touches past the first or last page
     * do nothing.
     */
    private void skipPage(int pagePos) {
        if (pagePos >= 1 && pagePos <= MAXPAGES) {
            // showData takes the 0-based list index and sets the counter to the same page itself.
            showData(pagePos - 1);
            setPageCounter(pagePos);
        }
    }

    private void setPageCounter(int pagePos) {
        // For page 2 this shows "2 / 3", centred at the bottom edge.
        pageCounterLabel.setText((pagePos) + " / " + MAXPAGES);
        pageCounterLabel.setPosition((getWidth() - pageCounterLabel.getWidth()) / 2, getHeight() - 100);
        // currentPage changes only here, apart from the reset to 0 when the board is hidden.
        currentPage = pagePos;
    }

    private void setMessage(String message, HorizontalAlign horizontalAlign) {
        messageLabel.setHorizontalAlign(horizontalAlign);
        // The text is set before positioning, since the centred position depends on the label's
        // size after the new text.
        messageLabel.setText(message);
        messageLabel.setPosition((getWidth() - messageLabel.getWidth()) / 2, (getHeight() - messageLabel.getHeight()) / 2);
    }

    /**
     * gameType is the 0-based index into both statisticDataList and gameTypes, so the two must
     * list game types in the same order.
     */
    private void showData(int gameType) {

        // Ratings are shown with three decimals, for example 3.5 as "3.500".
        DecimalFormat df = new DecimalFormat("##0.000");
        StatisticData statisticData = statisticDataList.get(gameType);

        // Game Type
        table.get(1).get(0).setText(gameTypes[gameType] + " Online");
        table.get(1).get(0).setColor(Color.YELLOW);

        table.get(5).get(0).setText(gameTypes[gameType] + " Offline");
        table.get(5).get(0).setColor(Color.YELLOW);

        // Header
        table.get(0).get(0).setText(ctx.getString(R.string.statisticPeriod));
        table.get(0).get(1).setText(ctx.getString(R.string.statisticGames));
        table.get(0).get(2).setText(ctx.getString(R.string.statisticWon));
        table.get(0).get(3).setText(ctx.getString(R.string.statisticLost));
        table.get(0).get(4).setText(ctx.getString(R.string.statisticAborted));
        table.get(0).get(5).setText(ctx.getString(R.string.statisticRating));
        table.get(0).get(6).setText(ctx.getString(R.string.statisticTrustLevel));

        // Overall
        table.get(2).get(0).setText(ctx.getString(R.string.overall));
        table.get(2).get(1).setText("" + statisticData.getOverallGames());
        table.get(2).get(2).setText("" + statisticData.getOverallWon());
        table.get(2).get(3).setText("" + statisticData.getOverallLost());
        table.get(2).get(4).setText("" + statisticData.getOverallAborted());
        table.get(2).get(5).setText("" + df.format(statisticData.getOverallRating()));

        // Trust is 100 minus the percentage of aborted games, truncated: 3 aborted of 40 gives
        // 7.5, cut to 7, so 93; with no games it stays 100.
        int trustLevelOverall = 100;
        if (statisticData.getOverallGames() > 0) {
            float p = (float) statisticData.getOverallAborted() / (float) statisticData.getOverallGames() * 100.0f;
            trustLevelOverall = 100 - (int) p;
        }
        table.get(2).get(6).setText("" + trustLevelOverall);

        // currentMonth
        table.get(3).get(0).setText(statisticData.getCurrentYear() + "/" + statisticData.getCurrentMonth());
        table.get(3).get(1).setText("" + statisticData.getCurrentMonthGames());
        table.get(3).get(2).setText("" + statisticData.getCurrentMonthWon());
        table.get(3).get(3).setText("" + statisticData.getCurrentMonthLost());
        table.get(3).get(4).setText("" + statisticData.getCurrentMonthAborted());
        table.get(3).get(5).setText("" + df.format(statisticData.getCurrentMonthRating()));

        int trustLevelCurrentMonth = 100;
        if (statisticData.getCurrentMonthGames() > 0) {
            float p = (float) statisticData.getCurrentMonthAborted()
                    / (float) statisticData.getCurrentMonthGames() * 100.0f;
            trustLevelCurrentMonth = 100 - (int) p;
        }
        table.get(3).get(6).setText("" + trustLevelCurrentMonth);

        // lastMonth
        table.get(4).get(0).setText(statisticData.getLastMonthYear() + "/" + statisticData.getLastMonthMonth());
        table.get(4).get(1).setText("" + statisticData.getLastMonthGames());
        table.get(4).get(2).setText("" + statisticData.getLastMonthWon());
        table.get(4).get(3).setText("" + statisticData.getLastMonthLost());
        table.get(4).get(4).setText("" + statisticData.getLastMonthAborted());
        table.get(4).get(5).setText("" + df.format(statisticData.getLastMonthRating()));

        int trustLevelLastMonth = 100;
        if (statisticData.getLastMonthGames() > 0) {
            float p = (float) statisticData.getLastMonthAborted()
                    / (float) statisticData.getLastMonthGames() * 100.0f;
            trustLevelLastMonth = 100 - (int) p;
        }
        table.get(4).get(6).setText("" + trustLevelLastMonth);

        // smiley
        int totalTrustLevel = trustLevelOverall;
        if (trustLevelCurrentMonth > trustLevelOverall) {
            totalTrustLevel = trustLevelCurrentMonth;
        }
        int pos = 2;
        // 80 and above selects frame 0, 50 to 79 frame 1, below 50 frame 2.
        if (totalTrustLevel >= 80) {
            pos = 0;
        } else if (totalTrustLevel >= 50) {
            pos = 1;
        }

        // The previous smiley is removed before the new one is attached, so paging does not stack
        // smileys.
        detachChild(smiley);
        // Each frame is a 175-pixel square side by side in the texture, so frame 1 starts at x =
        // 175; the sprite is then scaled to a quarter.
        smiley = new Sprite(1080f, 145f, TextureRegionFactory
                .extractFromTexture(mSmileyTexture, pos * 175, 0, 175, 175, false)
                .deepCopy(), vertexBufferObjectManager);
        smiley.setScale(0.25f);
        this.attachChild(smiley);

        // Overall Offline
        table.get(6).get(0).setText(ctx.getString(R.string.overall));
        table.get(6).get(1).setText("" + statisticData.getOverallGamesOffline());
        table.get(6).get(2).setText("" + statisticData.getOverallWonOffline());
        table.get(6).get(3).setText("" + statisticData.getOverallLostOffline());
        // Aborted games and trust level are not shown for offline play, so these cells get a dash.
        table.get(6).get(4).setText("-");
        double rating = 0;
        if (statisticData.getOverallGamesOffline() > 0) {
            // Offline rating is wins per game scaled to 10: 7 wins in 20 games gives 3.5; with no
            // games it stays 0.
            rating = statisticData.getOverallWonOffline() * 10.0 / statisticData.getOverallGamesOffline();
        }
        table.get(6).get(5).setText("" + df.format(rating));
        table.get(6).get(6).setText("-");

        // currentMonth Offline
        table.get(7).get(0).setText(statisticData.getCurrentYear() + "/" + statisticData.getCurrentMonth());
        table.get(7).get(1).setText("" + statisticData.getCurrentMonthGamesOffline());
        table.get(7).get(2).setText("" + statisticData.getCurrentMonthWonOffline());
        table.get(7).get(3).setText("" + statisticData.getCurrentMonthLostOffline());
        table.get(7).get(4).setText("-");
        rating = 0;
        if (statisticData.getCurrentMonthGamesOffline() > 0) {
            rating = statisticData.getCurrentMonthWonOffline() * 10.0 / statisticData.getCurrentMonthGamesOffline();
        }
        table.get(7).get(5).setText("" + df.format(rating));
        table.get(7).get(6).setText("-");

        // lastMonth Offline
        table.get(8).get(0).setText(statisticData.getLastMonthYear() + "/" + statisticData.getLastMonthMonth());
        table.get(8).get(1).setText("" + statisticData.getLastMonthGamesOffline());
        table.get(8).get(2).setText("" + statisticData.getLastMonthWonOffline());
        table.get(8).get(3).setText("" + statisticData.getLastMonthLostOffline());
        table.get(8).get(4).setText("-");
        rating = 0;
        if (statisticData.getLastMonthGamesOffline() > 0) {
            rating = statisticData.getLastMonthWonOffline() * 10.0 / statisticData.getLastMonthGamesOffline();
        }
        table.get(8).get(5).setText("" + df.format(rating));
        table.get(8).get(6).setText("-");

        // Also sets currentPage, which enables the arrow hit zones.
        setPageCounter(gameType + 1);
    }

    /**
     * Clears every cell, header row included, so the next shown page starts empty.
     */
    private void resetTable() {
        for (ArrayList<Text> r : table) {
            for (int c = 0; c < r.size(); c++) {
                r.get(c).setText("");
            }
        }
        detachChild(smiley);
    }

    private boolean checkGooglePlay() {
        boolean checkOk = true;
        // Reads the preference itself instead of the pid field.
        String pid = PreferenceManager.getDefaultSharedPreferences(ctx).getString("player_id", "");
        if (pid.equalsIgnoreCase("")) {
            // With no stored player id, the sign-in button is placed bottom-centre, which enables
            // its hit zone, and the load is skipped.
            googleSigninButton.setPosition((getWidth() - googleSigninButton.getWidth()) / 2, getHeight() - googleSigninButton.getHeight() - 50);
            setMessage(ctx.getString(R.string.googleGamesText), HorizontalAlign.LEFT);
            checkOk = false;
        }
        return checkOk;
    }

    /**
     * Loads the statistics for all game types. A page is shown only once every request has
     * succeeded; a failed request shows the connection error. Once hiding the board has cancelled
     * the load, its answers change nothing.
     */
    private class LoadStatisticData extends AsyncTask<String, Void, String> {

        /**
         * Skipped after cancellation so a hidden board gets no error text.
         */
        private void showError() {
            if (!isCancelled()) {
                setMessage(ctx.getString(R.string.connection_error_dialog_connection_error), HorizontalAlign.CENTER);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // A new list per load, so answers from an earlier load never mix into this one.
            statisticDataList = new ArrayList<>();

            // The dots grow by one per finished request as a progress hint.
            setMessage(ctx.getString(R.string.loadStatisticData) + " .", HorizontalAlign.CENTER);

            // the three game types are loaded one after another
            new StatisticData(pid, 0, 0, 0, new Listener.OnResponseListener() {
                @Override
                public void success(StatisticData statisticData) {
                    // Every success handler first checks cancellation, since the board may have
                    // been hidden while the request was running.
                    if (isCancelled()) {
                        return;
                    }
                    statisticDataList.add(statisticData);
                    setMessage(ctx.getString(R.string.loadStatisticData) + " ..", HorizontalAlign.CENTER);
                    new StatisticData(pid, 0, 0, 6, new Listener.OnResponseListener() {
                        @Override
                        public void success(StatisticData statisticData) {
                            if (isCancelled()) {
                                return;
                            }
                            statisticDataList.add(statisticData);
                            setMessage(ctx.getString(R.string.loadStatisticData) + " ...", HorizontalAlign.CENTER);
                            new StatisticData(pid, 0, 0, 5, new Listener.OnResponseListener() {
                                @Override
                                public void success(StatisticData statisticData) {
                                    if (isCancelled()) {
                                        return;
                                    }
                                    statisticDataList.add(statisticData);
                                    // Clears the progress message before the first page is drawn.
                                    setMessage("", HorizontalAlign.CENTER);
                                    showSkipButton(true);
                                    // Shows the first game type; showData also sets the counter to
                                    // page 1.
                                    showData(0);
                                }

                                @Override
                                public void error(String code, String message) {
                                    showError();
                                }
                            });
                        }

                        @Override
                        public void error(String code, String message) {
                            showError();
                        }
                    });
                }

                @Override
                public void error(String code, String message) {
                    showError();
                }
            });

            // The result is unused; the board is filled from the listeners.
            return null;
        }
    }
}
