// Stand-in for the operator's top-up server and for the TCP side of its switch, which cannot be had. Top-up
// (topup.TopUpEngine) and mobile money (mobilemoney.MobileMoneyConnection) both connect over TCP to the SIP switch's
// address: a client that speaks first is mobile money, one that waits gets the top-up login challenge. Messages are
// [type u16][body length u16] then TLVs [tag u16][length u16][value], big-endian; numbers are 4 bytes, list entries a
// u16 id followed by the name. Countries, operators, rates and balances are its own; tests seed them.
package operatorserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TopUpServer {
    /** The types of the top-up requests received, in order. */
    public final List<Integer> requests = new CopyOnWriteArrayList<>();
    private final Accounts accounts;
    private final MobileMoneyServer mobileMoney;
    private final Map<Integer, String[]> countries = new LinkedHashMap<>();
    private final Map<Integer, List<Operator>> operators = new HashMap<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private ServerSocket listener;
    private int topUpCount;

    public TopUpServer(Accounts accounts, MobileMoneyServer mobileMoney) {
        this.accounts = accounts;
        this.mobileMoney = mobileMoney;
    }

    public void addCountry(int id, String name, String currency) {
        countries.put(id, new String[]{name, currency});
        operators.put(id, new ArrayList<>());
    }

    /** An operator of the country; each unit of its currency topped up costs rate in the accounts' currency. */
    public void addOperator(int countryId, int id, String name, double rate, String... topUpTypes) {
        operators.get(countryId).add(new Operator(id, name, rate, topUpTypes));
    }

    record Operator(int id, String name, double rate, String[] types) {
    }

    record Quote(double cost, String text) {
    }

    /** Listens on 127.0.0.1 at the port (0: any free one), which should be the number of the SIP switch's port. */
    public void start(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket client = listener.accept();
                    clients.add(client);
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    public int port() {
        return listener.getLocalPort();
    }

    public void stop() {
        try {
            if (listener != null) listener.close();
            for (Socket client : clients) client.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void serve(Socket client) {
        try (client) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            int first;
            client.setSoTimeout(500);
            try {
                first = in.readUnsignedShort();
            } catch (SocketTimeoutException e) {
                first = -1;
            }
            client.setSoTimeout(0);
            if (first < 0) topUp(in, client.getOutputStream());
            else mobileMoney.session(first, in, client.getOutputStream());
        } catch (IOException e) {
            // the client closed the connection
        } finally {
            clients.remove(client);
        }
    }

    private void topUp(DataInputStream in, OutputStream out) throws IOException {
        String nonce = Accounts.nonce();
        new Message().add(0x0302, nonce).send(out, 0x010F);
        String user = null;
        Quote quote = null;
        while (true) {
            int type = in.readUnsignedShort();
            Map<Integer, byte[]> tlvs = readTlvs(in);
            requests.add(type);
            if (type == 527) user = accounts.userOf(nonce, text(tlvs, 770));
            else if (!text(tlvs, 769).equals(user) || !accounts.proves(user, nonce, text(tlvs, 770))) user = null;
            if (user == null) {
                new Message().send(out, 0x0202);
                return;
            }
            Message reply = new Message();
            if (type == 527) {
                nonce = Accounts.nonce();
                reply.add(0x0302, nonce);
                for (Map.Entry<Integer, String[]> country : countries.entrySet())
                    reply.add(0x0307, country.getKey(), country.getValue()[0]);
                reply.send(out, 0x020A);
            } else if (type == 267) {
                int country = number(tlvs, 799);
                reply.add(0x0308, countries.get(country)[1]);
                for (Operator operator : operators.get(country)) {
                    reply.add(0x0304, operator.id, operator.name);
                    for (int i = 0; i < operator.types.length; i++) reply.add(0x0313, i + 1, operator.types[i]);
                }
                reply.send(out, 0x020B);
            } else if (type == 268) {
                quote = quote(number(tlvs, 802), number(tlvs, 803), text(tlvs, 774));
                boolean covered = quote != null && quote.cost <= accounts.balance(user);
                reply.add(0x0320, covered ? "1" : "0")
                        .add(0x031B, quote == null ? "Invalid top-up" : covered ? quote.text : "Insufficient balance")
                        .add(0x030A, Accounts.money(quote == null ? 0 : quote.cost)).add(0x0306, text(tlvs, 774))
                        .add(0x0324, accounts.currency)
                        .send(out, 0x020C);
            } else if (type == 269) {
                boolean done = quote != null && accounts.charge(user, quote.cost);
                reply.add(0x0310, done ? String.valueOf(++topUpCount) : "").add(0x0317, done ? "1" : "0")
                        .add(0x031E, done ? "Success" : "Failed")
                        .add(0x031B, !done ? (quote == null ? "No top-up to carry out" : "Insufficient balance")
                                : quote.text + " done; balance " + accounts.balanceText(user))
                        .send(out, 0x020D);
                quote = null;
            }
        }
    }

    /** The cost and description of topping up the amount with the operator's top-up type; null if there is none. */
    private Quote quote(int operatorId, int topUpType, String amountText) {
        double amount;
        try {
            amount = Double.parseDouble(amountText);
        } catch (NumberFormatException e) {
            return null;
        }
        for (Map.Entry<Integer, List<Operator>> country : operators.entrySet())
            for (Operator operator : country.getValue())
                if (operator.id == operatorId && topUpType >= 1 && topUpType <= operator.types.length && amount > 0)
                    return new Quote(amount * operator.rate, "Top-up of " + Accounts.money(amount) + " "
                            + countries.get(country.getKey())[1] + " " + operator.name + " "
                            + operator.types[topUpType - 1]);
        return null;
    }

    static Map<Integer, byte[]> readTlvs(DataInputStream in) throws IOException {
        byte[] body = new byte[in.readUnsignedShort()];
        in.readFully(body);
        Map<Integer, byte[]> tlvs = new HashMap<>();
        ByteBuffer buffer = ByteBuffer.wrap(body);
        while (buffer.remaining() >= 4) {
            int tag = buffer.getShort() & 0xFFFF;
            byte[] value = new byte[buffer.getShort() & 0xFFFF];
            buffer.get(value);
            tlvs.put(tag, value);
        }
        return tlvs;
    }

    static String text(Map<Integer, byte[]> tlvs, int tag) {
        return tlvs.containsKey(tag) ? new String(tlvs.get(tag), StandardCharsets.UTF_8) : "";
    }

    static int number(Map<Integer, byte[]> tlvs, int tag) {
        return tlvs.containsKey(tag) ? ByteBuffer.wrap(tlvs.get(tag)).getInt() : -1;
    }

    /** A message being built; send writes it in one piece. */
    static class Message extends ByteArrayOutputStream {
        Message add(int tag, String value) {
            return add(tag, value.getBytes(StandardCharsets.UTF_8));
        }

        Message add(int tag, int id, String name) {
            byte[] text = name.getBytes(StandardCharsets.UTF_8);
            return add(tag, ByteBuffer.allocate(2 + text.length).putShort((short) id).put(text).array());
        }

        Message add(int tag, byte[] value) {
            write(ByteBuffer.allocate(4).putShort((short) tag).putShort((short) value.length).array(), 0, 4);
            write(value, 0, value.length);
            return this;
        }

        void send(OutputStream out, int type) throws IOException {
            out.write(ByteBuffer.allocate(4 + count).putShort((short) type).putShort((short) count)
                    .put(buf, 0, count).array());
            out.flush();
        }
    }
}
