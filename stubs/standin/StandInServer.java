/*
 * Stand-in for the update service (https://mobile.update-service.example) and the classroom
 * platform, which can't be had: a small web server that serves the files of the folder it is
 * given, over HTTPS and over plain HTTP. A request's path names the file; its query is ignored.
 *
 * java stubs/standin/StandInServer.java <folder> [httpsPort=443] [httpPort=8080] [keyStore=target/stub-keystore.p12]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private final File mFolder;
    private final HttpsServer mHttps;
    private final HttpServer mHttp;

    public StandInServer(File folder, int httpsPort, int httpPort, File keyStore) throws Exception {
        mFolder = folder;
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        mHttps = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        mHttps.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mHttps.createContext("/", this::serve);
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        mHttp.createContext("/", this::serve);
    }

    public void start() {
        mHttps.start();
        mHttp.start();
    }

    public void stop() {
        mHttps.stop(0);
        mHttp.stop(0);
    }

    public int getHttpPort() {
        return mHttp.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(mFolder, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type",
                file.getName().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 443,
                args.length > 2 ? Integer.parseInt(args[2]) : 8080,
                new File(args.length > 3 ? args[3] : "target/stub-keystore.p12"));
        server.start();
        System.out.println("serving " + args[0] + " on https 127.0.0.1:" + (args.length > 1 ? args[1] : "443")
                + " and http 127.0.0.1:" + server.getHttpPort());
    }
}
