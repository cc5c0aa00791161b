// Stand-in for the Umeng share SDK: an entry of the share board, told apart by its keyword.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    public String mKeyword;
}
