// Stand-in for the DNS server the client's SRV lookup asks (AutoDetector): a UDP DNS server on a
// loopback port that answers SRV questions from a table, in the DNS wire format (RFC 1035, RFC 2782).
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Answers SRV questions for the names added with addSrv; other names get NXDOMAIN, other types an
 * empty answer.
 */
public class DnsServer {

    private static final int TYPE_SRV = 33;

    private static class Srv {
        final int priority;
        final int weight;
        final int port;
        final String target;

        Srv(int priority, int weight, int port, String target) {
            this.priority = priority;
            this.weight = weight;
            this.port = port;
            this.target = target;
        }
    }

    private final HashMap<String, List<Srv>> table = new HashMap<>();
    private DatagramSocket socket;

    /**
     * Listens on the loopback port; 0 takes a free one (see getPort).
     */
    public void start(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this::serve, "dns-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    /**
     * The name's SRV set gets a record pointing at target:port.
     */
    public synchronized void addSrv(String name, int priority, int weight, int port, String target) {
        table.computeIfAbsent(name.toLowerCase(), k -> new ArrayList<>()).add(new Srv(priority, weight, port, target));
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                byte[] reply = answer(buffer, packet.getLength());
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.out.println("[dns] " + e);
                }
            }
        }
    }

    /**
     * The response to the query: its id and question, and the table's records. Null for a message
     * that is no query with one question.
     */
    private byte[] answer(byte[] query, int length) {
        if (length < 12 || (query[2] & 0x80) != 0 || u16(query, 4) != 1) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        int pos = 12;
        while (pos < length && query[pos] != 0) {
            int len = query[pos] & 0xff;
            if (len > 63 || pos + 1 + len > length) {
                return null;
            }
            if (name.length() > 0) {
                name.append('.');
            }
            name.append(new String(query, pos + 1, len, java.nio.charset.StandardCharsets.US_ASCII));
            pos += 1 + len;
        }
        int questionEnd = pos + 5;
        if (questionEnd > length) {
            return null;
        }
        int type = u16(query, pos + 1);
        List<Srv> records;
        synchronized (this) {
            records = table.get(name.toString().toLowerCase());
        }
        List<Srv> answers = records == null || type != TYPE_SRV ? new ArrayList<>() : records;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(query[0]);
        out.write(query[1]);
        // QR, the query's opcode, AA, the query's RD; RA, NXDOMAIN for an unknown name
        out.write(0x80 | (query[2] & 0x78) | 0x04 | (query[2] & 0x01));
        out.write(0x80 | (records == null ? 3 : 0));
        write16(out, 1);
        write16(out, answers.size());
        write16(out, 0);
        write16(out, 0);
        out.write(query, 12, questionEnd - 12);
        for (Srv srv : answers) {
            // the name: a pointer to the question's name at offset 12
            write16(out, 0xc00c);
            write16(out, TYPE_SRV);
            write16(out, 1);
            write16(out, 0);
            write16(out, 60);
            byte[] target = encodeName(srv.target);
            write16(out, 6 + target.length);
            write16(out, srv.priority);
            write16(out, srv.weight);
            write16(out, srv.port);
            out.write(target, 0, target.length);
        }
        return out.toByteArray();
    }

    private static byte[] encodeName(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String label : name.split("\\.")) {
            if (!label.isEmpty()) {
                byte[] bytes = label.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
                out.write(bytes.length);
                out.write(bytes, 0, bytes.length);
            }
        }
        out.write(0);
        return out.toByteArray();
    }

    private static int u16(byte[] data, int pos) {
        return ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
    }

    private static void write16(ByteArrayOutputStream out, int value) {
        out.write((value >> 8) & 0xff);
        out.write(value & 0xff);
    }
}
