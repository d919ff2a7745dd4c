/*
 * Stand-in for the app's SOAP web service, which cannot be had: a small SOAP 1.1 server on
 * loopback (JDK HttpServer + Gson). Each call names a method with one string parameter holding
 * JSON; the reply is the method's JSON text, computed by the public method of that name in one of
 * the *Methods classes, on an in-memory Store seeded from seed.json. Files are served under /files/,
 * and the web pages that the app opens by WebPages.
 *
 * Run by itself: java soapstub.SoapServer [port]   (default 8090)
 */
package soapstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapServer {

    private final HttpServer http;
    private final Store store;
    private final Object[] handlers;

    public SoapServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(Files.createTempDirectory("soapstub-files"));
        CourseMethods courses = new CourseMethods(store);
        handlers = new Object[] {new AccountMethods(store), new ContactMethods(store), new NewsMethods(store),
                new ShareMethods(store), courses, new CatalogMethods(store), new ExamMethods(store, courses)};
        http.createContext("/Service.asmx", this::soap);
        http.createContext("/files/", this::file);
        http.createContext("/", new WebPages(store)::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        SoapServer server = new SoapServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("SOAP stand-in on " + server.url());
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    private void soap(HttpExchange ex) throws IOException {
        String method = null;
        String reply;
        int status = 200;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element envelope = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
            Element call = firstChild(firstChild(envelope));
            method = call.getLocalName();
            Element param = firstChild(call);
            String json = param == null ? null : param.getTextContent();
            String files = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
            reply = call(method, json, files);
        } catch (NoSuchMethodException e) {
            status = 500;
            reply = "no such method " + method;
        } catch (InvocationTargetException e) {
            status = 500;
            reply = String.valueOf(e.getCause());
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + (status == 200
                    ? "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                        + escape(reply) + "</" + method + "Result></" + method + "Response>"
                    : "<soap:Fault><faultstring>" + escape(reply) + "</faultstring></soap:Fault>")
                + "</soap:Body></soap:Envelope>";
        send(ex, status, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private String call(String method, String json, String files) throws Exception {
        for (Object handler : handlers) {
            Method m;
            try {
                m = handler.getClass().getMethod(method, String.class, String.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            synchronized (store) {
                return (String) m.invoke(handler, json, files);
            }
        }
        throw new NoSuchMethodException(method);
    }

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data = null;
        if (!name.contains("..")) {
            Path uploaded = store.fileDir().resolve(name);
            if (Files.isRegularFile(uploaded)) {
                data = Files.readAllBytes(uploaded);
            } else {
                try (InputStream in = SoapServer.class.getResourceAsStream("files/" + name)) {
                    if (in != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        in.transferTo(out);
                        data = out.toByteArray();
                    }
                }
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "application/octet-stream", data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Element firstChild(Node node) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
