/*
 * Talks to the remote score server over HTTP GET, packing each request into one fixed-width string
 * sent as the Input query parameter. saveHighscore sends the game id, a '#'-padded name, a
 * zero-padded score, a check value and a '#'-padded city, and treats a reply of 0 as success.
 * getHighscores sends the game id and a four-digit count and parses the reply into '|'-separated
 * 70-character records. The pad and trim helpers build and undo the fixed widths, and network and
 * parse failures are logged and turned into null or an error code.
 */
package com.pelderia.para5quiz.data;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PhpHelper {

    private ArrayList<HighScore> parseScores(String result) {
        // TextUtils.split takes a regular expression, and the brackets make '|' a literal
        // separator instead of alternation.
        String[] splitResult = TextUtils.split(result, "[|]");
        int j = splitResult.length - 1;
        ArrayList<HighScore> scores = new ArrayList<HighScore>();

        // The last element after the final separator is skipped, so we only loop thru j-1 elements
        for (int i = 0; i < j; i++) {

            String record = splitResult[i].trim();
            GameManager.log("PHPHelper.adaptScores", "Record " + i + "=" + record);
            //Check length based on whether we are returning all fields
            if (record.length() == 70) {
                // Record layout: characters 0-29 name and 30-59 city, both padded with '#', then
                // 60-69 the score zero-padded to ten digits; records of any other length are
                // skipped.
                String playerName = record.substring( 0,  30);
                playerName = trimTrailing(playerName, "#");
                String playerCity = record.substring(30,  60);
                playerCity = trimTrailing(playerCity, "#");
                String scoreStr = record.substring(60, record.length());
                // For example "0000000042" becomes "042" and "0000000000" becomes "0", both of
                // which Integer.valueOf reads correctly.
                scoreStr = trimLeading(scoreStr, "0");
                int score = Integer.valueOf(scoreStr);

                GameManager.log("PHPHelper.adaptScores", "Decoded to Name="+playerName+", City="+playerCity+", Score="+scoreStr+", ScoreNum="+score);
                HighScore newEntry = new HighScore(i, playerName, playerCity, score, true);

                scores.add(newEntry);
            }
        }


        return scores;
    }

    private String readAll(InputStream is) {
        // Lines are joined with no separator, so line breaks in the reply are dropped; an
        // IOException yields null once the reader is closed.
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String line = "";
        String result = "";
        try {
            for (;;) {
                line = in.readLine();
                if (line == null) break;
                result = result + line;
            }
            GameManager.log("PHPHelper.getAllInput", "Returning " + result);
            return result;
        } catch (java.io.IOException ex) {
            GameManager.log("PHPHelper.getAllInput", "Got exception " + ex.getMessage());
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ex) {
                GameManager.log("PHPHelper.getAllInput", "Got exception " + ex.getMessage());
            }
        }
    }

    private String getCheckDigit(String gameId, String playerName, int scoreNum) {
        //The check digit is gameId plus the length of playerName plus the
        //last 3 digits of scoreNum, left padded to 6 digits

        int gameIdStdNum = Integer.valueOf(gameId);

        //Get last 3 numbers of scoreNum
        String scoreNumStr = String.valueOf(scoreNum);
        // Padding to ten digits guarantees three characters to cut from; for example 12345 becomes
        // "0000012345" and gives 345.
        scoreNumStr = padLeft(scoreNumStr, "0", 10);
        scoreNumStr = scoreNumStr.substring(scoreNumStr.length() - 3, scoreNumStr.length());
        int scoreNumDigit = Integer.valueOf(scoreNumStr);

        int playerNameDigit = playerName.length();
        // Worked example using the unpadded name: game "0002", name "Bob", score 12345 gives 2 +
        // 345 + 3 = 350, sent as "000350".
        String checkDigit = String.valueOf(gameIdStdNum + scoreNumDigit + playerNameDigit);

        checkDigit = padLeft(checkDigit, "0", 6);
        GameManager.log("PHPHelper.getCheckDigit", "Check digit of GAMEID="+gameId+", PlayerName="+playerName+", PlayerScore="+scoreNum+" is "+checkDigit);

        return checkDigit;

    }
    private String getURL(String url, String urlParams) throws UnsupportedEncodingException, MalformedURLException {
        GameManager.log("PHPHelper.getURL", "Got url="+url+", inputParam="+ URLEncoder.encode(urlParams, "utf-8"));
        InputStream is;

        // UTF-8 URL encoding escapes characters such as '#', '|' and spaces, so the fixed-width
        // string arrives as a single query value.
        String locString = url+"?Input="+ URLEncoder.encode(urlParams, "utf-8");
        URL loc = new URL(locString);
        try {
            // Connection and read failures are caught and return null, while encoding and
            // malformed-URL errors propagate to the caller.
            URLConnection c = loc.openConnection();
            is = c.getInputStream();

            String result = readAll(is);
            GameManager.log("PHPHelper.getURL", "Got response="+ result);
            return result;
        } catch(Exception e) {
            GameManager.log("PHPHelper.getURL", "Got exception="+ e.toString() + ", " + e.getMessage());
            return null;
        }

    }

    /**
     * A page of the score server. The system property para5quiz.scores points the game at another
     * server.
     */
    private String scoresUrl(String page) {
        return System.getProperty("para5quiz.scores", "https://scores.example/games") + "/" + page;
    }

    private String padLeft(String source, String character, int numTimes) {
        // A pad string longer than one character is reduced to its second character only.
        if (character.length() > 1) {
            character = character.substring(1, 2);
        }

        String padding = "";
        if (source != null) {
            // A source at or beyond the width is cut to its first numTimes characters, so long
            // values lose their end; a null source becomes pure padding, and padLeft("42", "0", 4)
            // gives "0042".
            if (source.length() >= numTimes) {
                // Length is already more than what we want to set.
                return source.substring(0, numTimes);
            } else {
                int j = numTimes - source.length();

                for (int i=0; i < j; i++) {
                    padding += character;
                }
                source = padding + source;
            }
        } else {
            for (int i=0; i < numTimes; i++) {
                padding += character;
            }

            source = padding;
        }

        return source;
    }

    /**
     * Same rules as padLeft, but the padding goes after the text: padRight("Bob", "#", 6) gives
     * "Bob###".
     */
    private String padRight(String source, String character, int numTimes) {
        if (character.length() > 1) {
            character = character.substring(1, 2);
        }

        String padding = "";
        if (source != null) {
            if (source.length() >= numTimes) {
                // Length is already more than what we want to set.
                return source.substring(0, numTimes);
            } else {
                int j = numTimes - source.length();

                for (int i=0; i < j; i++) {
                    padding += character;
                }
                source =  source + padding;
            }
        } else {
            for (int i=0; i < numTimes; i++) {
                padding += character;
            }

            source = padding;
        }

        return source;
    }


    private String trimLeading(String source, String character) {
        if (source == null) return source;
        // last ends as the index of the final matching leading character and the result starts
        // there, so one of the matches is kept.
        int last = -1;
        int j = source.length();
        for (int i=0; i < j; i++) {
            if (source.substring(i, i+1).equals(character)) {
                last = i;
            } else {
                break;
            }

        }

        if (last < j) {
            return source.substring(last, j);
        } else {
            return source;
        }

    }

    private String trimTrailing(String source, String character) {
        if (source == null) return source;
        int j = source.length();
        int last = j - 1;
        int lastgood = last;
        // Scanning from the end, lastgood follows the leftmost match of the trailing run: "Bob###"
        // stops at 'b' with lastgood 3 and returns "Bob".
        for (int i= last;  i >= 0; i--) {
            if (source.substring(i, i+1).equals(character)) {
                lastgood = i;
            } else {
                // When the very last character already differs, lastgood moves to the length and
                // the whole string comes back; an all-match or empty string gives "".
                if (i == last) {
                    lastgood++;
                }
                break;
            }

        }

        if (lastgood >= 0) {
            return source.substring(0, lastgood);
        } else {
            return "";
        }

    }

    private int setPHPHighscore(String urlParams) {
        String url = scoresUrl("set.php");

        try {
            String result = getURL(url, urlParams);
            // The reply must be a bare integer; a null or non-numeric reply throws here and is
            // reported as -100.
            int resultNum = Integer.valueOf(result);
            return resultNum;
        } catch(Exception e) {
            GameManager.log("PHPHelper.setPHPHighscore", "Exception e="+e.toString());
            return -100;
        }

    }

 
    public ArrayList<HighScore> getHighscores(int numScores) {
        GameManager.log("PHPHelper.getHighscores", "Got call to getHighscores (num of scores="+numScores+")");

        // Request format: game id "0002" then the wanted count in four digits, so 10 becomes
        // "00020010".
        String urlParams = "0002";
        urlParams += padLeft(String.valueOf(numScores), "0", 4);

        GameManager.log("PHPHelper.getHighscores", "URLParams="+urlParams);

        ArrayList<HighScore> scores = getPHPHighscore(urlParams);

        return scores;
    }
    //The getPHPHighscore method accepts required input parameters for php
    // and then returns a list of HighScore objects
    private ArrayList<HighScore> getPHPHighscore(String urlParams) {
        String result;
        try {

            result = getURL(scoresUrl("get.php"), urlParams);
            // A null reply makes this call throw, which the catch below turns into null; the
            // two-character replies -2, -3 and -4 are server errors.
            if (result.length() == 2) {
                if ("-2".equals(result) || "-3".equals(result) || "-4".equals(result)) {
                    //Got an error so we return null
                    GameManager.log("PHPHelper.getPHPHighscore", "Got result "+result);
                    return null;
                }
            }

            ArrayList<HighScore> scores = parseScores(result);
            return scores;

        } catch(Exception e) {
            GameManager.log("PHPHelper.getPHPHighscore", "Exception e="+e.toString());
            return null;
        }
    }

    public boolean saveScore(HighScore highscore) {
        return saveHighscore(highscore.name, highscore.city, highscore.score);
    }
    public boolean saveHighscore(String playerName, String playerCity, int score) {
        GameManager.log("PHPHelper.setHighscore", "Got call to setHighscore of playerName="+playerName
                + ", PlayerCity="+playerCity + ", Score="+score);

        // Field widths are 4 + 30 + 10 + 6 + 30, so a request is normally 80 characters; the check
        // value uses the name before padding.
        String urlParams = "0002";
        urlParams += padRight(playerName, "#", 30);
        urlParams += padLeft(String.valueOf(score), "0", 10);
        urlParams += getCheckDigit("0002", playerName, score);
        urlParams += padRight(playerCity, "#", 30);

        GameManager.log("PHPHelper.setHighscore", "URLParams="+urlParams);
        // Apostrophes are sent as | characters
        urlParams = urlParams.replace('\'', '|');
        int result = setPHPHighscore(urlParams);

        // Only a reply of exactly 0 counts as stored; -100 and any other code mean failure.
        if (result == 0) {
            return true;
        }

        return false;

    }

}
