/*
 * Reconciles local scores with the score server on a new thread and reports one outcome through a
 * Handler message carrying an int under "response". Entries that getFilteredHighscores(false)
 * returns are uploaded and saved back with their new global flags; then a non-empty server list is
 * saved locally after clearHighscores. Responses: 4, nothing to upload and the download was
 * stored; 2, all uploads succeeded and the download was stored; 3, nothing to upload and no
 * download stored; 1, uploads failed or left entries behind, or they succeeded but no download was
 * stored.
 */
package com.pelderia.para5quiz.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class ScoreSynchronizer {

    private static ArrayList<HighScore> getLocalScores(DataSource source, boolean global) {
        ArrayList<HighScore> scores = source.getFilteredHighscores(global);
        if (scores != null) {
	        for (int i = 0; i < scores.size(); i++ ) {
	            HighScore score = scores.get(i);
	            GameManager.log("ScoreSynchronizer.getLocalScores("+global+")",  "Found score " + i + ". Score is " + score.toString());
	        }
        }
        return scores;
    }

    private static boolean setGlobalScores(PhpHelper php, ArrayList<HighScore> scores) {
        // Each score's global flag follows its own upload result, so a partial failure still marks
        // the uploaded ones; true only if every upload succeeded.
        boolean allSuccess = true;
        for (int i=0; i < scores.size(); i++) {
            HighScore score = scores.get(i);
            if (php.saveScore(score)) {
                GameManager.log("ScoreSynchronizer.setGlobalScores", "Setting score as Global=" + score);
                score.global = true;
            } else {
                GameManager.log("ScoreSynchronizer.setGlobalScores", "Setting score as Local=" + score);
                score.global = false;
                allSuccess = false;
            }
        }

        return allSuccess;

    }
    //Tries to save the list of scores into the database
    private static boolean setLocalScores(DataSource source, ArrayList<HighScore> scores) {
        boolean allSuccess = true;

        if (scores != null & scores.size() > 0) {
	        for (int i = 0; i < scores.size(); i++ ) {
	            HighScore score = scores.get(i);
	            int status = source.saveHighscore(score);
	            // A status of 0 from saveHighscore counts as a failed save, but the loop still
	            // tries every remaining score.
	            if (status == 0) {
	                allSuccess = false;
	            }
	           
	            GameManager.log("ScoreSynchronizer.setLocalScores", "Saving score " + i + " into local database. Score is " + score.toString() + " and status="+status);
	        }

        }

        return allSuccess;
    }

    public static void synchronize(final PhpHelper php, final DataSource source, final int maxNum, final Handler handler) {
        final Thread t = new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                // what is always 1; the outcome travels only in the "response" value.
                msg.what = 1;
                String traceString = "Received Synchronize call";
                Bundle bundle = new Bundle();

                ArrayList<HighScore> localScores = getLocalScores(source, false);
                boolean autoCorrected = false;
                if (localScores != null) {
                    if (localScores.size() > 0) {
                        traceString += "\ngetLocalScores(false) returned " + localScores.size() + " records.";
                        boolean setScoreSuccess = setGlobalScores(php, localScores);
                        if (!setScoreSuccess) {
                            // Keep the uploaded ones global, so only the failed ones are sent again
                            setLocalScores(source, localScores);
                            // Response 1 here: some uploads failed, and the download step is
                            // skipped entirely.
                            bundle.putInt("response", 1);
                            msg.setData(bundle );
                            handler.sendMessage(msg);
                            GameManager.log("ScoreSynchronizer.Synchronize", traceString);
                            return;
                            
                        } else {
                            // Update local database
                            setLocalScores(source, localScores);
                            // Re-reading checks the saved flags; any entry still returned for
                            // false leads to response 1.
                            localScores = getLocalScores(source, false);
                            if (localScores != null) {
                                if (localScores.size() > 0) {
                                    traceString += "\n2nd call to getLocalScores(false) returned " + localScores.size()
                                            + " records, therefore return false";

                                    bundle.putInt("response", 1);
                                    msg.setData(bundle );
                                    handler.sendMessage(msg);
                                    GameManager.log("ScoreSynchronizer.Synchronize", traceString);
                                    return;
                                }
                            }
                            traceString += "\n2nd call to getLocalScores(false) returned no records";
                            // autoCorrected records that all pending uploads were sent, which
                            // turns the later outcomes 4 and 3 into 2 and 1.
                            autoCorrected = true;
                        }

                    }
                }

                ArrayList<HighScore> globalScores = fetchGlobal(php, maxNum);

                if (globalScores != null) {
                    if (globalScores.size() > 0) {
                        traceString += "\nCall to getGlobalScores(" + maxNum + ") returned " + globalScores.size() + " records";

                        // Local rows are cleared only when the server returned at least one score,
                        // so an empty or failed download keeps local data.
                        source.clearHighscores();
                        traceString += "\nTherefore deleted local records";
                        boolean success = setLocalScores(source, globalScores);

                        if (success) {
                            traceString += "\nSetLocalScores based on global list returned true, therefore returning true";
                            bundle.putInt("response", autoCorrected ? 2 : 4);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            GameManager.log("ScoreSynchronizer.Synchronize", traceString);
                            return;

                        } else {
                            traceString += "\nSetLocalScores based on global list returned false, therefore returning false";
                        }

                    }
                }
                // Reached when the download was empty, failed, or could not be saved completely.
                bundle.putInt("response", autoCorrected ? 1 : 3);
                msg.setData(bundle );
                handler.sendMessage(msg);
                GameManager.log("ScoreSynchronizer.Synchronize", traceString);
            }

           
        };
        // The work runs off the calling thread and the handler delivers the result on its own
        // thread; synchronize returns at once.
        t.start();
    }

    private static ArrayList<HighScore> fetchGlobal(PhpHelper php, int numToFetch) {
        return php.getHighscores(numToFetch);
    }

}
