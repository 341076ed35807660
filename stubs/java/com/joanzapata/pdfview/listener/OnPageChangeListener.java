/*
 * Stand-in for android-pdfview's OnPageChangeListener (com.joanzapata.pdfview.listener), part of a
 * PDF renderer that no registry here serves. PDFView calls it with the shown page (from 1) and the
 * page count.
 */
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
