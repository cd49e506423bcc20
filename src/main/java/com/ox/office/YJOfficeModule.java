/*
 * Script-callable module that opens a document in a native view placed over the current window.
 * open first asks for permissions, then reads url, size, position and pinning from the call
 * arguments and picks a viewer by how the url ends. PDFs and office files get a spinner while a
 * download task feeds them into the view; office files can skip the download when isDown is false,
 * and any other url opens in a web view. show, hide and onClean then act on whichever of the three
 * viewer fields are set.
 */
package com.ox.office;

import android.view.View;
import android.widget.FrameLayout;

import com.ox.office.download.DownLoadTask;
import com.ox.office.download.PDFDownLoadTask;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.wxiwei.office.officereader.YJOffceView;

public class YJOfficeModule extends UZModule {
    /**
     * Shared helper that derives width, height and offsets from the call arguments.
     */
    private YJParamsUtil mJsParamsUtil = YJParamsUtil.getInstance();
    private YJOffceView officePreview;
    private PdfPreview pdfView;
    private YJWebView webView;

    public YJOfficeModule(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_open(final UZModuleContext context) {
        new PermissionRequest(activity(), new PermissionRequest.PermissionCallback() {
            @Override
            public void onSuccessful() {
                //get url
                String path = context.optString("url", "");
                boolean isDown = context.optBoolean("isDown", true);
                int w = mJsParamsUtil.w(context, context());
                int h = mJsParamsUtil.h(context, context());
                int x = mJsParamsUtil.x(context);
                int y = mJsParamsUtil.y(context);
                boolean fixed = context.optBoolean("fixed", true);
                String fixedOn = context.optString("fixedOn", "");
                // x and y are applied as left and top margins inside the parent frame, so the view
                // is positioned relative to that frame's origin.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
                params.leftMargin = x;
                params.topMargin = y;
                // endsWith is case-sensitive and checks no dot: "a.pdf" goes to the PDF viewer,
                // but "A.PDF" falls through to the web view.
                if (path.endsWith("pdf")) {
                    pdfView = new PdfPreview(context());
                    insertViewToCurWindow(pdfView, params, fixedOn, fixed);
                    pdfView.showConcatProgressDialog();
                    new PDFDownLoadTask(activity(), path, pdfView).execute();
                } else if (path.endsWith("doc") || path.endsWith("docx") || path.endsWith("txt") ||
                        path.endsWith("dot") || path.endsWith("dotx") || path.endsWith("dotm") || path.endsWith("xls") ||
                        path.endsWith("xlsx") || path.endsWith("xlt") || path.endsWith("xltx") || path.endsWith("xltm") ||
                        path.endsWith("xlsm") ||
                        path.endsWith("ppt") || path.endsWith("pptx") || path.endsWith("pot") || path.endsWith("pptm") ||
                        path.endsWith("potx") || path.endsWith("potm")
                        ) {
                    officePreview = new YJOffceView(context());
                    insertViewToCurWindow(officePreview, params, fixedOn, fixed);
                    // isDown defaults to true; when false the path is handed straight to the
                    // viewer, so it must already be readable locally.
                    if (isDown) {
                        officePreview.showConcatProgressDialog();
                        new DownLoadTask(activity(), path, officePreview).execute();
                    } else {
                        officePreview.show(activity(), path);
                    }
                } else {//web
                    // Each open creates a new view and overwrites its field, so earlier views stay
                    // on screen while show, hide and onClean reach only the latest of each kind.
                    webView = new YJWebView(context());
                    insertViewToCurWindow(webView, params, fixedOn, fixed);
                    webView.openWeb(path);
                }
            }

            @Override
            public void onFailure() {
            }
        }).request();
    }

    public void jsmethod_show(UZModuleContext context) {
        // Every non-null viewer is toggled, including views of other kinds left from earlier
        // opens.
        if (officePreview != null) {
            officePreview.setVisibility(View.VISIBLE);
        }
        if (pdfView != null) {
            pdfView.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    public void jsmethod_hide(UZModuleContext context) {
        if (officePreview != null) {
            officePreview.setVisibility(View.GONE);
        }
        if (pdfView != null) {
            pdfView.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClean() {
        // Fields are not cleared after release, so later show or hide calls still reach these
        // views.
        if (officePreview != null) {
            officePreview.dispose();
        }
        if (pdfView != null) {
            pdfView.release();
        }
        if (webView != null) {
            webView.release();
        }

    }


}
