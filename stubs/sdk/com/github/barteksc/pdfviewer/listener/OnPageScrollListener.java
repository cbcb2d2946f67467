package com.github.barteksc.pdfviewer.listener;

/** Stand-in for the PDF viewer library's listener: the view is being scrolled. */
public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
