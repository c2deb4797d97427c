/*
 * Checks that WorkerThread queues calls made from the test thread and runs them one at a time on
 * its own thread. The join's success handler blocks the worker until the test releases it, so
 * every call queued meanwhile waits, and the printed RtcEngine lines show the order in which the
 * calls finally ran. The test then ends the thread and waits for it to die.
 */
package com.calvivex.agoralib;

import com.calvivex.PluginTest;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class WorkerThreadTest extends PluginTest {

    @Test
    public void callsFromOtherThreadsRunInTurnOnTheWorker() throws Exception {
        final Thread[] joinedOn = new Thread[1];
        final CountDownLatch joined = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        worker().eventHandler().addEventHandler(new LiveManager() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                joinedOn[0] = Thread.currentThread();
                joined.countDown();
                try {
                    // Holding the worker here keeps every later queued call waiting, which is what
                    // lets the test see the join printed alone first.
                    release.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        WorkerThread worker = worker();
        worker.joinChannel("room1", 42);
        worker.configEngine(2);
        worker.preview(true, null, 3);
        worker.preview(false, null, 0);
        worker.joinSubChannel("sub", 43);
        worker.leaveSubChannel("sub");
        worker.leaveChannel("room1");
        // Once the handler has fired, the join is the last line printed, because none of the
        // queued calls has run yet.
        joined.await();
        assertTrue(printedNow().endsWith("RtcEngine joinChannel null room1 OpenLive 42\n"));
        release.countDown();
        assertPrinted("RtcEngine setClientRole 2\n"
                + "RtcEngine setupLocalVideo VideoCanvas(null 1 3)\nRtcEngine startPreview\nRtcEngine stopPreview\n"
                + "RtcEngine joinSubChannel null sub OpenLive 43\nRtcEngine leaveSubChannel\nRtcEngine leaveChannel");
        // The handler ran on the worker itself, because RtcEngine.joinChannel calls it directly
        // inside the join.
        assertSame(worker, joinedOn[0]);
        worker.exit();
        // Waits at most 5 s, so a thread that ignores exit fails the aliveness check instead of
        // hanging the test.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }
}
