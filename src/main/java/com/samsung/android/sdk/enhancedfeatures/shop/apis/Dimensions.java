/*
 * Public holder for eight integer sizes, given as width and height pairs for content, panel,
 * thumbnail and preview. The constructor sets all eight in one call. The fields stay public and
 * can be changed afterwards, and the class does no validation.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.apis;

public class Dimensions {
    public int contentWidth;
    public int contentHeight;
    public int panelWidth;
    public int panelHeight;
    public int thumbnailWidth;
    public int thumbnailHeight;
    public int previewWidth;
    public int previewHeight;

    public Dimensions(int contentWidth, int contentHeight, int panelWidth, int panelHeight, int thumbnailWidth, int thumbnailHeight, int previewWidth, int previewHeight){
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }
}
