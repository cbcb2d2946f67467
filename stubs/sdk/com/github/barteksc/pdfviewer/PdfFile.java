package com.github.barteksc.pdfviewer;

/** Stand-in for the PDF viewer's loaded document: the number of pages read from the file. */
public class PdfFile {
    final int pagesCount;

    PdfFile(int pagesCount) {
        this.pagesCount = pagesCount;
    }
}
