/*
 * Drives WeixinPlugin through the launched game activity and checks both directions. Requests are
 * read back from the intents started toward the com.tencent.mm package, and replies are delivered
 * to the app's entry activities and checked through the ShareManager lines printed for Unity.
 * Server failures during login are staged with a local HTTPS proxy, and a local HTTP server
 * supplies the share thumbnail.
 */
package com.calvivex.abottletree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvivex.PluginTest;
import com.calvivex.example.UnityHost;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeChatTest extends PluginTest {
    private static final String M = "UnitySendMessage ShareManager ";

    /**
     * proxyAnswering sets JVM-wide properties, so they are cleared after each test; otherwise
     * later tests would send their HTTPS calls to a proxy port that has already closed.
     */
    @After
    public void directConnections() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private Intent sentToWeChat() throws Exception {
        // Settles first, so the request has been started before the shadow queue is read; this
        // also discards everything printed so far. Each call takes the next started activity, so
        // call it once per request.
        printed();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent;
    }

    private Activity reply(BaseResp resp, int errCode, String entry) throws Exception {
        resp.errCode = errCode;
        // entry names the activity that receives resp, given as a suffix such as
        // .wxapi.WXEntryActivity; that activity must finish itself after it handles the reply.
        Activity reply = UnityHost.reply(activity, resp, entry);
        assertTrue(reply.isFinishing());
        return reply;
    }

    private void auth(String state, String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = state;
        resp.code = code;
        reply(resp, BaseResp.ErrCode.ERR_OK, ".wxapi.WXEntryActivity");
    }

    @Test
    public void registersAndTellsWhetherWeChatIsInstalled() {
        WeixinPlugin plugin = WeixinPlugin.getInstance();
        assertTrue(plugin.register());
        assertTrue(plugin.isWXAppInstalled());
        shadowOf(activity.getPackageManager()).deletePackage("com.tencent.mm");
        assertFalse(plugin.isWXAppInstalled());
    }

    @Test
    public void logsInThroughTheGameServer() throws Exception {
        // getUserInfo sends a SendAuth request, and its state is compared later with the state of
        // the reply.
        assertTrue(WeixinPlugin.getInstance().getUserInfo());
        SendAuth.Req req = new SendAuth.Req(sentToWeChat().getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("app.example", req.state);
        auth("app.example", "abc");
        // Each field after code ends with the reply's code, abc. The slashes in the avatar URL
        // arrive escaped as \/ by the JSON encoding.
        assertPrinted(M + "OnAuthorizeResult {\"code\":0,\"openid\":\"openid-abc\",\"nick\":\"nick-abc\","
                + "\"unionid\":\"unionid-abc\",\"url\":\"https:\\/\\/api.example\\/avatar\\/abc.png\"}");
    }

    @Test
    public void failedLoginsReportTheirCause() throws Exception {
        // Every failure reports through the same OnAuthorizeResult message: a state other than the
        // one sent gives 1001, a denied reply passes on its errCode (-4), and an empty code gives
        // 1002, as a non-JSON server answer does.
        auth("other", "abc");
        assertPrinted(M + "OnAuthorizeResult {\"code\":1001,\"result\":\"the state error\"}");
        reply(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED, ".wxapi.WXEntryActivity");
        assertPrinted(M + "OnAuthorizeResult {\"code\":-4}");
        auth("app.example", "");
        assertPrinted(M + "OnAuthorizeResult {\"code\":1002,\"result\":\"error\"}");
        proxyAnswering("<html>busy</html>");
        auth("app.example", "abc");
        assertPrinted(M + "OnAuthorizeResult {\"code\":1002,\"result\":\"error\"}");
        // When the proxy closes without answering, no result reaches Unity at all, unlike the HTML
        // answer above. Each proxyAnswering call replaces the port that the previous call set.
        proxyAnswering(null);
        auth("app.example", "abc");
        assertNotPrinted("OnAuthorizeResult");
    }

    /** Sends HTTPS through a proxy here that answers as api.example with body, or with nothing for null. */
    private void proxyAnswering(final String body) throws Exception {
        final ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        // The server's key pair comes from a PKCS12 store under target/login, which must exist
        // before the test runs, and the client must accept its certificate for the handshake to
        // succeed.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream("target/login/server.p12"), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        final SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        new Thread(() -> {
            try (ServerSocket server = proxy; Socket client = server.accept()) {
                // For a null body the socket is accepted and closed at once, so the client's
                // CONNECT gets no answer.
                if (body != null) {
                    readHead(client.getInputStream());
                    // A 200 answer to the CONNECT opens the tunnel, and the client then starts TLS
                    // on the same socket.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    // Wraps the accepted socket in server mode; autoClose false leaves closing the
                    // plain socket to try-with-resources.
                    SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), false);
                    secure.setUseClientMode(false);
                    readHead(secure.getInputStream());
                    // Content-Length uses body.length(), which equals the byte count only because
                    // the body is written as US-ASCII, so bodies must stay ASCII.
                    secure.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length()
                            + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.US_ASCII));
                    secure.close();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).start();
    }

    private static void readHead(InputStream in) throws IOException {
        // Keeps the last four bytes read, packed into an int, and stops once they are CR LF CR LF,
        // the blank line that ends an HTTP head, or at end of stream. Any body is left unread.
        for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) != -1; ) {
            last = (last << 8) | c;
        }
    }

    @Test
    public void sharesEachTypeFromItsArgumentAndReportsTheResult() throws Exception {
        byte[] thumb = {1, 2, 3};
        // Serves thumb for every path on a free loopback port, so both the thumbnail download and
        // the image download get those three bytes.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, thumb.length);
            exchange.getResponseBody().write(thumb);
            exchange.close();
        });
        images.start();
        String image = "http://127.0.0.1:" + images.getAddress().getPort() + "/thumb.png";
        WeixinPlugin plugin = WeixinPlugin.getInstance();
        try {
            for (int type = 0; type < 5; type++) {
                // Types 0 to 4 each share once, with scene type % 2 giving 0, 1, 0, 1, 0. The
                // transaction must start with the name of the ShareType constant whose ordinal is
                // the type, so the order of that enum matters.
                plugin.shareMedia("Title", "Text" + type, "https://example.org/" + type, image, type, type % 2);
                SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat().getExtras());
                assertEquals(type % 2, req.scene);
                assertTrue(req.transaction, req.transaction.startsWith(WeixinPlugin.ShareType.values()[type].name()));
                assertEquals("Title", req.message.title);
                assertArrayEquals(thumb, req.message.thumbData);
                Object media = req.message.mediaObject;
                String url = "https://example.org/" + type;
                // The type selects the media object: 0 text, 1 webpage, 2 an image built from the
                // downloaded bytes, 3 video, 4 music.
                switch (type) {
                    case 0: assertEquals("Text0", ((WXTextObject) media).text); break;
                    case 1: assertEquals(url, ((WXWebpageObject) media).webpageUrl); break;
                    case 2: assertArrayEquals(thumb, ((WXImageObject) media).imageData); break;
                    case 3: assertEquals(url, ((WXVideoObject) media).videoUrl); break;
                    default: assertEquals(url, ((WXMusicObject) media).musicUrl);
                }
            }
            // The mini program extras are read by their bundle keys; the expected line joins
            // username, path, webpage URL, share-ticket flag and program type 2 as they were
            // passed.
            plugin.shareMiniApp("Title", "Desc", "https://example.org/m", image, 5, 0, "gh_1", "pages/p", true, 2);
            Bundle mini = sentToWeChat().getExtras();
            assertEquals("gh_1 pages/p https://example.org/m true 2", mini.getString("_wxminiprogram_username") + " "
                    + mini.getString("_wxminiprogram_path") + " " + mini.getString("_wxminiprogram_webpageurl") + " "
                    + mini.getBoolean("_wxminiprogram_withsharetiket") + " " + mini.getInt("_wxminiprogram_type"));
        } finally {
            images.stop(0);
        }
        // A share reply becomes OnShareResult carrying only its errCode: 0 for success, -2 for a
        // cancel.
        reply(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK, ".wxapi.WXEntryActivity");
        reply(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL, ".wxapi.WXEntryActivity");
        assertPrinted(M + "OnShareResult 0", M + "OnShareResult -2");
    }

    @Test
    public void launchesAMiniProgramAndForwardsItsExtMsg() throws Exception {
        WeixinPlugin.getInstance().launchMiniApp("gh_1", "pages/p", "from-game", 1);
        // The launch goes through a content provider query, printed with the app id first and then
        // the user name, path, program type and extra data.
        assertPrinted("WeChat query content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram "
                + "[YOUR_WECHAT_APP_ID, gh_1, pages/p, 1, from-game]");
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"score\":3}";
        reply(resp, BaseResp.ErrCode.ERR_OK, ".wxapi.WXEntryActivity");
        assertPrinted(M + "OnLaunchApp {\"score\":3}");
    }

    @Test
    public void forwardsOnlyPayReplies() throws Exception {
        // The pay entry passes on a pay reply's errCode but ignores other reply types, so the
        // share reply that follows sends nothing to ShareManager.
        reply(new PayResp(), BaseResp.ErrCode.ERR_USER_CANCEL, ".wxapi.WXPayEntryActivity");
        assertPrinted(M + "OnPaymentResult -2");
        reply(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK, ".wxapi.WXPayEntryActivity");
        assertNotPrinted("ShareManager");
    }
}
