/*
 * Loads one player's game statistics from a web endpoint and keeps them in plain fields with
 * getters. The constructor works out the current and the previous calendar month, then runs
 * readUserData. readUserData sends six GET requests one after another, each started from the
 * success callback of the one before. Each response body goes to parsingData, which picks the
 * fields to fill from the data type it is given. The listener is told once: with the filled object
 * after the sixth response, or with the status and error of the first request that failed.
 */
package ch.weltarel.swissjass;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Statistics for one player, filled on construction by six chained GET requests. The Offline
 * fields come from the mpType 0 requests, all others from the mpType 3 (online) requests. Each
 * figure stays 0 until its request succeeds and parses.
 */
public class StatisticData {

    /**
     * Written only by the three offline cases of parsingData, so these remain 0 when the chain
     * stops before the fourth request.
     */
    private int overallGamesOffline;
    private int overallWonOffline;
    private int overallLostOffline;
    private int currentMonthGamesOffline;
    private int currentMonthWonOffline;
    private int currentMonthLostOffline;
    private int lastMonthGamesOffline;
    private int lastMonthWonOffline;
    private int lastMonthLostOffline;

    /**
     * Months here run 1 to 12, not the 0-based Calendar values; these four fields are sent as the
     * year and month parameters of the monthly requests.
     */
    private int currentYear;
    private int currentMonth;
    private int lastMonthYear;
    private int lastMonthMonth;

    private float overallTrust;
    private float currentMonthTrust;
    private float lastMonthTrust;

    /**
     * Filled by the first request in the chain, which sends year 0 and month 0.
     */
    private double overallRating = 0.0;
    private double currentMonthRating;
    private double lastMonthRating;

    private int overallGames = 0;
    private int currentMonthGames;
    private int lastMonthGames;

    private int overallWon = 0;
    private int currentMonthWon;
    private int lastMonthWon;

    private int overallLost = 0;
    private int currentMonthLost;
    private int lastMonthLost;

    private int overallAborted = 0;
    private int currentMonthAborted;
    private int lastMonthAborted;

    private Listener.OnResponseListener onResponseListener;
    /**
     * pid and gameType go unchanged into every one of the six requests.
     */
    private String pid;
    private int gameType;

    /**
     * Data types of the mpType 3 requests; parsingData switches on them.
     */
    private final int DATA_TYPE_OVERALL = 0;
    private final int DATA_TYPE_CURRENT = 1;
    private final int DATA_TYPE_LAST    = 2;

    /**
     * The offline types fill only games, won and lost, because no aborted or rating fields exist
     * for them.
     */
    private final int DATA_TYPE_OVERALL_OFFLINE = 3;
    private final int DATA_TYPE_CURRENT_OFFLINE = 4;
    private final int DATA_TYPE_LAST_OFFLINE    = 5;

    /**
     * Every request is a GET to this one address, with its parameters added to the query string by
     * the client.
     */
    private final String URL = "http://www.cardgame.example/android/getuserinfo.php";

    /**
     * Both month values come from one Calendar instance, so the previous month is derived from the
     * same instant as the current one.
     */
    StatisticData(String pid, int year, int month, int gameType, Listener.OnResponseListener onResponseListener ) {

        Calendar cal;
        cal = Calendar.getInstance();

        currentYear  = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January reads 0 and is stored as 1.
        currentMonth = cal.get(Calendar.MONTH) + 1;

        // Subtracting a month also rolls the year back: from January (MONTH 0) it gives MONTH 11
        // of the year before, so lastMonthMonth becomes 12 and lastMonthYear is currentYear minus
        // 1.
        cal.add(Calendar.MONTH, -1);

        lastMonthYear  = cal.get(Calendar.YEAR);
        lastMonthMonth = cal.get(Calendar.MONTH) + 1;

        // These fields must be set before readUserData runs, because its requests read pid,
        // gameType and the month fields.
        this.onResponseListener = onResponseListener;
        this.pid = pid;
        this.gameType = gameType;

        // SyncHttpClient runs each request and its callbacks on the calling thread, so the whole
        // chain, including the listener call, ends before the constructor returns; the listener
        // receives this object from inside the constructor.
        readUserData(this);

    }

    /**
     * Getters only read fields; any figure whose request failed, returned no body or could not be
     * parsed reads as 0.
     */
    public int getOverallGamesOffline() {
        return overallGamesOffline;
    }

    public int getOverallWonOffline() {
        return overallWonOffline;
    }

    public int getOverallLostOffline() {
        return overallLostOffline;
    }

    public int getCurrentMonthGamesOffline() {
        return currentMonthGamesOffline;
    }

    public int getCurrentMonthWonOffline() {
        return currentMonthWonOffline;
    }

    public int getCurrentMonthLostOffline() {
        return currentMonthLostOffline;
    }

    public int getLastMonthGamesOffline() {
        return lastMonthGamesOffline;
    }

    public int getLastMonthWonOffline() {
        return lastMonthWonOffline;
    }

    public int getLastMonthLostOffline() {
        return lastMonthLostOffline;
    }

    /**
     * The year and month the current-month requests were sent for, taken once at construction
     * time.
     */
    public int getCurrentYear() {
        return currentYear;
    }

    public int getCurrentMonth() {
        return currentMonth;
    }

    /**
     * The previous month and its year; the year differs from currentYear only when the current
     * month is January.
     */
    public int getLastMonthYear() {
        return lastMonthYear;
    }

    public int getLastMonthMonth() {
        return lastMonthMonth;
    }

    /**
     * Stays 0.0 when the overall reply is an empty array or cannot be parsed.
     */
    public double getOverallRating() {
        return overallRating;
    }

    public double getCurrentMonthRating() {
        return currentMonthRating;
    }

    public double getLastMonthRating() {
        return lastMonthRating;
    }

    public int getOverallGames() {
        return overallGames;
    }

    public int getOverallWon() {
        return overallWon;
    }

    public int getOverallLost() {
        return overallLost;
    }

    public int getOverallAborted() {
        return overallAborted;
    }

    public float getOverallTrust() {
        return overallTrust;
    }

    public int getLastMonthGames() {
        return lastMonthGames;
    }

    public int getLastMonthWon() {
        return lastMonthWon;
    }

    public int getLastMonthLost() {
        return lastMonthLost;
    }

    public int getLastMonthAborted() {
        return lastMonthAborted;
    }

    public float getLastMonthTrust() {
        return lastMonthTrust;
    }

    public int getCurrentMonthGames() {
        return currentMonthGames;
    }

    public int getCurrentMonthWon() {
        return currentMonthWon;
    }

    public int getCurrentMonthLost() {
        return currentMonthLost;
    }

    public int getCurrentMonthAborted() {
        return currentMonthAborted;
    }

    public float getCurrentMonthTrust() {
        return currentMonthTrust;
    }

    // Chained requests: overall, current month and last month for mpType 3, then the same for mpType 0.
    // The listener gets this object after the last request succeeded, or the error of the first
    // request that failed.
    public void readUserData(final StatisticData statisticData) {

        // First step: year 0 and month 0, and its reply is parsed as the overall online figures.
        RequestParams params = new RequestParams();
        params.put("pid", pid);
        params.put("year", 0);
        params.put("month", 0);
        params.put("gameType", gameType);
        params.put("mpType", 3);

        // Each step builds its own client and params; the nested names shadow the outer ones, so
        // each level sends only the parameters it set.
        SyncHttpClient client = new SyncHttpClient();

        client.get(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                // new String(bytes) decodes the body with the platform default charset.
                String data = new String(bytes);
                // Parsing happens before the next request is sent, so these fields keep their
                // values even if a later step fails.
                parsingData(data, DATA_TYPE_OVERALL);

                // Second step: same pid, gameType and mpType, with the current year and month.
                RequestParams params = new RequestParams();
                params.put("pid", pid);
                params.put("year", currentYear);
                params.put("month", currentMonth);
                params.put("gameType", gameType);
                params.put("mpType", 3);

                SyncHttpClient client = new SyncHttpClient();

                client.get(URL, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        String data = new String(bytes);
                        parsingData(data, DATA_TYPE_CURRENT);

                        // Third step: the previous month, which lies in the previous year when the
                        // current month is January.
                        RequestParams params = new RequestParams();
                        params.put("pid", pid);
                        params.put("year", lastMonthYear);
                        params.put("month", lastMonthMonth);
                        params.put("gameType", gameType);
                        params.put("mpType", 3);

                        SyncHttpClient client = new SyncHttpClient();

                        client.get(URL, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                String data = new String(bytes);
                                parsingData(data, DATA_TYPE_LAST);

                                // Fourth step switches mpType to 0 and begins the offline half,
                                // again with year 0 and month 0.
                                RequestParams params = new RequestParams();
                                params.put("pid", pid);
                                params.put("year", 0);
                                params.put("month", 0);
                                params.put("gameType", gameType);
                                params.put("mpType", 0);

                                SyncHttpClient client = new SyncHttpClient();

                                client.get(URL, params, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                        String data = new String(bytes);
                                        parsingData(data, DATA_TYPE_OVERALL_OFFLINE);

                                        // Fifth step: offline figures for the current year and
                                        // month.
                                        RequestParams params = new RequestParams();
                                        params.put("pid", pid);
                                        params.put("year", currentYear);
                                        params.put("month", currentMonth);
                                        params.put("gameType", gameType);
                                        params.put("mpType", 0);

                                        SyncHttpClient client = new SyncHttpClient();

                                        client.get(URL, params, new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                                String data = new String(bytes);
                                                parsingData(data, DATA_TYPE_CURRENT_OFFLINE);

                                                // Sixth and last step: offline figures for the
                                                // previous month.
                                                RequestParams params = new RequestParams();
                                                params.put("pid", pid);
                                                params.put("year", lastMonthYear);
                                                params.put("month", lastMonthMonth);
                                                params.put("gameType", gameType);
                                                params.put("mpType", 0);

                                                SyncHttpClient client = new SyncHttpClient();

                                                client.get(URL, params, new AsyncHttpResponseHandler() {
                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                                        String data = new String(bytes);
                                                        // Parsing comes before the listener call, so the
                                                        // listener already sees the last-month offline
                                                        // figures.
                                                        parsingData(data, DATA_TYPE_LAST_OFFLINE);

                                                        // The listener gets the data only here. A step that
                                                        // fails goes to its error instead.
                                                        onResponseListener.success(statisticData);

                                                    }

                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                                        // Both values reach the listener as text;
                                                        // String.valueOf turns a null throwable into the
                                                        // string "null" instead of throwing.
                                                        onResponseListener.error(String.valueOf(statusCode), String.valueOf(throwable));
                                                    }
                                                });


                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                                onResponseListener.error(String.valueOf(statusCode), String.valueOf(throwable));
                                            }
                                        });

                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                        onResponseListener.error(String.valueOf(statusCode), String.valueOf(throwable));
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                onResponseListener.error(String.valueOf(statusCode), String.valueOf(throwable));
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        onResponseListener.error(String.valueOf(statusCode), String.valueOf(throwable));
                    }
                });

            }

            // A failure at any step ends the chain with the listener's error. Fields from earlier
            // steps keep their parsed values, and later ones stay 0.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                onResponseListener.error(String.valueOf(statusCode), String.valueOf(throwable));
            }
        });

    }

    /**
     * Fills one group of fields from a JSON array reply. Each element is read in turn and
     * overwrites the same fields, so only the last element counts. An empty array, an empty string
     * or null leaves the group as it was. Any parse error is swallowed, so the caller goes on to
     * the next request either way.
     */
    private void parsingData(String data, int dataType) {

        int games;
        int won;
        int lost;
        int aborted;
        double rating;

        JSONArray jArray;
        JSONObject json;

        // equalsIgnoreCase("") is true only for the empty string, so this check just rules out
        // null and empty bodies.
        if (data != null && !data.equalsIgnoreCase("")) {
            // The DATA_TYPE fields are final with constant initialisers, which makes them constant
            // expressions and lets them serve as case labels.
            switch (dataType) {
                case DATA_TYPE_OVERALL:
                    try {
                        // For a body [{"games":10,"won":6,"lost":3,"aborted":1,"rating":4.5}] one
                        // pass sets overallGames 10, overallWon 6, overallLost 3, overallAborted 1
                        // and overallRating 4.5.
                        jArray = new JSONArray(data);
                        for (int i = 0; i < jArray.length(); i++) {
                            json = jArray.getJSONObject(i);

                            // All keys are read into locals before any field is written, so an
                            // element missing a key throws before assigning and leaves the fields
                            // as the previous element set them.
                            games = json.getInt("games");
                            won = json.getInt("won");
                            lost = json.getInt("lost");
                            aborted = json.getInt("aborted");
                            rating = json.getDouble("rating");

                            overallGames = games;
                            overallWon = won;
                            overallLost = lost;
                            overallAborted = aborted;
                            overallRating = rating;
                        }
                    } catch (Exception e) {
                    }
                    break;
                case DATA_TYPE_CURRENT:
                    try {
                        jArray = new JSONArray(data);
                        for (int i = 0; i < jArray.length(); i++) {
                            json = jArray.getJSONObject(i);

                            // Same pattern as the overall case; the array is expected to hold the
                            // figures for the one requested month.
                            games = json.getInt("games");
                            won = json.getInt("won");
                            lost = json.getInt("lost");
                            aborted = json.getInt("aborted");
                            rating = json.getDouble("rating");

                            currentMonthGames = games;
                            currentMonthWon = won;
                            currentMonthLost = lost;
                            currentMonthAborted = aborted;
                            currentMonthRating = rating;
                        }
                    } catch (Exception e) {
                    }
                    break;

                case DATA_TYPE_LAST:
                    try {
                        jArray = new JSONArray(data);
                        for (int i = 0; i < jArray.length(); i++) {
                            json = jArray.getJSONObject(i);

                            // An array of two elements here ends with the second element's values
                            // in all five lastMonth fields.
                            games = json.getInt("games");
                            won = json.getInt("won");
                            lost = json.getInt("lost");
                            aborted = json.getInt("aborted");
                            rating = json.getDouble("rating");

                            lastMonthGames = games;
                            lastMonthWon = won;
                            lastMonthLost = lost;
                            lastMonthAborted = aborted;
                            lastMonthRating = rating;
                        }
                    } catch (Exception e) {
                    }
                    break;

                // Offline replies are read for games, won and lost only; other keys in an element
                // are ignored, so a missing aborted or rating key causes no error here.
                case DATA_TYPE_OVERALL_OFFLINE:
                    try {
                        jArray = new JSONArray(data);
                        for (int i = 0; i < jArray.length(); i++) {
                            json = jArray.getJSONObject(i);

                            // getInt throws when a key is missing or its value cannot be read as a
                            // number; the catch below then drops the rest of the array.
                            games = json.getInt("games");
                            won = json.getInt("won");
                            lost = json.getInt("lost");

                            overallGamesOffline = games;
                            overallWonOffline = won;
                            overallLostOffline = lost;
                        }
                    } catch (Exception e) {
                    }
                    break;
                case DATA_TYPE_CURRENT_OFFLINE:
                    try {
                        jArray = new JSONArray(data);
                        for (int i = 0; i < jArray.length(); i++) {
                            json = jArray.getJSONObject(i);

                            games = json.getInt("games");
                            won = json.getInt("won");
                            lost = json.getInt("lost");

                            // Written by the fifth request; a parse error here still lets
                            // readUserData send the sixth.
                            currentMonthGamesOffline = games;
                            currentMonthWonOffline = won;
                            currentMonthLostOffline = lost;
                        }
                    } catch (Exception e) {
                    }
                    break;

                // Last group filled in the chain; right after this readUserData calls the
                // listener's success.
                case DATA_TYPE_LAST_OFFLINE:
                    try {
                        jArray = new JSONArray(data);
                        for (int i = 0; i < jArray.length(); i++) {
                            json = jArray.getJSONObject(i);

                            games = json.getInt("games");
                            won = json.getInt("won");
                            lost = json.getInt("lost");

                            lastMonthGamesOffline = games;
                            lastMonthWonOffline = won;
                            lastMonthLostOffline = lost;
                        }
                    } catch (Exception e) {
                    }
                    break;

                // Any other data type leaves every field unchanged.
                default:
                    break;

            }
        }
    }
}
