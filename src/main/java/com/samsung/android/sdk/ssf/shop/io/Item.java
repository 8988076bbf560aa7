/*
 * Describes one shop item by id, parent id, version and expiry time, with content, thumbnail,
 * preview and panel URLs, language-tagged titles and talkback texts, and a list of children; it
 * extends Entry.
 */
package com.samsung.android.sdk.ssf.shop.io;

import java.util.ArrayList;

public class Item extends Entry {

    public long             itemid;
    public long             expirytime;
    public String           thumburl;
    public String           previewurl;
    public ArrayList<Talkback>  talkback;
    public ArrayList<ItemTitle> title;
    public long             parentid;
    public String           contenturl;
    public long             version;
    public String           panelurl;
    public ArrayList<Children>  children;

}
