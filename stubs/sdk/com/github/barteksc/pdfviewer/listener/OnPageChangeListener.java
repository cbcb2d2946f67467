package com.github.barteksc.pdfviewer.listener;

/** Stand-in for the PDF viewer library's listener: the current page changed. */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
