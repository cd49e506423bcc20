/*
 * Drives module classes under Robolectric the way the app engine would. run() builds a host
 * activity holding a UZWebView, replays each line of the calls file through call(), can render the
 * window to a PNG, and finally runs clean(). call() resolves a class name against a fixed package
 * list and caches one module per name. It then invokes the module's jsmethod_ by reflection with a
 * context whose callback records the reply, and advances time with settle(). When the method
 * started an activity for a result, that activity is built and its result is passed back through
 * onActivityResult. start() must run first, because module() and call() use the activity and web
 * view it sets.
 */
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the app engine's part for the modules under Robolectric:
 * {@code mvn -q test -Dtest=ModuleHost -Dcalls=<file> [-Dshot=<png>]}. Each line of the calls file is
 * {@code <ModuleClass> <jsmethod name> <params JSON>}; every callback is printed on one line.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModuleHost {

    /**
     * find() tries these packages in order for a bare class name, so when two packages hold the
     * same simple name, the earlier package wins.
     */
    private static final String[] PACKAGES = {"com.dorrobex.imageDrageSort", "com.uzmap.pkg.uzmodules.fourStageLinkage",
            "com.dorrobex.floatbutton.zhaofei", "com.tencent.live.heardermessage", "com.ox.office", "com.dorrobex.qupaimodule"};

    /** Every callback so far, as printed. */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Null until start() runs.
     */
    public Activity activity;
    public UZWebView webView;
    /**
     * Keyed by the name as written in the calls file, so "Foo" and "pkg.Foo" make two instances of
     * one class. Insertion order is kept, so clean() reaches the modules in the order they were
     * created.
     */
    private final Map<String, UZModule> modules = new LinkedHashMap<>();

    @Test
    public void run() throws Exception {
        start();
        // The path comes from the calls system property, which must be set. The whole file is read
        // before the first call runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            // The limit of 3 keeps the JSON whole even when it holds spaces. For example, Foo open
            // {"a": 1} splits into Foo, open and {"a": 1}.
            String[] parts = line.trim().split("\\s+", 3);
            // A blank line trims to one empty part and is skipped, as is any line whose first word
            // starts with '#'.
            if (parts.length < 2 || parts[0].startsWith("#")) continue;
            // With no params given, the method gets an empty JSON object.
            call(parts[0], parts[1], parts.length > 2 ? parts[2] : "{}");
        }
        String shot = System.getProperty("shot");
        if (shot != null) {
            // The decor view must have a nonzero laid-out size by now, since createBitmap rejects
            // a zero width or height.
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // There is no finally block, so onClean is reached only when every call and the screenshot
        // succeeded.
        clean();
    }

    /** The engine's activity with its web view; the permissions the manifest declares are granted. */
    public ModuleHost start() throws Exception {
        // setup() takes the activity through create, start and resume, so its window and decor
        // view exist before the web view is attached.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new UZWebView(activity);
        activity.setContentView(webView);
        // Reads the permissions requested in the app's manifest and grants all of them, so module
        // code that checks a permission finds it granted. requestedPermissions is null when none
        // are declared.
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(activity.getApplication()).grantPermissions(info.requestedPermissions);
        }
        settle();
        return this;
    }

    /**
     * A name containing a dot is taken as fully qualified. Otherwise each package is tried in
     * turn, and the bare name is reported if none of them holds the class.
     */
    private static Class<?> find(String name) throws ClassNotFoundException {
        if (name.contains(".")) return Class.forName(name);
        for (String p : PACKAGES) {
            try {
                return Class.forName(p + "." + name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** The module of that class, made with the web view on first use. */
    public UZModule module(String name) throws Exception {
        UZModule module = modules.get(name);
        if (module == null) {
            // The module class must have a public constructor that takes a UZWebView, or
            // getConstructor throws.
            module = (UZModule) find(name).getConstructor(UZWebView.class).newInstance(webView);
            modules.put(name, module);
        }
        return module;
    }

    /** Calls jsmethod_<method> as the page's script would, then lets the app run. */
    public void call(String name, String method, String params) throws Exception {
        // The text after the last dot, or the whole name when there is no dot (-1 + 1 = 0). For
        // example, a.b.Foo gives Foo.
        String simple = name.substring(name.lastIndexOf('.') + 1);
        Class<?> cls = find(name);
        // Delegate classes are not modules. A fresh instance gets onApplicationCreate with a new
        // AppInfo, and the method word only labels the "done" line.
        if (ApplicationDelegate.class.isAssignableFrom(cls)) {
            ((ApplicationDelegate) cls.getConstructor().newInstance()).onApplicationCreate(activity.getApplication(), new AppInfo());
            lines.add(simple + "." + method + " done");
            System.out.println(simple + "." + method + " done");
            return;
        }
        UZModule module = module(name);
        // params must be JSON object text, or the constructor throws before the method runs.
        UZModuleContext context = new UZModuleContext(new JSONObject(params), module.getWidgetInfo(),
                (success, ret, err, keep) -> {
                    // Prints ret on success, and also on an error that has no err. Otherwise it
                    // prints err, as in Foo.open error {...}. keep is ignored, so each repeated
                    // callback adds its own line.
                    String line = simple + "." + method + (success ? " success " : " error ") + (success || err == null ? ret : err);
                    lines.add(line);
                    System.out.println(line);
                });
        // The method must be public and take exactly one UZModuleContext. Anything it throws
        // arrives wrapped in an InvocationTargetException.
        Method m = module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class);
        m.invoke(module, context);
        settle();
        // Only the next activity started for a result is handled. A plain startActivity is left
        // alone.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // An implicit intent without a component names no class to build, so it is skipped.
        if (started != null && started.intent.getComponent() != null) {
            // The target activity is created from the started intent itself. Whatever result it
            // set during setup and settle is read back through its shadow.
            Activity other = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), started.intent).setup().get();
            settle();
            module.onActivityResult(started.requestCode, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
            settle();
        }
    }

    /** Lets the main looper and background tasks finish, for a few seconds of the app's time at most. */
    public void settle() throws InterruptedException {
        // 50 rounds of 100 ms idle advance the main looper by 5 s. The 10 ms real sleep each
        // round, about 0.5 s in all, gives background threads time to post their work.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Every module gets onClean, as when the page goes away. */
    public void clean() throws Exception {
        for (UZModule module : modules.values()) {
            // onClean is looked up on UZModule and made accessible because it may not be public.
            // An override in the module still runs through normal dispatch.
            Method m = UZModule.class.getDeclaredMethod("onClean");
            m.setAccessible(true);
            m.invoke(module);
        }
        settle();
    }
}
