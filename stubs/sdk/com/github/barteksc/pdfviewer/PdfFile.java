package com.github.barteksc.pdfviewer;

import java.io.File;

/** Stand-in for the PDF viewer's loaded document: the file and the number of pages read from it. */
public class PdfFile {
    final File file;
    final int pagesCount;

    PdfFile(File file, int pagesCount) {
        this.file = file;
        this.pagesCount = pagesCount;
    }
}
