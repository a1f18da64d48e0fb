// Stand-in for the promoted-apps server: serves the splash and exit app lists from the JSON files in this folder.
package applistserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves two JSON files on the loopback address: the splash path returns dataDir/splash.json and
 * the exit path returns dataDir/exit.json. Any other path or a missing file gets a 404. main takes
 * the port from the URL in the app_list_server string resource.
 */
public class AppListServer {
  public static final String SPLASH_PATH = "/app_link/skylight_apps_splash/";
  public static final String EXIT_PATH = "/app_link/skylight_apps_exit/";
  private static final String SETTING = "src/main/res/values/strings.xml";

  private final HttpServer server;

  private AppListServer(int port, final File dataDir) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      File file = SPLASH_PATH.equals(path) ? new File(dataDir, "splash.json")
          : EXIT_PATH.equals(path) ? new File(dataDir, "exit.json") : null;
      if (file == null || !file.isFile()) {
        reply(exchange, 404, "not found");
      } else {
        reply(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
      }
    });
    server.start();
  }

  private static void reply(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** Serves dataDir/splash.json and dataDir/exit.json on 127.0.0.1:port until stop(). */
  public static AppListServer start(int port, File dataDir) throws IOException {
    return new AppListServer(port, dataDir);
  }

  public void stop() {
    server.stop(0);
  }

  /** The port of the app's setting, the string resource app_list_server (run from the project root). */
  public static int settingPort() throws IOException {
    String xml = new String(Files.readAllBytes(new File(SETTING).toPath()), StandardCharsets.UTF_8);
    Matcher m = Pattern.compile("name=\"app_list_server\">([^<]+)<").matcher(xml);
    if (!m.find()) {
      throw new IOException("no app_list_server in " + SETTING);
    }
    return URI.create(m.group(1).trim()).getPort();
  }

  /** Usage, from the project root: java stubs/applistserver/AppListServer.java [dataDir] */
  public static void main(String[] args) throws IOException {
    File dataDir = new File(args.length > 0 ? args[0] : "stubs/applistserver");
    int port = settingPort();
    start(port, dataDir);
    System.out.println("App-list server on http://127.0.0.1:" + port + " serving " + dataDir + " (Ctrl-C stops it)");
  }
}
