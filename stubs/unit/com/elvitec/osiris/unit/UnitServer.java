/*
 * Stand-in for a unit (an Osiris, Poseidon or Trident), a device that can't be had here: the small
 * HTTP server a unit runs on its own access point, on this machine. The app posts JSON to the
 * unit's fixed addresses (http://192.168.4.1/, http://192.168.1.1/); a test or run points the JVM's
 * http.proxyHost/http.proxyPort at this server (proxy()), which then answers what arrives for them.
 * It keeps what it was sent, echoes the NVM record, answers has_internet from whether it was given
 * Wi-Fi credentials and upload_waveform with the waveform it was handed.
 */
package com.elvitec.osiris.unit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class UnitServer {
    private final HttpServer server;
    private final List<JSONObject> received = new ArrayList<>();
    private String ssid;
    private String password;
    private JSONObject waveform;

    public UnitServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Sends the unit's fixed addresses here, through the JVM's HTTP proxy settings. */
    public void proxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** What the unit was sent, in order. */
    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    /** The home network the unit was given, or null. */
    public synchronized String ssid() {
        return ssid;
    }

    public synchronized String password() {
        return password;
    }

    /** The waveform the unit captures next: samples as 24-bit two's complement hex, as a unit sends them. */
    public synchronized void handWaveform(int[] samples, boolean calibrated, long stdDeviation) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (int sample : samples) hex.append(hex.length() == 0 ? "" : ",").append(Integer.toHexString(sample & 0xFFFFFF));
        waveform = new JSONObject().put("is_calibrated", calibrated ? "Y" : "N")
                .put("flow_std_deviation", String.valueOf(stdDeviation)).put("waveform", hex.toString());
    }

    private synchronized void handle(HttpExchange exchange) {
        int status = 200;
        JSONObject reply;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(bytes);
            JSONObject body = new JSONObject(bytes.toString(StandardCharsets.UTF_8.name()));
            received.add(body.put("host", exchange.getRequestURI().getHost()));
            String uri = exchange.getRequestURI().getPath().substring(1);
            reply = new JSONObject().put("resource", "ok");
            if (uri.equals("Wifi_Station")) {
                ssid = body.getString("ssid");
                password = body.getString("password");
            } else if (uri.equals("Nvm_Record")) {
                ssid = body.getString("ssid");
                password = body.getString("password");
                reply = new JSONObject(body.toString());
                reply.remove("host");
            } else if (uri.equals("Download_Local_Commands")) {
                String commands = body.getString("commands");
                if (commands.equals("has_internet")) {
                    reply.put("resource", ssid != null && password != null ? "got_internet" : "no_wifi");
                } else if (commands.equals("upload_waveform")) {
                    if (waveform == null) throw new IllegalStateException("No waveform captured");
                    reply.put("resource", new JSONArray().put(waveform));
                }
            } else if (!uri.equals("Nvm_Config")) {
                status = 404;
            }
        } catch (Exception e) {
            status = 400;
            reply = new JSONObject();
        }
        try {
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }
}
