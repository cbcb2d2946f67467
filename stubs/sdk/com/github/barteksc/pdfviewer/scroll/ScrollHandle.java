package com.github.barteksc.pdfviewer.scroll;

/** Stand-in for the PDF viewer library's scroll handle type. */
public interface ScrollHandle {
}
