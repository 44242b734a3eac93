/*
 * Small static helpers for trimming, score checksums and random reordering.
 */
package com.pelderia.para5quiz.data;

import java.util.ArrayList;
import java.util.Random;

public class Utils {

	// Generic utility that trims a string
    public static String trimString(String str) {
        return str.trim();
    }

    // This is to generate a checksum for the scoreLine
    public static int checksum(String str) {
        if (str != null) {
            int checksum = 0;
            char[] chars = str.toCharArray();
            int j = str.length();
            for (int i = 0; i < j; i++) {
                checksum += chars[i];
            }
            // Sums the character codes and keeps the last three digits: "ab" gives 97 + 98 = 195;
            // a null string gives -1.
            return (checksum % 1000);
        }
        return -1;
    }

    
    public static ArrayList shuffle(ArrayList list) {
        if (list == null) return null;
        int j = list.size();

        ArrayList shuffled = new ArrayList();
        Random rand = new Random();

        for (int i = 1; i <= j; i++) {
            // Each pick comes from what is left and is removed from the input, so the passed list
            // ends up empty.
            int no = rand.nextInt(list.size());
            shuffled.add(list.get(no));
            list.remove(no);
        }
        
        return shuffled;
    }
}
