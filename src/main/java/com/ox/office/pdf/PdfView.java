/*
 * Renders each page of a pdf file with pdfbox into a bitmap and stacks the bitmaps as image views
 * in a vertical LinearLayout inside the scroll view. loadPdf first clears the pages and closes any
 * previous document. release() is also the failure path, so a read error leaves the view empty.
 * The open PDDocument is the only state held besides the page views.
 */
package com.ox.office.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

/**
 * Shows a pdf document's pages one under another, one image per page, in a vertical scroll.
 * Pages are rendered to the view's width; the document stays open until release().
 */
public class PdfView extends ScrollView {
    private static final String TAG = "PdfView";

    /**
     * The scroll view's single child, since a ScrollView takes only one.
     */
    private final LinearLayout mPages;
    private PDDocument mDocument;

    public PdfView(Context context) {
        this(context, null);
    }

    public PdfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        mPages = new LinearLayout(context);
        mPages.setOrientation(LinearLayout.VERTICAL);
        addView(mPages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Renders every page of the file at that path; a file pdfbox can't read shows no page. */
    public void loadPdf(String path) {
        // Without this, a second load would stack its pages under the old ones and leave the old
        // document open.
        release();
        // pdfbox needs its resource loader set up with the application context before it loads a
        // document.
        if (!PDFBoxResourceLoader.isReady()) {
            PDFBoxResourceLoader.init(getContext().getApplicationContext());
        }
        try {
            mDocument = PDDocument.load(new File(path));
            PDFRenderer renderer = new PDFRenderer(mDocument);
            // Before layout the view's width is 0, so the screen width is used instead.
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int gap = (int) (8 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < mDocument.getNumberOfPages(); i++) {
                // The scale is the target pixel width divided by the page width in points. For
                // example, 1080 / 612 ≈ 1.76, which renders the page 1080 px wide.
                Bitmap bitmap = renderer.renderImage(i, width / pageWidth(mDocument.getPage(i)));
                ImageView image = new ImageView(getContext());
                image.setAdjustViewBounds(true);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageBitmap(bitmap);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Puts an 8 dp gap below every page.
                lp.bottomMargin = gap;
                mPages.addView(image, lp);
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot show " + path, e);
            // Pages added before the failure are removed as well, and the document is closed.
            release();
        }
    }

    /** Closes the document and drops its pages. */
    public void release() {
        mPages.removeAllViews();
        if (mDocument != null) {
            try {
                mDocument.close();
            } catch (IOException ignored) {
            }
            mDocument = null;
        }
    }

    private static float pageWidth(PDPage page) {
        PDRectangle box = page.getCropBox();
        // A page rotated 90 or 270 degrees shows its crop box height across. A 612×792 box at
        // rotation 90 is 792 wide.
        return page.getRotation() % 180 == 0 ? box.getWidth() : box.getHeight();
    }
}
