package backend.https;

// Stand-in for the JDK's https handler: opens an https URL as the same URL over http, so the proxy settings send it to the backend.

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        // Unlike the JDK handler, this skips TLS; with no explicit port it connects to 80, not
        // 443.
        return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
    }
}
