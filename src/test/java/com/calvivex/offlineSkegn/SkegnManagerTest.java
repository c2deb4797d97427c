/*
 * Runs SkegnManager against the com.stkouyu.SkEgn class on the test classpath, checking the
 * printed UnitySendMessage lines and the static engine handle. The first test expects the fed
 * sizes summed, 320 + 160 = 480, and the request echoed in the result sent to the named game
 * object and method. The second expects no OnResult line after a cancel, a delete, a start with no
 * engine, or a bad config.
 */
package com.calvivex.offlineSkegn;

import com.calvivex.PluginTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class SkegnManagerTest extends PluginTest {
    private final SkegnManager skegn = new SkegnManager();

    @Test
    public void scoresFedAudioToTheNamedGameObject() throws Exception {
        skegn.initCallback(activity);
        skegn.initEngine("{\"appKey\":\"k\"}");
        // A nonzero handle means the config parsed and an engine exists.
        assertNotEquals(0, SkegnManager.engine);
        skegn.startRecord("Scorer", "OnResult", "{\"request\":{\"refText\":\"hello\"}}");
        skegn.feedAudio(new byte[320]);
        skegn.feedAudio(new byte[160]);
        skegn.stopRecord();
        String text = printed();
        assertTrue(text, text.matches("(?s).*UnitySendMessage Scorer OnResult \\{.*\"request\":\\{\"refText\":\"hello\"},\"bytes\":480}\n.*"));
    }

    @Test
    public void cancelledFailedAndDeletedSessionsGiveNoResult() throws Exception {
        skegn.initCallback(activity);
        skegn.initEngine("{\"appKey\":\"k\"}");
        skegn.startRecord("Scorer", "OnResult", "{\"request\":{}}");
        skegn.feedAudio(new byte[16]);
        skegn.cancelEngine();
        skegn.stopRecord();
        skegn.deleteEngine();
        // Deleting puts the static handle back to 0, so the start that follows has no engine to
        // use.
        assertEquals(0, SkegnManager.engine);
        skegn.startRecord("Scorer", "OnResult", "{\"request\":{}}");
        skegn.initEngine("not a config");
        // An unparsable config also leaves the handle at 0.
        assertEquals(0, SkegnManager.engine);
        assertNotPrinted("OnResult");
    }
}
