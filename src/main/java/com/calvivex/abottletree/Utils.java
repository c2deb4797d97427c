package com.calvivex.abottletree;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Messages to Unity's ShareManager, and the network and file reads behind login and share.
 */
public class Utils {

    private static final String MANAGER = "ShareManager";

    private static TLog log = TLog.getLogger(Utils.class);

    public static void sendMessage(String method, String msg) {
        UnityPlayer.UnitySendMessage(MANAGER, method, msg);
    }

    /**
     * POSTs json as the request body and returns the reply's body, or null when the request
     * fails or the server answers with an error status.
     */
    public static String post(String url, String json) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            byte[] body = readAll(conn.getInputStream());
            conn.disconnect();
            return new String(body, "UTF-8");
        } catch (IOException e) {
            log.e("post " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * The bytes at url, or null when they can't be read.
     */
    public static byte[] getHtmlByteArray(String url) {
        try {
            return readAll(new URL(url).openStream());
        } catch (IOException e) {
            log.e("getHtmlByteArray " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * The image's bytes, from an http(s) URL or a local file path; null when they can't be read.
     */
    public static byte[] getShareImg(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return getHtmlByteArray(path);
        }
        try {
            return readAll(new FileInputStream(new File(path)));
        } catch (IOException e) {
            log.e("getShareImg " + path + " failed: " + e);
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
