/*
 * DtvBox: a stand-in for the digital-TV box that the phone remote-control app controls.
 * It is not the real box; it only speaks the box's protocols on loopback (TCP commands,
 * UDP discovery, HTTP stream info) so the app can be run and tested without hardware.
 *
 *   java stubs/box/dtvbox/DtvBox.java <port> <channelFile> [--version N] [--no-dtv]
 *
 * Tests may also use it in-process: new DtvBox(0, file, DtvBox.VERSION, true).start().
 */
package dtvbox;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import static java.nio.charset.StandardCharsets.UTF_8;

public class DtvBox {
    public static final int VERSION = 1;

    /** One program (channel) of the list, as read from the channel file. */
    static final class Program {
        final int id, type;
        boolean scrambled, favour, lock, skip;
        String name;
        final List<String> audio, subtitles;

        Program(String[] f) {
            id = Integer.parseInt(f[1]);
            type = Integer.parseInt(f[2]);
            scrambled = f[3].equals("1");
            favour = f[4].equals("1");
            lock = f[5].equals("1");
            skip = f[6].equals("1");
            name = f[7];
            audio = langs(f[8]);
            subtitles = langs(f.length > 9 ? f[9] : "");
        }

        static List<String> langs(String s) {
            return s.isEmpty() ? List.of() : List.of(s.split(","));
        }
    }

    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private final int requestedPort, version;
    private final boolean dtv;
    private String boxName = "DTV Box", pin = "000000";
    private final List<Program> programs = new ArrayList<>();
    private final Map<String, List<String>> events = new HashMap<>(); // "<id>:<day>" -> texts
    private int current = -1, audioTrack = 0;
    private boolean playedOnPhone;

    private final List<String> received = new ArrayList<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private ServerSocket tcp;
    private DatagramSocket udp;
    private HttpServer http;
    private volatile boolean closed;

    public DtvBox(int port, Path channelFile, int version, boolean dtv) throws IOException {
        this.requestedPort = port;
        this.version = version;
        this.dtv = dtv;
        for (String line : Files.readAllLines(channelFile, UTF_8)) {
            line = line.replace("\r", "");
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            switch (f[0]) {
                case "name" -> boxName = f[1];
                case "pin" -> pin = f[1];
                case "program" -> programs.add(new Program(f));
                case "event" -> events.computeIfAbsent(f[1] + ":" + f[2], k -> new ArrayList<>()).add(f[3]);
                default -> System.out.println("! channel file: ignored line " + line);
            }
        }
        if (!programs.isEmpty()) current = programs.get(0).id;
    }

    public void start() throws IOException {
        tcp = new ServerSocket(requestedPort, 50, LOOPBACK);
        udp = new DatagramSocket(new InetSocketAddress(LOOPBACK, tcp.getLocalPort()));
        http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        http.createContext("/", ex -> {
            boolean live = ex.getRequestURI().getPath().equals("/live");
            byte[] body = (live ? liveText() : "not found\n").getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            boolean head = ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(live ? 200 : 404, head ? -1 : body.length);
            try (OutputStream o = ex.getResponseBody()) {
                if (!head) o.write(body);
            }
        });
        http.start();
        daemon(this::acceptLoop, "dtvbox-accept");
        daemon(this::udpLoop, "dtvbox-udp");
    }

    public int port() {
        return tcp.getLocalPort();
    }

    public String streamUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/live";
    }

    public void close() {
        closed = true;
        try { if (tcp != null) tcp.close(); } catch (IOException ignored) { }
        if (udp != null) udp.close();
        for (Socket s : clients) try { s.close(); } catch (IOException ignored) { }
        if (http != null) http.stop(0);
    }

    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void record(String line) {
        synchronized (received) {
            received.add(line);
            System.out.println("> " + line);
        }
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = tcp.accept();
                clients.add(s);
                if (closed) s.close();
                else daemon(() -> serve(s), "dtvbox-client");
            } catch (IOException e) {
                return; // server socket closed
            }
        }
    }

    private void serve(Socket s) {
        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
             Writer out = new OutputStreamWriter(s.getOutputStream(), UTF_8)) {
            for (String line; (line = in.readLine()) != null; ) {
                for (String reply : handle(line)) {
                    out.write(reply + "\n");
                    out.flush();
                }
            }
        } catch (IOException ignored) {
            // client went away
        } finally {
            clients.remove(s);
        }
    }

    private void udpLoop() {
        byte[] buf = new byte[1500];
        while (!closed) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String msg = new String(p.getData(), 0, p.getLength(), UTF_8).replaceAll("[\r\n]+$", "");
                record(msg);
                if (msg.equals("DISCOVER")) {
                    byte[] r = ("BOX\t" + version + "\t" + boxName).getBytes(UTF_8);
                    udp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                if (closed) return;
            }
        }
    }

    /** Handles one TCP line and returns the reply lines (possibly none). */
    private List<String> handle(String line) {
        record(line);
        String[] f = line.split("\t", -1);
        List<String> r = new ArrayList<>();
        synchronized (this) {
            try {
                switch (f[0]) {
                    case "HELLO" -> {
                        r.add("HELLO\t" + version + "\t" + (dtv ? 1 : 0));
                        list(r);
                        r.add("CURRENT\t" + current);
                    }
                    case "KEY" -> {
                        if (f[1].equals("86")) {
                            r.add("STOPPED");
                        }
                    }
                    case "PLAY" -> play(f, r);
                    case "EDIT" -> {
                        Program p = find(Integer.parseInt(f[2]));
                        if (p != null) switch (f[1]) {
                            case "53" -> {
                                programs.remove(p);
                                if (current == p.id) current = programs.isEmpty() ? -1 : programs.get(0).id;
                            }
                            case "54" -> p.favour = !p.favour;
                            case "55" -> p.lock = !p.lock;
                            case "56" -> p.skip = !p.skip;
                            default -> { }
                        }
                        list(r);
                    }
                    case "RENAME" -> {
                        Program p = find(Integer.parseInt(f[1]));
                        if (p != null) p.name = f[2];
                        list(r);
                    }
                    case "EPGTIME" -> {
                        LocalDateTime now = LocalDateTime.now();
                        r.add("EPGTIME\t" + now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd:HH:mm"))
                                + " " + now.getDayOfWeek().getValue() % 7);
                    }
                    case "EPG" -> {
                        r.add("EPG");
                        for (String e : eventsOf(current, Integer.parseInt(f[1]))) r.add("EVENT\t" + e);
                        r.add("END");
                    }
                    case "SHORTEPG" -> {
                        LocalDateTime now = LocalDateTime.now();
                        List<String> e = eventsOf(current, 0);
                        r.add("SHORTEPG\t" + now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd\tHH:mm"))
                                + "\t" + (e.size() > 0 ? e.get(0) : "") + "\t" + (e.size() > 1 ? e.get(1) : ""));
                    }
                    case "URL" -> {
                        Program p = find(current);
                        if (!playedOnPhone || p == null) r.add("URL\t0");
                        else if (p.scrambled) r.add("URL\t2");
                        else r.add("URL\t1\t" + streamUrl() + "?program=" + current);
                    }
                    case "AUDIOTRACK" -> {
                        audioTrack = Integer.parseInt(f[1]);
                        r.add("AUDIOTRACK\t" + audioTrack);
                    }
                    case "GETAUDIOTRACK" -> r.add("AUDIOTRACK\t" + audioTrack);
                    default -> { } // MOUSE, CLICK, STOP and unknown lines: printed only
                }
            } catch (RuntimeException e) {
                System.out.println("! bad line ignored: " + e);
                r.clear();
            }
        }
        return r;
    }

    private void play(String[] f, List<String> r) {
        Program p = find(Integer.parseInt(f[1]));
        if (p == null) return;
        int type = Integer.parseInt(f[2]);
        String given = f.length > 3 ? f[3] : "";
        if (p.lock && !pin.equals(given)) {
            r.add("PLAYED\t3");
            return;
        }
        current = p.id;
        if (type == 1) playedOnPhone = true;
        r.add("CURRENT\t" + p.id);
        r.add("PLAYED\t" + (type == 1 ? (p.scrambled ? 0 : 1) : 2));
    }

    private void list(List<String> r) {
        r.add("LIST");
        for (Program p : programs) {
            r.add("PROGRAM\t" + p.id + "\t" + p.type + "\t" + bit(p.scrambled) + "\t" + bit(p.favour)
                    + "\t" + bit(p.lock) + "\t" + bit(p.skip) + "\t" + p.name);
        }
        r.add("END");
    }

    private static int bit(boolean b) {
        return b ? 1 : 0;
    }

    private Program find(int id) {
        for (Program p : programs) if (p.id == id) return p;
        return null;
    }

    private List<String> eventsOf(int id, int day) {
        return events.getOrDefault(id + ":" + day, List.of());
    }

    private synchronized String liveText() {
        Program p = find(current);
        StringBuilder sb = new StringBuilder("width\t720\nheight\t576\naudio");
        if (p != null) for (String a : p.audio) sb.append('\t').append(a);
        sb.append("\nsubtitle");
        if (p != null) for (String s : p.subtitles) sb.append('\t').append(s);
        return sb.append('\n').toString();
    }

    public static void main(String[] args) throws Exception {
        int version = VERSION;
        boolean dtv = true;
        List<String> pos = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--version") && i + 1 < args.length) version = Integer.parseInt(args[++i]);
            else if (args[i].equals("--no-dtv")) dtv = false;
            else pos.add(args[i]);
        }
        if (pos.size() != 2) {
            System.err.println("usage: java DtvBox.java <port> <channelFile> [--version N] [--no-dtv]");
            System.exit(2);
        }
        DtvBox box = new DtvBox(Integer.parseInt(pos.get(0)), Path.of(pos.get(1)), version, dtv);
        box.start();
        System.out.println("listening on 127.0.0.1:" + box.port() + ", stream " + box.streamUrl());
        new CountDownLatch(1).await(); // run until killed
    }
}
