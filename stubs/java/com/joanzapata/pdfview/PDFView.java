/*
 * Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview), a PDF renderer that no registry
 * here serves. Plain stand-in: it renders nothing. It remembers the file given to fromFile, draws
 * that file's name as a caption, and load() reports page 1 of 1 to the page-change listener.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

public class PDFView extends View {
    private File file;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (file != null) {
            canvas.drawText(file.getName(), getWidth() / 2f, getHeight() / 2f, paint);
        }
    }

    /** Collects the options of one load; only load() has an effect. */
    public class Configurator {
        private final File source;
        private OnPageChangeListener pageChangeListener;

        Configurator(File source) {
            this.source = source;
        }

        /**
         * These three ignore their argument, while android-pdfview uses them to set the first page
         * shown, show a minimap and allow swiping.
         */
        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.pageChangeListener = listener;
            return this;
        }

        /** Shows the file (its name) and reports page 1 of 1. */
        public void load() {
            file = source;
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(1, 1);
            }
        }
    }
}
