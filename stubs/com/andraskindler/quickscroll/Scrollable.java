/*
 * Stand-in for the Scrollable interface of the custom copy of the QuickScroll library
 * (com.andraskindler.quickscroll) that the SDK's country list uses; no registry serves that copy.
 * Only the members the code implements.
 */
package com.andraskindler.quickscroll;

public interface Scrollable {

    String getIndicatorForPosition(int childposition, int groupposition);

    int getScrollPosition(int childposition, int groupposition);

    void selectedAlphabet(String indexer);

    void setHighlight(int pos);

    void disableHighlight(int pos);
}
