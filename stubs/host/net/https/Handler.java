// Stand-in for the device's network and name resolution for the file-sharing service's hosts, which a JVM host such
// as Robolectric lacks: the account's domain here (LocalApiServer.DOMAIN, "bradarex.test") resolves nowhere, so an
// https URL on it, such as the network monitor's ping "https://g.<domain>/server", reaches nothing. Installed as the
// https protocol handler through -Djava.protocol.handler.pkgs=host.net (pom.xml, surefire), it sends an https URL
// whose host is that domain or one of its hosts to the local server over plain http on 127.0.0.1, at the port the
// server last started on (the system property sharefile.server.port, which LocalApiServer.start() sets); with no
// server started the host is unknown. The account's API host here is the local server's address with its scheme
// ("http://127.0.0.1:PORT", the token's apicp), so the ping the app builds from it reads
// "https://g.http://127.0.0.1:PORT/server" (host "g.http", the address in the path): it goes to that address.
// Every other https URL goes to the JDK's own handler.
package host.net.https;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.Locale;

public class Handler extends URLStreamHandler {
    /** The account's domain, as LocalApiServer.DOMAIN. */
    private static final String DOMAIN = "bradarex.test";

    /** The JDK's https handler (its package is exported to this one in surefire's argLine). */
    private final URLStreamHandler jdk;

    public Handler() throws ReflectiveOperationException {
        jdk = (URLStreamHandler) Class.forName("sun.net.www.protocol.https.Handler").getConstructor().newInstance();
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        return target(u).openConnection();
    }

    @Override
    protected URLConnection openConnection(URL u, Proxy p) throws IOException {
        return target(u).openConnection(p);
    }

    @Override
    protected int getDefaultPort() {
        return 443;
    }

    private URL target(URL u) throws IOException {
        String host = u.getHost().toLowerCase(Locale.ROOT);
        if ((host.equals("g.http") || host.equals("g.https")) && u.getFile().startsWith("//")) {
            return new URL(host.substring(2) + ":" + u.getFile());
        }
        if (!host.equals(DOMAIN) && !host.endsWith("." + DOMAIN)) {
            return new URL(null, u.toExternalForm(), jdk);
        }
        String port = System.getProperty("sharefile.server.port");
        if (port == null) {
            throw new UnknownHostException(u.getHost());
        }
        return new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile());
    }
}
