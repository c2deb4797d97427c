/*
 * Reads the call file line by line, skipping lines with fewer than two words and those starting
 * with #, and echoes each kept line with "> ". A kept line goes to replyFromWeChat or to call.
 * call finds the class in one of three packages, picks a method by name and word count, converts
 * the words, invokes it, and settles loopers and the AsyncTask executor before printing any return
 * value. After every line the activities started meanwhile are printed and drained. Objects live
 * in a map for the whole run, so later lines act on what earlier lines created.
 */
package com.calvivex.example;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.calvivex.agoralib.PhdBaseActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Unity's part: Android launches the game's activity, then each line of the file named by
 * -Dcalls is one call of the game's C# code, `<Class> <method> <arg>...`, made by reflection as
 * AndroidJavaObject makes it. WeChat is a stand-in app installed on the device; a line
 * `WeChat <auth|share|launch|pay> <errCode> [state code | extMsg]` is a reply that it sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    /**
     * Searched in this order; the first package that holds a class of the given name wins.
     */
    private static final String[] PACKAGES = {"com.calvivex.agoralib.", "com.calvivex.abottletree.",
            "com.calvivex.offlineSkegn."};

    /**
     * One object per class for the whole script, so state set by one line is seen by the next.
     */
    private final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();
    private Activity activity;
    /** The call file's folder: a byte[] argument names a file there. */
    private Path folder;

    @Test
    public void run() throws Exception {
        // setup takes the activity through create, start and resume, so whatever it does in
        // onCreate has happened before the first line runs.
        activity = Robolectric.buildActivity(PhdBaseActivity.class).setup().get();
        installWeChat(activity);
        Path calls = Paths.get(System.getProperty("calls")).toAbsolutePath();
        folder = calls.getParent();
        for (String line : Files.readAllLines(calls)) {
            // A blank line splits into one empty word, so the length check below skips it.
            String[] words = line.trim().split("\\s+");
            if (words.length < 2 || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words[0].equals("WeChat")) {
                replyFromWeChat(words);
            } else {
                call(words);
            }
            printStartedActivities();
        }
    }

    private void call(String[] words) throws Exception {
        Class<?> cls = findClass(words[0]);
        Method method = null;
        // If several public methods match by name and word count, the last one getMethods returns
        // wins, and that order is unspecified, so same-count overloads are not told apart.
        for (Method m : cls.getMethods()) {
            // For example a method taking (Context, String, int) takes two words, so "X m a 3"
            // matches it.
            if (m.getName().equals(words[1]) && wordsTaken(m.getParameterTypes()) == words.length - 2) {
                method = m;
            }
        }
        if (method == null) {
            throw new NoSuchMethodException(words[0] + "." + words[1] + " with " + (words.length - 2) + " arguments");
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        // i walks the parameters and w the words. A Context parameter takes no word, so for
        // (Context, int) the line "X m 5" gives args {activity, 5}.
        for (int i = 0, w = 2; i < types.length; i++) {
            args[i] = Context.class.isAssignableFrom(types[i]) ? activity : convert(types[i], words[w++]);
        }
        // Static methods get no receiver; any other method runs on the object instance supplies.
        Object target = Modifier.isStatic(method.getModifiers()) ? null : instance(cls);
        Object result = method.invoke(target, args);
        // Settling before the result is printed lets work posted to loopers or AsyncTask finish,
        // so its output comes before the "= " line.
        settle();
        if (method.getReturnType() != void.class) {
            // Strings, numbers, booleans and null print as they are; any other result prints as
            // fastjson JSON.
            boolean plain = result == null || result instanceof String || result instanceof Number || result instanceof Boolean;
            System.out.println("= " + (plain ? result : JSON.toJSONString(result)));
        }
    }

    /** A Context parameter takes the running activity, every other one a word of the line. */
    private static int wordsTaken(Class<?>[] types) {
        int n = 0;
        for (Class<?> type : types) {
            n += Context.class.isAssignableFrom(type) ? 0 : 1;
        }
        return n;
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                // Class.forName also initializes the class, so its static initializers run on the
                // first line that names it.
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    private Object instance(Class<?> cls) throws Exception {
        // A class the running activity is an instance of, such as its own class or a superclass,
        // maps to that activity and never to a new object.
        if (cls.isInstance(activity)) {
            return activity;
        }
        Object instance = instances.get(cls);
        if (instance == null) {
            try {
                // A public getInstance with no parameters is invoked without a receiver; without
                // one, the public no-argument constructor is used, and if that is missing too the
                // exception propagates.
                instance = cls.getMethod("getInstance").invoke(null);
            } catch (NoSuchMethodException e) {
                instance = cls.getConstructor().newInstance();
            }
            instances.put(cls, instance);
        }
        return instance;
    }

    private Object convert(Class<?> type, String word) throws Exception {
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == double.class) return Double.parseDouble(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        // A byte[] argument is a file name resolved against the call file's folder, so "voice.pcm"
        // reads that file beside the script.
        if (type == byte[].class) return Files.readAllBytes(folder.resolve(word));
        // Every other type gets the word itself, so the parameter must accept a String or invoke
        // throws IllegalArgumentException.
        return word;
    }

    /** Lets the main looper, the worker thread and background tasks finish what the call started. */
    public static void settle() throws InterruptedException {
        // Three rounds, because idling a looper or the executor can post new work to the other.
        // Each round idles every live looper, then waits for a no-op queued behind all earlier
        // SERIAL_EXECUTOR tasks; the executor runs tasks in order, so the no-op running means they
        // are done.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            final CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            // The result of the wait is ignored, so a task still running after 30 s lets the loop
            // go on without it.
            done.await(30, TimeUnit.SECONDS);
        }
    }

    private void printStartedActivities() {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so this loop drains the queue and
        // the next line prints only new starts.
        while ((intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("startActivity " + intent.getComponent() + " " + intent.getExtras());
        }
    }

    /** Installs WeChat's stand-in: package com.tencent.mm with the signature the SDK checks for. */
    public static void installWeChat(Context context) throws ClassNotFoundException {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        // The signature is read by reflection from the SDK's own WX_APP_SIGNATURE constant, so it
        // matches what the SDK on the classpath expects.
        String signature = ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE");
        wechat.signatures = new Signature[]{new Signature(signature)};
        shadowOf(context.getPackageManager()).installPackage(wechat);
        // Adds a launcher activity with a MAIN/LAUNCHER filter, so the package also resolves as an
        // app that can be launched.
        ComponentName launcher = new ComponentName(wechat.packageName, "com.tencent.mm.ui.LauncherUI");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // Registers the provider under this authority, so requests the SDK sends to it reach
        // WeChatProvider and are printed.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** WeChat's content provider, which takes some requests as queries: it prints them. */
    public static class WeChatProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            System.out.println("WeChat query " + uri + " " + Arrays.toString(selectionArgs));
            // No cursor is returned, so a caller reading rows gets null.
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A reply line: `WeChat <auth|share|launch|pay> <errCode> [state code | extMsg]`. */
    private void replyFromWeChat(String[] words) throws Exception {
        BaseResp resp;
        String entry = ".wxapi.WXEntryActivity";
        if (words[1].equals("auth")) {
            SendAuth.Resp auth = new SendAuth.Resp();
            // Missing words leave these fields null: "WeChat auth 0 s1 c1" gives state s1 and code
            // c1, while "WeChat auth 0" gives both null.
            auth.state = words.length > 3 ? words[3] : null;
            auth.code = words.length > 4 ? words[4] : null;
            resp = auth;
        } else if (words[1].equals("launch")) {
            WXLaunchMiniProgram.Resp launch = new WXLaunchMiniProgram.Resp();
            launch.extMsg = words.length > 3 ? words[3] : null;
            resp = launch;
        } else if (words[1].equals("pay")) {
            resp = new PayResp();
            entry = ".wxapi.WXPayEntryActivity";
        } else {
            resp = new SendMessageToWX.Resp();
        }
        // A line with no errCode word throws ArrayIndexOutOfBoundsException here.
        resp.errCode = Integer.parseInt(words[2]);
        reply(activity, resp, entry);
    }

    /** WeChat's reply, sent as WeChat sends it, to the entry activity (e.g. ".wxapi.WXEntryActivity"). */
    public static Activity reply(Context context, BaseResp resp, String entry) throws Exception {
        // The response is flattened into a Bundle and sent through the SDK's own
        // MMessageActV2.send, so the intent has the shape the entry activity receives from WeChat.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = context.getPackageName() + entry;
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(context, args);
        // Robolectric records started activities but does not launch them, so the intent that send
        // queued is taken back here and its activity is built below.
        Intent intent = shadowOf((Application) context.getApplicationContext()).getNextStartedActivity();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        System.out.println("WeChat replies to " + intent.getComponent());
        // The class named in the component must be on the test classpath and be an Activity, or
        // forName or asSubclass throws.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the entry activity through its lifecycle with the reply intent, and settle
        // lets what it posted finish before the next line.
        Activity reply = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return reply;
    }
}
