/*
 * Runs XmppManager against a minimal XMPP server on a loopback socket in a background thread. peer
 * plays one appliance through login, roster, presence, a cache request and a write, using await to
 * read until each expected client stanza appears. The test then checks that the listener and
 * ApplianceStore see the roster, the cache answer and the published write.
 */
package com.ge.commonframework.xmpp;

import static com.ge.monogram.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ge.commonframework.appliance.ApplianceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmppManagerTest {
    private static final String APPLIANCE = "a1b2c3d4e5f6_u1@test/wildcat";
    /**
     * The server sends this header twice, before and after authentication, each time followed by a
     * different features list.
     */
    private static final String HEADER = "<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
            + " id='s1' from='test' version='1.0'><stream:features>";

    /**
     * Holds text that has been read but not yet matched; it persists across await calls, so text
     * that arrived with an earlier stanza is still found by the next pattern.
     */
    private final StringBuilder received = new StringBuilder();

    /** A one-client XMPP server playing one appliance: it logs the app in and answers its messages. */
    private void peer(ServerSocket server) throws Exception {
        // A single accept serves the one client, and try-with-resources closes the socket when the
        // script ends or fails.
        try (Socket socket = server.accept()) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            await(in, "<stream:stream[^>]*>");
            write(out, HEADER + "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms></stream:features>");
            // The auth element is awaited and answered with success without checking the
            // credentials; the client then opens a new stream.
            await(in, "</auth>");
            write(out, "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
            await(in, "<stream:stream[^>]*>");
            write(out, HEADER + "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/></stream:features>");
            // The bind request's id is captured so the result can echo it, since XMPP pairs a
            // result with its request by id.
            String id = await(in, "<iq[^>]*id='([^']+)'[^>]*>\\s*<bind");
            write(out, "<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>u1@test/app</jid></bind></iq>");
            id = await(in, "<iq[^>]*id='([^']+)'[^>]*>\\s*<query xmlns='jabber:iq:roster'");
            // The roster lists the bare JID; the presence that follows carries the full JID with
            // its resource.
            write(out, "<iq type='result' id='" + id + "'><query xmlns='jabber:iq:roster'><item jid='a1b2c3d4e5f6_u1@test' subscription='both'/></query></iq>"
                    + "<presence from='" + APPLIANCE + "'/>");
            await(in, "<body>cache</body>");
            write(out, "<message from='" + APPLIANCE + "' type='chat'><body>cache 0x0007=01 0x5100=00</body></message>");
            await(in, "<body>write 0x0007=00</body>");
            write(out, "<message from='" + APPLIANCE + "' type='chat'><body>publish 0x0007=00</body></message>");
            // Waiting for the closing stream tag keeps the socket open until the client
            // disconnects, so the thread ends only then.
            await(in, "</stream:stream>");
        }
    }

    private String await(InputStream in, String regex) throws Exception {
        byte[] buffer = new byte[4096];
        // A new matcher is made on each pass because received has grown after a read, and find
        // scans it again from the start.
        for (Matcher m = Pattern.compile(regex).matcher(received); ; m = Pattern.compile(regex).matcher(received)) {
            if (m.find()) {
                String group = m.groupCount() > 0 ? m.group(1) : "";
                // Deleting up to the end of the match consumes it, so the same stanza cannot
                // satisfy a later await.
                received.delete(0, m.end());
                return group;
            }
            int n = in.read(buffer);
            if (n < 0) throw new IllegalStateException("closed while waiting for " + regex);
            received.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
        }
    }

    private static void write(OutputStream out, String xml) throws Exception {
        out.write(xml.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Test
    public void cacheReplyAndPublishedWriteReachListenerAndStore() throws Exception {
        // Port 0 picks a free port, the backlog of 1 fits the single client, and connect below
        // uses getLocalPort.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try {
                peer(server);
            } catch (Exception ignored) {
            }
        });
        thread.start();
        List<ArrayList<XmppRosterResponse>> rosters = new ArrayList<>();
        List<XmppDataResponse> data = new ArrayList<>();
        XmppManager xmpp = XmppManager.getInstance();
        xmpp.addListener(new XmppListener() {
            @Override
            public void onRosterUpdated(ArrayList<XmppRosterResponse> rosterList) { rosters.add(rosterList); }

            @Override
            public void onReceivedData(XmppDataResponse response) { data.add(response); }
        });
        xmpp.connect("u1@test", "secret", "127.0.0.1", server.getLocalPort());
        ApplianceStore store = ApplianceStore.getInstance();
        // Both conditions are waited for because the presence and the roster callback can arrive
        // separately.
        waitFor(() -> store.isAvailable(APPLIANCE) && !rosters.isEmpty());
        // The expected roster JID is the full one with the resource, although the roster item
        // listed only the bare JID.
        assertEquals(APPLIANCE, xmpp.getRosters().get(0).getJid());

        xmpp.requestCache(APPLIANCE);
        waitFor(() -> data.size() == 1);
        assertTrue(data.get(0).getUri().contains("cache"));
        assertEquals("01", store.getValue(APPLIANCE, "0x0007"));

        // The store write goes out as the "write" body that peer waits for; the second data
        // response is the appliance's publish reply.
        store.setValue(APPLIANCE, "0x0007", "00");
        waitFor(() -> data.size() == 2);
        assertEquals("publish", data.get(1).getMethod());
        assertEquals("0x0007", data.get(1).getErdKey());
        assertEquals("00", store.getValue(APPLIANCE, "0x0007"));
        xmpp.disconnect();
        // join waits up to five seconds for peer to see the closing stream tag and return.
        thread.join(5000);
        server.close();
    }
}
