// Stand-in for the offline speech engine's native bridge, which is not served here. It keeps the
// sessions and counts the audio fed to them, and on stop reports what it got; it scores nothing.
package com.stkouyu;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SkEgn {
    public interface skegn_callback {
        int run(byte[] id, int type, byte[] result, int size);
    }

    private static class Session {
        String id;
        JSONObject cfg;
        skegn_callback callback;
        long bytes;
    }

    private static final Map<Long, Session> engines = new HashMap<Long, Session>();
    private static long handles;

    public static synchronized long skegn_new(String cfg, Context context) {
        try {
            new JSONObject(cfg);
        } catch (JSONException e) {
            return 0;
        }
        engines.put(++handles, null);
        return handles;
    }

    public static synchronized int skegn_start(long engine, String cfg, byte[] id, skegn_callback callback, Context context) {
        if (!engines.containsKey(engine)) {
            return -1;
        }
        Session session = new Session();
        try {
            session.cfg = new JSONObject(cfg);
        } catch (JSONException e) {
            return -1;
        }
        session.id = Long.toHexString(System.nanoTime());
        session.callback = callback;
        byte[] idBytes = session.id.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(idBytes, 0, id, 0, Math.min(idBytes.length, id.length));
        engines.put(engine, session);
        return 0;
    }

    public static synchronized int skegn_feed(long engine, byte[] data, int size) {
        Session session = engines.get(engine);
        if (session == null) {
            return -1;
        }
        session.bytes += size;
        return 0;
    }

    public static int skegn_stop(long engine) {
        Session session;
        synchronized (SkEgn.class) {
            session = engines.get(engine);
            if (session == null) {
                return -1;
            }
            engines.put(engine, null);
        }
        try {
            JSONObject result = new JSONObject();
            result.put("tokenId", session.id);
            result.put("request", session.cfg.opt("request"));
            result.put("bytes", session.bytes);
            byte[] text = result.toString().getBytes(StandardCharsets.UTF_8);
            if (session.callback != null) {
                session.callback.run(session.id.getBytes(StandardCharsets.US_ASCII), 1, text, text.length);
            }
        } catch (JSONException e) {
            return -1;
        }
        return 0;
    }

    public static synchronized int skegn_cancel(long engine) {
        if (!engines.containsKey(engine)) {
            return -1;
        }
        engines.put(engine, null);
        return 0;
    }

    public static synchronized int skegn_delete(long engine) {
        if (!engines.containsKey(engine)) {
            return -1;
        }
        engines.remove(engine);
        return 0;
    }
}
