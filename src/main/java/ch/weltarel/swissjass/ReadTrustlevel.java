/*
 * Computes a player's trust level for one game type from server counts of played and aborted games
 * and stores it in the shared preferences under trustLevel followed by the game type. The
 * constructor does all the work: an empty pid stores 0, otherwise readData runs two blocking
 * requests in sequence. The first asks for overall counts, and only on its success does the second
 * ask for the current month. parsingData fills the count fields, and the second callback turns
 * them into percentages and keeps the higher one. If either request fails, nothing is written.
 */
package ch.weltarel.swissjass;

import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadTrustlevel {
    private SharedPreferences properties;
    /**
     * Selects which pair of count fields parsingData fills.
     */
    private final int DATA_TYPE_OVERALL = 0;
    private final int DATA_TYPE_CURRENT = 1;
    private final String URL = "http://www.gameserver.example/android/getuserinfo.php";

    private int currentYear;
    private int currentMonth;

    private String pid;

    private int gameType;

    private int overallGames;
    private int overallAborted;

    private int currentMonthGames;
    private int currentMonthAborted;

    ReadTrustlevel(SharedPreferences properties, String pid, int gameType){
        this.properties = properties;
        this.pid = pid;
        this.gameType = gameType;
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to give 1 to 12.
        currentMonth = calendar.get(Calendar.MONTH)+1;

        // Without a pid, no request is made and the level is stored as 0.
        if ("".equals(pid)){
            SharedPreferences.Editor editor = this.properties.edit();
            editor.putInt("trustLevel" + gameType, 0);
            editor.commit();
        } else {
            readData();
        }
    }

    public void readData(){
        final RequestParams params = new RequestParams();

        // get overall data
        params.put("pid", pid);
        // Year and month 0 go with the overall request, whereas the second request sends the
        // current year and month.
        params.put("year", 0);
        params.put("month", 0);
        params.put("gameType", gameType);
        params.put("mpType", 3);

        // SyncHttpClient runs the callbacks before get returns, so the nested request and the
        // preference write finish before readData returns.
        SyncHttpClient client = new SyncHttpClient();
        client.get(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);

                parsingData(response, DATA_TYPE_OVERALL);

                // The monthly request starts only after the overall one succeeds, so the overall
                // counts are already set when the level is computed.
                RequestParams params = new RequestParams();
                params.put("pid", pid);
                params.put("year", currentYear);
                params.put("month", currentMonth);
                params.put("gameType", gameType);
                params.put("mpType", 3);

                SyncHttpClient client = new SyncHttpClient();
                client.get(URL, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String response = new String(bytes);

                        parsingData(response, DATA_TYPE_CURRENT);

                        int trustLevel = 0;
                        int trustLevelOverall = 0;
                        int trustLevelCurrentMonth = 0;

                        // The level is the percentage of games not aborted, with the aborted
                        // percentage truncated. For example, 3 aborted of 40 gives 7.5, truncated
                        // to 7, for a level of 93. With no overall games the level is 100.
                        if (overallGames > 0) {
                            float p = (((float) overallAborted / (float) overallGames) * 100.0f);

                            trustLevelOverall = 100 - (int) p;
                        } else {
                            trustLevelOverall = 100;
                        }

                        // With no games this month, the monthly level stays 0, so the overall
                        // level wins the comparison below.
                        if (currentMonthGames > 0){
                            float p = (((float) currentMonthAborted / (float)currentMonthGames) * 100.0f);

                            trustLevelCurrentMonth = 100-(int)p;
                        }

                        // The higher of the two levels is stored.
                        if (trustLevelCurrentMonth > trustLevelOverall){
                            trustLevel = trustLevelCurrentMonth;
                        } else {
                            trustLevel = trustLevelOverall;
                        }

                        SharedPreferences.Editor editor = properties.edit();
                        // commit writes synchronously before returning.
                        editor.putInt("trustLevel" + gameType, trustLevel);
                        editor.commit();
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    }
                });
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

        });
    }

    private void parsingData(String response, int dataType) {
        // A null or empty response leaves the counts at their previous values, which are 0 if
        // never set.
        if (response !=null && !response.equalsIgnoreCase("")) {
            switch (dataType) {
                case DATA_TYPE_CURRENT:
                    try {
                        // Malformed JSON or missing keys are swallowed silently, and any count
                        // read before the failure stays set.
                        JSONArray jArray = new JSONArray(response);

                        // Each element overwrites the counts, so the last element wins. An empty
                        // array leaves the counts unchanged.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json = jArray.getJSONObject(i);
                            currentMonthGames = json.getInt("games");
                            currentMonthAborted = json.getInt("aborted");
                        }
                    } catch (Exception e) {
                    }

                    break;

                case DATA_TYPE_OVERALL:
                    try {
                        JSONArray jArray = new JSONArray(response);

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json = jArray.getJSONObject(i);
                            overallGames = json.getInt("games");
                            overallAborted = json.getInt("aborted");
                        }
                    } catch (Exception e) {
                    }

                    break;
            }
        }
    }
}
