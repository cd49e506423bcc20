/*
 * Frame view that inflates a layout holding a PdfView and loads a local PDF file into it. All
 * three constructors do the same inflation, so pdfView is set however the view is created. The
 * spinner HUD is created and dismissed inside post() runnables so callers on other threads can
 * toggle it, and the shared hud field links the two steps; release frees the PdfView.
 */
package com.ox.office;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ox.office.pdf.PdfView;
import com.ox.sdk.Office.R;
import com.wxiwei.office.progress.KProgressHUD;

import java.io.File;

public class PdfPreview extends FrameLayout {
    private KProgressHUD hud;
    private PdfView pdfView;

    public PdfPreview(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.pdf_office_preview, this, true);
        pdfView = (PdfView) findViewById(R.id.pdfView);
    }

    public PdfPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.pdf_office_preview, this, true);
        pdfView = (PdfView) findViewById(R.id.pdfView);
    }

    public PdfPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.pdf_office_preview, this, true);
        pdfView = (PdfView) findViewById(R.id.pdfView);
    }

    public void show(String filePath) {
        // A path that names no existing file is ignored without any error, so the view stays
        // empty.
        File file = new File(filePath);
        if (file.exists()) pdfView.loadPdf(filePath);
    }

    /**
     * show loading
     */
    public void showConcatProgressDialog() {
        post(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new HUD and overwrites the field, so after two shows only the
                // latest one is reachable by hide.
                hud = KProgressHUD.create(getContext())
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                hud.show();
            }
        });

    }

    /**
     * Hide loading
     */
    public void hideConcatProgressDialog() {
        post(new Runnable() {
            @Override
            public void run() {
                // The null check lets hide run with no prior show, or twice, without effect;
                // clearing the field marks the HUD as gone.
                if (hud != null) {
                    hud.dismiss();
                    hud = null;
                }
            }
        });
    }

    public void release() {
        if (pdfView != null) {
            pdfView.release();
        }
    }
}
