/*
 * Plain holder for one player's score entry, used both for rows kept on the device and for records
 * parsed from the score server; hash reduces name, city and score to a checksum that checkHash
 * compares with a stored value.
 */
package com.pelderia.para5quiz.data;

// Holds the data of a particular highscore's values
public class HighScore {

    public String name;
    public String city;
    public int score;
    public boolean global;

    public HighScore(int id, String name, String city, int score) {
        this.name = name;
        this.score = score;
        this.city = city;
        this.global = false;
    }

    public HighScore(int id, String name, String city, int score, int globalFlag) {
        this.name = name;
        this.score = score;
        this.city = city;
        // Only -1 marks the score as global; any other flag value, including 1, leaves it local.
        this.global = globalFlag == -1;
    }

    public HighScore(int id, String name, String city, int score, boolean globalFlag) {
        this.name = name;
        this.score = score;
        this.city = city;
        this.global = globalFlag;
    }

    public int hash() {
        String scoreStr = name + city + score;
        return Utils.checksum(scoreStr);
    }

    public boolean checkHash(int hash) {
        GameManager.log("TEST", "Hash of score is=" + hash() + " and stored hash is=" + hash);

        return hash() == hash;
    }

    @Override
    public String toString() {
        return name + ", " + city +  " (" + score + ") [Global: " + global + "]";
    }

}
