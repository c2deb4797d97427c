/*
 * Checks PCMAudioPlayer under Robolectric by collecting into one buffer every chunk that
 * ShadowAudioTrack reports as written while the listener is registered. Each test compares that
 * buffer with the bytes given to play, or with a file streamed by startPlay. The play state is
 * read from the player's private audioTrack field by reflection. After each test the listener is
 * removed and the player released, so no test sees another's audio.
 */
package com.calvivex.agoralib;

import android.media.AudioTrack;

import com.calvivex.PluginTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class PCMAudioPlayerTest extends PluginTest {
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Appends each written chunk in arrival order, so the buffer holds all writes joined end to
     * end.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.write(data, 0, data.length);
    private final PCMAudioPlayer player = new PCMAudioPlayer();

    @After
    public void release() {
        ShadowAudioTrack.removeAudioDataListener(listener);
        player.release();
    }

    private int playState() {
        return ReflectionHelpers.<AudioTrack>getField(player, "audioTrack").getPlayState();
    }

    @Test
    public void playsBytesAndStreamsAFileThrough() throws Exception {
        ShadowAudioTrack.addAudioDataListener(listener);
        player.play(new byte[]{1, 2, 3, 4});
        assertArrayEquals(new byte[]{1, 2, 3, 4}, played.toByteArray());
        // Drops the four bytes from play, so the file comparison sees only the streamed data.
        played.reset();
        byte[] pcm = new byte[20000];
        // The cast wraps, so byte i holds i mod 256 and a lost or reordered chunk changes the
        // comparison.
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) i;
        }
        File file = File.createTempFile("voice", ".pcm");
        Files.write(file.toPath(), pcm);
        player.startPlay(file.getPath());
        // Polls up to 500 times at 10 ms, about 5 s, until the track reports stopped, which the
        // test takes as the end of the file.
        for (int i = 0; i < 500 && playState() != AudioTrack.PLAYSTATE_STOPPED; i++) {
            Thread.sleep(10);
        }
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, playState());
        assertArrayEquals(pcm, played.toByteArray());
    }

    @Test
    public void stopPlayWithoutAStreamStopsTheTrack() {
        // No listener is added here; the test only needs a track that has played, so stopPlay has
        // one to stop while no file is streaming.
        player.play(new byte[]{1, 2});
        player.stopPlay();
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, playState());
    }

    @Test
    public void theSharedPlayerPlaysAgainAfterARelease() {
        // Releasing first starts the test from a released shared player, so it checks that
        // getInstance's player can play again after release.
        PCMAudioPlayer.getInstance().release();
        ShadowAudioTrack.addAudioDataListener(listener);
        PCMAudioPlayer.getInstance().play(new byte[]{5, 6});
        PCMAudioPlayer.getInstance().release();
        assertArrayEquals(new byte[]{5, 6}, played.toByteArray());
    }
}
