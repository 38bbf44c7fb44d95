// A stand-in for the company's SOAP (ASMX) web service, for runs and tests on this machine: the
// real service can't be reached from here. It serves the one operation that the app calls, get_sp,
// on 127.0.0.1 and answers its two procedures from a data file, read anew for each call:
// [SD].[MSAFE_Read] gives every row of the file and the list's version (a checksum of the file),
// [dbo].[GETVERSI] gives the server named in the call and the app version given at the start.
// Any other procedure gets a SOAP fault.
//
// Start: java stubs/CugService.java PORT DATAFILE APPVERSION   (PORT 0 takes a free port)
// It prints the port it listens on. Data file: one number a line, tab-separated
// telp, soff, nama, descsoff, kota, posisi; blank lines and lines starting with # are skipped.

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

public class CugService {
    static final String NS = "http://tempuri.org/";
    static final String AM = String.valueOf((char) 254);
    static final String VM = String.valueOf((char) 253);

    public static void main(String[] args) throws Exception {
        Path data = Path.of(args[1]);
        String appVersion = args[2];
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            int code = 200;
            String body;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Element call = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                        .getElementsByTagNameNS(NS, "get_sp").item(0);
                String result = answer(arg(call, "sp"), arg(call, "server"), data, appVersion);
                body = "<get_spResponse xmlns=\"" + NS + "\"><get_spResult>" + escape(result)
                        + "</get_spResult></get_spResponse>";
            } catch (Exception e) {
                code = 500;
                body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                        + "</faultstring></soap:Fault>";
            }
            byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
                    + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                    + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("CugService listening on port " + server.getAddress().getPort());
    }

    static String arg(Element call, String name) {
        return call.getElementsByTagNameNS(NS, name).item(0).getTextContent();
    }

    static String answer(String sp, String serverDb, Path data, String appVersion) throws IOException {
        switch (sp) {
            case "[SD].[MSAFE_Read]":
                return readList(data);
            case "[dbo].[GETVERSI]":
                return serverDb + AM + appVersion;
            default:
                throw new IllegalArgumentException("Unknown procedure " + sp);
        }
    }

    /** Attributes 1-6: the VM lists of telp, soff, nama, descsoff, kota, posisi; 10: the version. */
    static String readList(Path data) throws IOException {
        byte[] bytes = Files.readAllBytes(data);
        StringBuilder[] columns = new StringBuilder[6];
        for (int c = 0; c < 6; c++) columns[c] = new StringBuilder();
        boolean first = true;
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] fields = line.split("\t", -1);
            for (int c = 0; c < 6; c++) {
                if (!first) columns[c].append(VM);
                columns[c].append(c < fields.length ? fields[c] : "");
            }
            first = false;
        }
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return String.join(AM, columns) + AM + AM + AM + AM + Long.toHexString(crc.getValue());
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
