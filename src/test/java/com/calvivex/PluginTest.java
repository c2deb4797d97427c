package com.calvivex;

import com.calvivex.abottletree.WeixinPlugin;
import com.calvivex.agoralib.LiveApplication;
import com.calvivex.agoralib.PhdBaseActivity;
import com.calvivex.agoralib.WorkerThread;
import com.calvivex.example.UnityHost;

import io.agora.rtc.RtcEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Launches the game's activity as Android does, with WeChat's stand-in on the device, and reads
 * what reaches Unity, the engine and WeChat from the stand-ins' printed lines. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    protected PhdBaseActivity activity;

    @Before
    public void launch() throws Exception {
        stdout = System.out;
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        ReflectionHelpers.setStaticField(WeixinPlugin.class, "instance", null);
        activity = Robolectric.buildActivity(PhdBaseActivity.class).setup().get();
        UnityHost.installWeChat(activity);
    }

    @After
    public void close() {
        worker().exit();
        System.setOut(stdout);
        stdout.print(printed);
    }

    protected WorkerThread worker() {
        return ((LiveApplication) activity.getApplication()).getWorkerThread();
    }

    protected RtcEngine engine() {
        return worker().getRtcEngine();
    }

    /** What was printed once everything started has finished; later reads see only newer lines. */
    protected String printed() throws Exception {
        UnityHost.settle();
        return printedNow();
    }

    /** What was printed so far, without waiting for anything. */
    protected String printedNow() throws Exception {
        String text = printed.toString("UTF-8");
        printed.reset();
        return text;
    }

    protected void assertPrinted(String... lines) throws Exception {
        String text = printed();
        for (String line : lines) {
            assertTrue("missing: " + line + "\n" + text, text.contains(line + "\n"));
        }
    }

    protected void assertNotPrinted(String part) throws Exception {
        String text = printed();
        assertFalse("unexpected: " + part + "\n" + text, text.contains(part));
    }
}
