/*
 * Wraps a list of StubDownload entries that starts empty; the annotation records the element
 * class.
 */
package com.samsung.android.coreapps.easysignup.entry;

import java.util.ArrayList;

public class StubDownloadList extends Entry {
    @EntryField(type = StubDownload.class)
    public ArrayList<StubDownload> appInfo = new ArrayList<StubDownload>();
}
