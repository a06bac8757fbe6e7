// Stand-in for the device's network and name resolution for the file-sharing service's hosts, which a JVM host such
// as Robolectric lacks. The network monitor pings "https://g." + the account's API host + "/server"; the account's
// API host here is the local server's address with its scheme ("http://127.0.0.1:PORT", the token's apicp), so the
// ping reads "https://g.http://127.0.0.1:PORT/server" (host "g.http", the address in the path), which resolves
// nowhere. Installed as the https protocol handler through -Djava.protocol.handler.pkgs=host.net (pom.xml,
// surefire), it sends such a URL to the address in its path. Every other https URL goes to the JDK's own handler.
package host.net.https;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Locale;

public class Handler extends URLStreamHandler {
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
        return new URL(null, u.toExternalForm(), jdk);
    }
}
