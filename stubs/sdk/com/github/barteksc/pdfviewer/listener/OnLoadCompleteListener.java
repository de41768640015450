/*
 * Stand-in for AndroidPdfViewer's OnLoadCompleteListener (served by no registry): told on the main
 * thread when a document is shown, with its page count.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
