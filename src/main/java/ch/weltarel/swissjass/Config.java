/*
 * Holds server settings as static fields with built-in defaults and replaces them from a
 * properties file fetched over HTTPS. getProperties downloads and parses the file and sets isReady
 * only after every key has been read. Once isReady is true, later calls do nothing. If any step
 * fails, the error is printed and isReady stays false, so the next call tries again.
 */
package ch.weltarel.swissjass;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

public class Config {
    private static final String FILENAME = "config.properties";
    private static final String PATH = "https://www.gameserver.example/android/";

    /**
     * These defaults stay in effect until a load succeeds.
     */
    public static String valid = "31-12-2999";
    public static boolean online = true;
    public static String message = "Server is not available! Try again later";
    public static String ip = "203.0.113.10";
    public static String minver = "0";
    public static int timelimit = 30;
    public static boolean pidlogin = false;
    public static boolean useBlueBox = false;
    /**
     * Set only after a complete, successful load, and it stops any later fetch.
     */
    public static boolean isReady = false;

    public static void getProperties(){
        if (!isReady) {
            InputStream inputStream = null;
            try {
                Properties prop = new Properties();
                URL updateURL = new URL(PATH + FILENAME);
                URLConnection conn = updateURL.openConnection();
                inputStream = conn.getInputStream();

                if (inputStream != null) {
                    prop.load(inputStream);
                    valid = prop.getProperty("valid");
                    // A flag is true only for the value 1. A missing key throws
                    // NullPointerException here, and the catch below swallows it, so keys already
                    // read keep their new values while isReady stays false.
                    online = prop.getProperty("online").equalsIgnoreCase("1") ? true : false;
                    message = prop.getProperty("message");
                    ip = prop.getProperty("ip");
                    minver = prop.getProperty("minver");
                    pidlogin = prop.getProperty("pidlogin").equalsIgnoreCase("1") ? true : false;
                    useBlueBox = prop.getProperty("useBlueBox").equalsIgnoreCase("1") ? true : false;
                    // A non-numeric timelimit throws NumberFormatException, which also leaves
                    // isReady false.
                    timelimit = Integer.valueOf(prop.getProperty("timelimit"));

                    isReady = true;
                } else {
                    throw new FileNotFoundException("property file '" + FILENAME + "' not found");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not parsing succeeded.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
