package standin.cloud;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the appliance cloud's XMPP server, plain TCP on loopback (no TLS): stream, SASL
 * PLAIN against the credentials the API handed out, resource binding, the roster (the account's
 * appliances), their presence, and messages between the app and the stand-in appliances, which
 * answer here in place.
 */
public class Xmpp {
    private final Cloud cloud;
    private final ServerSocket server;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();

    Xmpp(Cloud cloud, int port) throws IOException {
        this.cloud = cloud;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        thread(() -> {
            while (!server.isClosed())
                try {
                    Session s = new Session(server.accept());
                    thread(s::run);
                } catch (IOException e) {
                    return;
                }
        });
    }

    int port() {
        return server.getLocalPort();
    }

    void close() throws IOException {
        server.close();
        for (Session s : sessions) s.socket.close();
    }

    static void thread(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    /** Sends a stanza to every signed-in session of the account (roster pushes, presence, messages). */
    void broadcast(String stanza) {
        for (Session s : sessions) if (s.jid != null) s.send(stanza.replace("{to}", esc(s.jid)));
    }

    void presence(Appliance a) {
        broadcast("<presence from='" + esc(cloud.fullJid(a)) + "' to='{to}'"
                + ("available".equals(a.presence) ? "" : " type='unavailable'") + "/>");
    }

    void rosterPush(Appliance a, boolean removed) {
        broadcast("<iq type='set' id='push" + System.nanoTime() + "' to='{to}'><query xmlns='jabber:iq:roster'>"
                + item(a, removed) + "</query></iq>");
        if (!removed) presence(a);
    }

    private String item(Appliance a, boolean removed) {
        return "<item jid='" + esc(cloud.bareJid(a)) + "' name='" + esc(a.nickname == null ? "" : a.nickname)
                + "' subscription='" + (removed ? "remove" : "both") + "'/>";
    }

    /** Sends an appliance's message to the app (a cache reply or a publish). */
    void fromAppliance(Appliance a, String body) {
        broadcast("<message from='" + esc(cloud.fullJid(a)) + "' to='{to}' type='chat'><body>" + esc(body) + "</body></message>");
    }

    private class Session {
        final Socket socket;
        Writer out;
        String user;   // local part after SASL
        String jid;    // full jid after bind

        Session(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String xml) {
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                sessions.remove(this);
            }
        }

        void run() {
            try (Socket ignored = socket) {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                sessions.add(this);
                String unit;
                while ((unit = next(in)) != null) {
                    if (unit.startsWith("</")) {
                        send("</stream:stream>");
                        break;
                    }
                    if (unit.startsWith("<stream:stream")) {
                        send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                                + " id='s" + System.nanoTime() + "' from='" + cloud.domain() + "' version='1.0' xml:lang='en'><stream:features>"
                                + (user == null ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
                                : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>") + "</stream:features>");
                    } else {
                        stanza(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                .parse(new ByteArrayInputStream(unit.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
                    }
                }
            } catch (Exception e) {
                // the connection ends
            } finally {
                sessions.remove(this);
            }
        }

        void stanza(Element e) {
            String name = e.getTagName(), id = e.getAttribute("id"), type = e.getAttribute("type");
            if (name.equals("auth")) {
                String[] plain = new String(Base64.getDecoder().decode(e.getTextContent().trim()), StandardCharsets.UTF_8).split("\0", -1);
                if (plain.length == 3 && cloud.xmppLogin(plain[1], plain[2])) {
                    user = plain[1];
                    send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                } else {
                    send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                }
            } else if (user == null) {
                // Before SASL succeeds, any stanza other than auth gets a bare stream end tag. The
                // loop in run then keeps reading from the same socket. RFC 6120 instead sends a
                // not-authorized stream error and closes the stream.
                send("</stream:stream>");
            } else if (name.equals("iq")) {
                Element query = first(e);
                String ns = query == null ? "" : query.getAttribute("xmlns");
                if (ns.equals("urn:ietf:params:xml:ns:xmpp-bind")) {
                    Element res = first(query);
                    jid = user + "@" + cloud.domain() + "/" + (res != null && !res.getTextContent().isEmpty() ? res.getTextContent() : "app");
                    send("<iq type='result' id='" + esc(id) + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + esc(jid) + "</jid></bind></iq>");
                } else if (ns.equals("jabber:iq:roster") && type.equals("get")) {
                    StringBuilder items = new StringBuilder();
                    for (Appliance a : cloud.appliances()) items.append(item(a, false));
                    send("<iq type='result' id='" + esc(id) + "' to='" + esc(jid) + "'><query xmlns='jabber:iq:roster'>" + items + "</query></iq>");
                } else if (type.equals("get") || type.equals("set")) {
                    boolean known = ns.equals("urn:ietf:params:xml:ns:xmpp-session") || ns.equals("urn:xmpp:ping") || ns.equals("jabber:iq:roster");
                    send("<iq type='" + (known ? "result" : "error") + "' id='" + esc(id) + "' to='" + esc(jid) + "'>"
                            + (known ? "" : "<error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error>") + "</iq>");
                }
            } else if (name.equals("presence")) {
                if (e.getAttribute("to").isEmpty() && !type.equals("unavailable"))
                    for (Appliance a : cloud.appliances()) send(("<presence from='" + esc(cloud.fullJid(a)) + "' to='" + esc(jid) + "'"
                            + ("available".equals(a.presence) ? "" : " type='unavailable'") + "/>"));
            } else if (name.equals("message")) {
                Element body = null;
                for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element && ((Element) n).getTagName().equals("body")) body = (Element) n;
                Appliance a = cloud.byJid(e.getAttribute("to"));
                if (a == null || !"available".equals(a.presence)) {
                    send("<message type='error' from='" + esc(e.getAttribute("to")) + "' to='" + esc(jid) + "' id='" + esc(id)
                            + "'><error type='cancel' code='503'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></message>");
                } else if (body != null) {
                    cloud.toAppliance(a, body.getTextContent());
                }
            }
        }
    }

    private static Element first(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) return (Element) n;
        return null;
    }

    /**
     * The next unit of the incoming stream: a stream header, the stream's end tag, or one whole
     * top-level element (stanza or SASL element) as text; null at the end of input.
     */
    private static String next(Reader in) throws IOException {
        StringBuilder unit = new StringBuilder();
        int depth = 0;
        while (true) {
            int c = in.read();
            if (c < 0) return null;
            if (c != '<') {
                if (depth > 0) unit.append((char) c);
                continue;
            }
            StringBuilder tag = new StringBuilder("<");
            char quote = 0;
            do {
                c = in.read();
                if (c < 0) return null;
                tag.append((char) c);
                if (quote != 0) { if (c == quote) quote = 0; }
                else if (c == '\'' || c == '"') quote = (char) c;
                if (tag.toString().startsWith("<![CDATA[")) {
                    while (!tag.toString().endsWith("]]>")) tag.append((char) in.read());
                    break;
                }
            } while (c != '>' || quote != 0);
            String t = tag.toString();
            if (t.startsWith("<?") || t.startsWith("<!--")) continue;
            if (depth == 0 && (t.startsWith("<stream:stream") || t.startsWith("</stream:stream"))) return t;
            unit.append(t);
            if (t.startsWith("</")) depth--;
            else if (!t.endsWith("/>")) depth++;
            if (depth == 0) return unit.toString();
        }
    }
}
