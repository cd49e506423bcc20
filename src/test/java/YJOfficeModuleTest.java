import android.Manifest;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ox.office.PdfPreview;
import com.ox.office.YJOfficeModule;
import com.ox.office.YJWebView;
import com.ox.office.download.FileUtils;
import com.ox.sdk.Office.R;
import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;
import com.wxiwei.office.officereader.YJOffceView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YJOfficeModuleTest {
    /**
     * Relative paths, resolved against the working directory; the PDF is both opened locally and
     * sent as the body of every served .pdf.
     */
    private static final String PDF = "example/office/report.pdf";
    private static final String TXT = "example/office/notes.txt";
    /**
     * Recreated for each test in setUp, so no view, dialog or cache state set up here carries
     * over.
     */
    private ModuleHost host;
    /**
     * Set only by serve(), so it stays null in tests that never download.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        host = new ModuleHost().start();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    private void open(String params) throws Exception {
        host.call("YJOfficeModule", "open", params);
    }

    /** The views the module placed over the web view. */
    private List<View> opened() {
        // Child 0 is taken to be the web view itself, so counting from 1 gives only the module's
        // views, in the order open added them; tests index into that order.
        ViewGroup content = (ViewGroup) host.webView.getParent();
        List<View> views = new ArrayList<>();
        for (int i = 1; i < content.getChildCount(); i++) views.add(content.getChildAt(i));
        return views;
    }

    private <T extends View> T only(Class<T> kind) {
        // Checks that exactly one view was added before casting, so a stray extra view fails here
        // and not as a wrong cast later.
        assertEquals(1, opened().size());
        return kind.cast(opened().get(0));
    }

    private static int pages(PdfPreview preview) {
        // The pdfView's first child holds one ImageView per rendered page; each must carry a
        // drawable, so a blank page fails the test even when the count is right.
        ViewGroup pages = (ViewGroup) ((ViewGroup) preview.findViewById(R.id.pdfView)).getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            assertNotNull(((ImageView) pages.getChildAt(i)).getDrawable());
        }
        return pages.getChildCount();
    }

    /**
     * Depth-first walk that appends each TextView's text plus a newline, e.g. a group holding
     * TextViews "a" and "b" gives "a\nb\n".
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private String serve() throws IOException {
        // Port 0 lets the system pick a free port; the returned base URL reads the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            // The name may contain a folder, e.g. "missing/report.pdf", which still starts with
            // "missing" and gets a 404.
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            // Any .pdf name gets the real PDF's bytes and any other name gets the 10 bytes "docx
            // bytes", which is why the docx header reads "(10 B)". The file is read before the 404
            // check, so it must exist even for missing names.
            byte[] body = name.endsWith(".pdf") ? Files.readAllBytes(Paths.get(PDF)) : "docx bytes".getBytes();
            if (name.startsWith("missing")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Length 0 makes HttpServer send a chunked body with no declared size, so a truncated
            // broken response can only be noticed when the connection ends.
            exchange.sendResponseHeaders(200, name.startsWith("broken") ? 0 : body.length);
            OutputStream out = exchange.getResponseBody();
            if (name.startsWith("broken")) {
                out.write(body, 0, 100);
                out.flush();
                // The exception leaves the handler with the chunked body unfinished, so the client
                // sees the response end after 100 bytes.
                throw new IOException("connection dropped");
            }
            out.write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
    }

    private File cached(String name) {
        return new File(FileUtils.getCachePath(host.activity), name);
    }

    @Test
    public void localPdfOpensAtRectWithHudThenPages() throws Exception {
        // Rect values are in dp; at density 2, for example, x 10 becomes a 20 px left margin via
        // dipToPix ((int)(10*2+0.5)).
        open("{\"url\":\"" + PDF + "\",\"rect\":{\"x\":10,\"y\":20,\"w\":200,\"h\":300}}");
        PdfPreview preview = only(PdfPreview.class);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) preview.getLayoutParams();
        assertEquals(Arrays.asList(UZUtility.dipToPix(10), UZUtility.dipToPix(20), UZUtility.dipToPix(200), UZUtility.dipToPix(300)),
                Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        // The latest dialog is taken to be the HUD: it must have been created during the open and
        // dismissed once the pages were ready.
        Dialog hud = ShadowDialog.getLatestDialog();
        assertNotNull("the HUD was shown", hud);
        assertFalse("and hidden again", hud.isShowing());
        assertEquals(2, pages(preview));
        assertTrue(host.lines.isEmpty());
    }

    @Test
    public void httpPdfAndDocxAreDownloadedIntoTheCacheThenShown() throws Exception {
        String base = serve();
        open("{\"url\":\"" + base + "report.pdf\"}");
        assertArrayEquals(Files.readAllBytes(Paths.get(PDF)), Files.readAllBytes(cached("report.pdf").toPath()));
        assertEquals(2, pages((PdfPreview) opened().get(0)));

        open("{\"url\":\"" + base + "brief.docx\"}");
        assertEquals("docx bytes", new String(Files.readAllBytes(cached("brief.docx").toPath())));
        // Passing the shown text as the message puts it in the failure report.
        assertTrue(text(opened().get(1)), text(opened().get(1)).startsWith("brief.docx (10 B)"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedDownloadLeavesNoFileAndNoPage() throws Exception {
        String base = serve();
        // The first request gets 100 bytes of a truncated PDF and the second a 404; neither may
        // leave a partial file in the cache.
        open("{\"url\":\"" + base + "broken.pdf\"}");
        open("{\"url\":\"" + base + "missing.docx\"}");
        assertFalse(cached("broken.pdf").exists());
        assertFalse(cached("missing.docx").exists());
        assertEquals(0, pages((PdfPreview) opened().get(0)));
        assertTrue(text(opened().get(1)).contains("not found"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedDownloadDoesNotShowTheCachedCopyOfAnEarlierOne() throws Exception {
        String base = serve();
        open("{\"url\":\"" + base + "report.pdf\"}");
        open("{\"url\":\"" + base + "brief.docx\"}");
        // These paths end in the same names as the two downloads above, whose copies are still
        // cached; the 404s must still yield an empty preview and a not-found text.
        open("{\"url\":\"" + base + "missing/report.pdf\"}");
        open("{\"url\":\"" + base + "missing/brief.docx\"}");
        assertEquals(0, pages((PdfPreview) opened().get(2)));
        assertTrue(text(opened().get(3)), text(opened().get(3)).contains("not found"));
    }

    @Test
    public void widgetFileIsCopiedFromAssetsAndShown() throws Exception {
        open("{\"url\":\"widget://office/guide.txt\"}");
        assertEquals("Guide bundled with the widget.\n", new String(Files.readAllBytes(cached("guide.txt").toPath())));
        // Two newlines at the end: the file's own trailing newline plus the one text() adds after
        // each TextView.
        assertTrue(text(only(YJOffceView.class)).endsWith("Guide bundled with the widget.\n\n"));
    }

    @Test
    public void officeFileWithIsDownFalseShowsAtOnceWithoutHud() throws Exception {
        // With isDown false the file is shown directly, so no dialog is ever created and
        // getLatestDialog stays null.
        open("{\"url\":\"" + TXT + "\",\"isDown\":false}");
        String shown = text(only(YJOffceView.class));
        // The header is the name and the byte length, e.g. "notes.txt (N B)" where N is the file's
        // size on disk.
        assertTrue(shown, shown.startsWith("notes.txt (" + new File(TXT).length() + " B)\nMeeting notes"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void otherUrlOpensWebViewFillingTheRestOfTheScreen() throws Exception {
        String url = "http://127.0.0.1/report.pdf?page=2";
        // The rect has no w or h, so the view must fill the screen from its offset: on a 1080 px
        // wide screen at density 1, x 20 leaves 1060 px.
        open("{\"url\":\"" + url + "\",\"rect\":{\"x\":20,\"y\":30}}");
        YJWebView web = only(YJWebView.class);
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.main_webview)).getLastLoadedUrl());
        DisplayMetrics screen = host.activity.getResources().getDisplayMetrics();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(screen.widthPixels - UZUtility.dipToPix(20), lp.width);
        assertEquals(screen.heightPixels - UZUtility.dipToPix(30), lp.height);
    }

    @Test
    public void pageStartedTwiceLeavesNoSpinnerOnceFinished() throws Exception {
        open("{\"url\":\"http://127.0.0.1/help.html\"}");
        WebView web = (WebView) only(YJWebView.class).findViewById(R.id.main_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Two starts but one finish: a spinner shown once per start and hidden once per finish
        // would stay up, which the loop below catches.
        client.onPageStarted(web, "http://127.0.0.1/help.html", null);
        client.onPageStarted(web, "http://127.0.0.1/help/", null);
        client.onPageFinished(web, "http://127.0.0.1/help/");
        host.settle();
        for (Dialog hud : ShadowDialog.getShownDialogs()) assertFalse(hud.isShowing());
    }

    @Test
    public void hideAndShowToggleEveryOpenedViewAndCleanReleasesThem() throws Exception {
        open("{\"url\":\"" + PDF + "\"}");
        open("{\"url\":\"" + TXT + "\",\"isDown\":false}");
        open("{\"url\":\"https://127.0.0.1/help.html\"}");
        host.call("YJOfficeModule", "hide", "{}");
        for (View view : opened()) assertEquals(View.GONE, view.getVisibility());
        host.call("YJOfficeModule", "show", "{}");
        for (View view : opened()) assertEquals(View.VISIBLE, view.getVisibility());

        // Cleaning empties the three views: the preview has no pages, the office view's two
        // TextViews are both empty (giving "\n\n"), and the web view is destroyed.
        host.clean();
        assertEquals(0, pages((PdfPreview) opened().get(0)));
        assertEquals("\n\n", text(opened().get(1)));
        assertTrue(shadowOf((WebView) opened().get(2).findViewById(R.id.main_webview)).wasDestroyCalled());
    }

    @Test
    public void refusedStoragePermissionsOpenNothing() throws Exception {
        // Denied on the application, so the module's permission check fails and it has to request
        // the permission.
        shadowOf(host.activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Called as the engine does, without the host's routing of started activities: the
        // system's permission request has no component to start here.
        YJOfficeModule module = (YJOfficeModule) host.module("YJOfficeModule");
        List<String> replies = new ArrayList<>();
        for (String url : new String[]{PDF, "https://127.0.0.1/help.html"}) {
            module.jsmethod_open(new UZModuleContext(new JSONObject().put("url", url), module.getWidgetInfo(),
                    (success, ret, err, keep) -> replies.add(String.valueOf(ret))));
            host.settle();
        }
        assertTrue(opened().isEmpty());
        // Neither URL may reach the script with a success or error reply while the permission is
        // refused.
        assertTrue(replies.isEmpty());
        // The permission request is recorded on the activity and must ask for exactly the one
        // storage permission.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(host.activity).getLastRequestedPermission().requestedPermissions));
    }
}
