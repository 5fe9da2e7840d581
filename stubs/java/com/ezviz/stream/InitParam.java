// Stand-in for the EZVIZ stream SDK's stream parameters (not served); the fields the players read and set.
package com.ezviz.stream;

public class InitParam {
    public int a;
    public int b;
    /** Channel number. */
    public int c;
    /** Device serial. */
    public String d;
    /** Hashed stream key. */
    public String e;
    /** Session token. */
    public String f;
    /** Play timeout in ms. */
    public int g;
    public int h;
    public int i;
}
