/*
 * Holds one list entry: band, song, a string id, an integer skoka, and a count that starts at zero
 * and changes only through setCount.
 */
package com.elnenia.grandpianizator;

public class Product {
    private String band;
    private String song;
    private int count;
    public String id;
    public int skoka;

    Product(String band, String song, String id, int skoka) {
        this.band = band;
        this.count = 0;
        this.song = song;
        this.skoka = skoka;
        this.id = id;
    }


    public String getSong(){return song;}
    public String getId(){return id;}
    public void setCount(int count) {
        this.count = count;
    }
    public int getCount() {
        return count;
    }
    /**
     * Despite its name, this sets band.
     */
    public void setName(String band) {this.band=band;}
    public String getBand() {return band;}
    public int getSkoka() {return skoka;}

}
