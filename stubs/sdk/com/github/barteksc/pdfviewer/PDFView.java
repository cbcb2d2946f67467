/*
 * Imitates the library's builder-style loading and page callbacks for a view showing one page at a
 * time, counting pages by pattern matching over the raw file bytes.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnShowExtraListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a PDF renderer (the AndroidPdfViewer library is not served by a registry). It does not render
 * PDF content: it reads the file, checks that it is a PDF, counts its pages from the file itself (its page
 * objects, else its page tree's /Count), and shows one page at a time as a plain sheet with the page number.
 * A swipe up or down moves one page (reporting onPageScrolled while moving, onPageChanged after); on the last
 * page the extra length below it is handed to the extra-content listener. A file that is not a PDF, or has
 * no pages, is reported to onPageError.
 */
public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Configurator config;
    private PdfFile pdfFile;
    private int page;
    private float downY;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Number of pages read from a PDF's bytes; throws for a file that is not a PDF or shows no page. */
    static int countPages(File file) throws IOException {
        byte[] bytes;
        try (InputStream in = new FileInputStream(file)) {
            bytes = new byte[(int) file.length()];
            int off = 0, n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) off += n;
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        int head = text.indexOf("%PDF-");
        if (head < 0 || head > 1024) throw new IOException("not a PDF file: " + file.getName());
        int pages = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) pages++;
        if (pages == 0) {
            Matcher c = COUNT.matcher(text);
            while (c.find()) pages = Math.max(pages, Integer.parseInt(c.group(1)));
        }
        if (pages == 0) throw new IOException("no pages in " + file.getName());
        return pages;
    }

    private void loadDocument(final Configurator c) {
        config = c;
        pdfFile = null;
        try {
            // Reads and counts pages on the calling thread and posts only the callbacks, whereas
            // the library decodes the document in a background task.
            final PdfFile loaded = new PdfFile(countPages(c.file));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (config != c) return;
                    pdfFile = loaded;
                    page = Math.max(0, Math.min(c.defaultPage, loaded.pagesCount - 1));
                    invalidate();
                    if (c.onLoad != null) c.onLoad.loadComplete(loaded.pagesCount);
                    if (c.onPageChange != null) c.onPageChange.onPageChanged(page, loaded.pagesCount);
                }
            });
        } catch (final IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (config != c) return;
                    invalidate();
                    if (c.onPageError != null) c.onPageError.onPageError(0, e);
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pdfFile == null) return super.onTouchEvent(event);
        float dy = downY - event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (config.onPageScroll != null && dy != 0) {
                    config.onPageScroll.onPageScrolled(page, Math.max(-1f, Math.min(1f, dy / Math.max(1, getHeight()))));
                }
                return true;
            case MotionEvent.ACTION_UP:
                float threshold = Math.max(24f, getHeight() / 10f);
                int next = dy > threshold ? page + 1 : dy < -threshold ? page - 1 : page;
                if (next >= 0 && next < pdfFile.pagesCount && next != page) {
                    page = next;
                    invalidate();
                    if (config.onPageChange != null) config.onPageChange.onPageChanged(page, pdfFile.pagesCount);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (pdfFile == null) return;
        boolean last = page == pdfFile.pagesCount - 1;
        int extra = last ? Math.min(config.extraLength, getHeight()) : 0;
        int gap = config.spacing;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(gap, gap, getWidth() - gap, getHeight() - extra - gap, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(Math.max(12f, getWidth() / 20f));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText((page + 1) + " / " + pdfFile.pagesCount, getWidth() / 2f, (getHeight() - extra) / 2f, paint);
        if (extra > 0 && config.onShowExtra != null) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, getHeight() - extra, getWidth(), getHeight(), paint);
            int save = canvas.save();
            canvas.translate(0, getHeight() - extra);
            canvas.clipRect(0, 0, getWidth(), extra);
            config.onShowExtra.showExtraContent(canvas, pdfFile);
            canvas.restoreToCount(save);
        }
    }

    /** What to show and whom to tell; load() starts it. */
    public class Configurator {
        private final File file;
        private int defaultPage;
        private int extraLength;
        private int spacing;
        private OnPageChangeListener onPageChange;
        private OnLoadCompleteListener onLoad;
        private OnPageScrollListener onPageScroll;
        private OnPageErrorListener onPageError;
        private OnShowExtraListener onShowExtra;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        /**
         * The handle is ignored; in the library it attaches a draggable page-position handle to
         * the view.
         */
        public Configurator scrollHandle(ScrollHandle handle) {
            return this;
        }

        /**
         * The flag is ignored; in the library, true makes it render the PDF's annotations.
         */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            onPageScroll = listener;
            return this;
        }

        public Configurator onShowExtraContent(OnShowExtraListener listener) {
            onShowExtra = listener;
            return this;
        }

        public Configurator extraLength(int length) {
            extraLength = length;
            return this;
        }

        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageError = listener;
            return this;
        }

        public void load() {
            loadDocument(this);
        }
    }
}
