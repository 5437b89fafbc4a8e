// Stand-in for the app's station server (none of it ships with the app): serves the trends list,
// the station search, a short audio stream and a plain image per station, all computed from a
// stations data file. JDK only. Start: java stubs/server/station/StationServer.java [port] [file]
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StationServer {

    static class Station {
        String id, name, category, stream;
        int plays;
    }

    private final HttpServer server;
    private final List<Station> stations = new ArrayList<>();
    /** Each request's path and query, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public StationServer(int port, Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] fields = line.split("\t", -1);
            Station station = new Station();
            station.id = fields[0];
            station.name = fields[1];
            station.category = fields[2];
            station.plays = Integer.parseInt(fields[3]);
            station.stream = fields[4];
            stations.add(station);
        }
        server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String name = path.substring(path.lastIndexOf('/') + 1);
        String id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        Station station = find(id);
        if (path.equals("/trends")) {
            send(exchange, "application/json", trends(base).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/search")) {
            String words = query != null && query.startsWith("q=") ? URLDecoder.decode(query.substring(2), "UTF-8") : "";
            send(exchange, "application/json", search(base, words).getBytes(StandardCharsets.UTF_8));
        } else if (station != null && path.equals("/stream/" + id + ".wav")) {
            send(exchange, "audio/wav", tone(station));
        } else if (station != null && path.equals("/stream/" + id + ".m3u8")) {
            String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"
                    + "#EXTINF:10.0,\n" + base + "stream/" + id + ".mp3\n#EXT-X-ENDLIST\n";
            send(exchange, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
        } else if (station != null && path.equals("/stream/" + id + ".mp3")) {
            send(exchange, "audio/mpeg", silence());
        } else if (station != null && path.equals("/image/" + id + ".png")) {
            send(exchange, "image/png", image(station));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private Station find(String id) {
        for (Station station : stations) {
            if (!station.id.isEmpty() && station.id.equals(id)) {
                return station;
            }
        }
        return null;
    }

    /** Every station, the most played first; a station without an id is listed as it is. */
    private String trends(String base) {
        List<Station> sorted = new ArrayList<>(stations);
        sorted.sort(Comparator.comparingInt((Station s) -> s.plays).reversed());
        StringBuilder json = new StringBuilder("[");
        for (Station s : sorted) {
            json.append(json.length() > 1 ? "," : "").append("{\"radio\":").append(radio(base, s, ""))
                    .append(",\"trend\":{\"count\":").append(s.plays).append("}}");
        }
        return json.append("]").toString();
    }

    /** The stations with an id whose names contain the words, ignoring case. */
    private String search(String base, String words) {
        StringBuilder json = new StringBuilder("[");
        for (Station s : stations) {
            if (!s.id.isEmpty() && s.name.toLowerCase(Locale.ROOT).contains(words.trim().toLowerCase(Locale.ROOT))) {
                json.append(json.length() > 1 ? "," : "").append(radio(base, s,
                        ",\"station_name\":" + quote(s.name) + ",\"counter\":" + s.plays));
            }
        }
        return json.append("]").toString();
    }

    private static String radio(String base, Station s, String more) {
        String stream = base + "stream/" + s.id + (s.stream.equals("hls") ? ".m3u8" : ".wav");
        return "{\"id\":" + quote(s.id) + ",\"name\":" + quote(s.name) + ",\"cat_id\":" + quote(s.category)
                + ",\"image_url\":" + quote(base + "image/" + s.id + ".png") + ",\"radio_url\":" + quote(stream) + more + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** 20 seconds of a sine tone, 8 kHz mono G.711 mu-law, its pitch taken from the station's plays. */
    static byte[] tone(Station station) {
        int rate = 8000, samples = rate * 20;
        double pitch = 220 + station.plays % 440;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 7).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            int pcm = (int) (Math.sin(2 * Math.PI * pitch * i / rate) * 8000);
            int sign = pcm < 0 ? 0x80 : 0;
            int magnitude = Math.min(Math.abs(pcm), 32635) + 0x84;
            int exponent = 7;
            while (exponent > 0 && (magnitude & (0x80 << exponent)) == 0) {
                exponent--;
            }
            wav.put((byte) ~(sign | exponent << 4 | (magnitude >> (exponent + 3)) & 0x0F));
        }
        return wav.array();
    }

    /** 10 seconds of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono): 417 bytes each. */
    static byte[] silence() {
        int frames = 10 * 44100 / 1152;
        byte[] mp3 = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            mp3[i * 417] = (byte) 0xFF;
            mp3[i * 417 + 1] = (byte) 0xFB;
            mp3[i * 417 + 2] = (byte) 0x90;
            mp3[i * 417 + 3] = (byte) 0xC0;
        }
        return mp3;
    }

    /** A square in the station's own colour. */
    static byte[] image(Station station) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((station.name.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.8f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/stations.tsv");
        StationServer server = new StationServer(port, file);
        System.out.println("Station server on http://localhost:" + server.port() + "/ with " + file);
    }
}
