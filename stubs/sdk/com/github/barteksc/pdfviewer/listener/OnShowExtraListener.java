package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

import com.github.barteksc.pdfviewer.PdfFile;

/** Stand-in for the PDF viewer's extra-content listener: draws into the extra space after the last page. */
public interface OnShowExtraListener {
    void showExtraContent(Canvas canvas, PdfFile pdfFile);
}
