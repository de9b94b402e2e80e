/*
 * Posts a UTF-8 form to a URL through Apache HttpClient and returns the raw body of the answer.
 * Each post builds its own client over a single-connection manager and closes it afterwards, so no
 * connection outlives a call; only the socket registry is shared. HTTPS goes through
 * TlsSocketFactory, which wraps the connected plain socket in the platform's default TLS socket.
 * It checks the host name with the platform's default verifier before handing the socket back.
 */
package cn.uc.paysdk.common.net;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Posts form parameters and returns the answer's body.
 */
public class HttpRequester {
    /**
     * Shared by every client. http uses plain sockets and https uses the platform TLS factory; any
     * other scheme fails at execute.
     */
    private static final Registry<ConnectionSocketFactory> SOCKETS = RegistryBuilder
            .<ConnectionSocketFactory>create()
            .register("http", PlainConnectionSocketFactory.getSocketFactory())
            .register("https", new TlsSocketFactory())
            .build();

    public HttpRequester(Context context) {
    }

    /**
     * Transport faults throw IOException; an answer other than 2xx throws HttpResponseException,
     * a ClientProtocolException.
     */
    public byte[] post(String url, HashMap<String, String> params) throws IOException {
        // Each map entry becomes one form field, and a HashMap gives the fields no fixed order.
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        HttpPost post = new HttpPost(url);
        // Values are percent-encoded as UTF-8 into an application/x-www-form-urlencoded body.
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        CloseableHttpClient client = HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(SOCKETS)).build();
        try {
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            // Integer division keeps only the status class. For example, 204/100 is 2 and passes,
            // while 302/100 is 3 and throws.
            if (status / 100 != 2) {
                throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
            }
            // The body is read in full before the finally block closes the client, which releases
            // the connection.
            return EntityUtils.toByteArray(response.getEntity());
        } finally {
            client.close();
        }
    }

    /**
     * TLS over the plain socket, with the platform's hostname check. HttpClient's own
     * SSLConnectionSocketFactory can't load on Android, whose framework holds older classes of
     * the same names (its hostname verifiers lack INSTANCE).
     */
    private static class TlsSocketFactory extends PlainConnectionSocketFactory
            implements LayeredConnectionSocketFactory {
        @Override
        public Socket connectSocket(int timeout, Socket socket, HttpHost host,
                InetSocketAddress remote, InetSocketAddress local, HttpContext context)
                throws IOException {
            Socket plain = super.connectSocket(timeout, socket, host, remote, local, context);
            // The host name, not the resolved address, goes to the TLS layer, so the hostname
            // check below tests the name the caller asked for.
            return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port,
                HttpContext context) throws IOException {
            // autoClose true means closing the TLS socket also closes the plain socket under it.
            SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory()
                    .createSocket(socket, target, port, true);
            // The handshake runs here so that the session, with the peer's certificates, exists
            // before the check.
            ssl.startHandshake();
            // A failed check closes the socket so the connection goes unused, then throws; a match
            // returns the socket ready for HttpClient.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                ssl.close();
                throw new SSLPeerUnverifiedException("Host name " + target + " not verified");
            }
            return ssl;
        }
    }
}
