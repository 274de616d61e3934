// Stand-in for the operator's mobile-money server, which cannot be had: it sends money from a dialer account to a
// bank account of another country, as mobilemoney.MobileMoneyConnection and MoneyTransferActivity speak to it over
// the switch's TCP port (see TopUpServer for the framing). Countries, banks, fees, rates and transfers are its own.
package operatorserver;

import static operatorserver.TopUpServer.number;
import static operatorserver.TopUpServer.text;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import operatorserver.TopUpServer.Message;

public class MobileMoneyServer {
    /** The types of the mobile-money requests received, in order. */
    public final List<Integer> requests = new CopyOnWriteArrayList<>();
    private final Accounts accounts;
    private final Map<Integer, Country> countries = new LinkedHashMap<>();
    private final Map<String, List<String[]>> transfers = new ConcurrentHashMap<>();
    private int transferCount;

    public MobileMoneyServer(Accounts accounts) {
        this.accounts = accounts;
    }

    /** fee is a share of the amount; fee and SMS cost are in the country's currency; rate converts to the accounts'. */
    record Country(String name, String currency, double rate, double fee, double smsCost,
                   Map<String, List<String>> banks) {
    }

    public void addCountry(int id, String name, String currency, double rate, double fee, double smsCost) {
        countries.put(id, new Country(name, currency, rate, fee, smsCost, new LinkedHashMap<>()));
    }

    public void addBank(int countryId, String bank, String... accountTypes) {
        countries.get(countryId).banks.put(bank, List.of(accountTypes));
    }

    /** One connection, whose first message type has been read. */
    void session(int type, DataInputStream in, OutputStream out) throws IOException {
        String nonce = "";
        String quoteNonce = null;
        double[] quote = null;
        String quoteText = null;
        for (;; type = in.readUnsignedShort()) {
            Map<Integer, byte[]> tlvs = TopUpServer.readTlvs(in);
            requests.add(type);
            String user = text(tlvs, 769);
            Message reply = new Message();
            if (type == 1154 && nonce.isEmpty()) {
                nonce = Accounts.nonce();
                reply.add(1153, nonce).add(1103, "6").send(out, 1155);
                continue;
            }
            if (!accounts.proves(user, type == 1160 ? quoteNonce : nonce, text(tlvs, 770))) {
                reply.send(out, 514);
                continue;
            }
            if (type == 1154) {
                reply.add(1103, "1");
                for (Map.Entry<Integer, Country> country : countries.entrySet())
                    reply.add(775, country.getKey(), country.getValue().name);
                reply.send(out, 1155);
            } else if (type == 1156) {
                Country country = countries.get(number(tlvs, 799));
                reply.add(776, country.currency);
                for (Map.Entry<String, List<String>> bank : country.banks.entrySet()) {
                    reply.add(1100, bank.getKey());
                    for (String accountType : bank.getValue()) reply.add(611, accountType);
                }
                reply.send(out, 1157);
            } else if (type == 1158) {
                Country country = countries.get(number(tlvs, 799));
                double amount;
                try {
                    amount = Double.parseDouble(text(tlvs, 774));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                boolean known = country != null && amount > 0 && country.banks.containsKey(text(tlvs, 1100))
                        && country.banks.get(text(tlvs, 1100)).contains(text(tlvs, 611));
                double orgCost = known ? amount * (1 + country.fee) : 0;
                double sms = known ? country.smsCost : 0;
                double debit = known ? (orgCost + sms) * country.rate : 0;
                quoteNonce = Accounts.nonce();
                quote = known && debit <= accounts.balance(user) ? new double[]{debit} : null;
                quoteText = known ? "Send " + Accounts.money(amount) + " " + country.currency + " to "
                        + text(tlvs, 1101) + " at " + text(tlvs, 1100) + " (" + text(tlvs, 611) + ") for "
                        + Accounts.money(debit) + " " + accounts.currency : null;
                reply.add(791, quote != null ? "1" : "0")
                        .add(795, quote != null ? quoteText : known ? "Insufficient balance" : "Invalid transfer")
                        .add(778, Accounts.money(orgCost)).add(780, Accounts.money(sms)).add(1153, quoteNonce)
                        .send(out, 1159);
            } else if (type == 1160) {
                boolean done = quote != null && accounts.charge(user, quote[0]);
                String[] result = {"MM" + (++transferCount), done ? "1" : "0", done ? quoteText + ": sent; balance "
                        + accounts.balanceText(user) : "Transfer failed"};
                transfers.computeIfAbsent(user, u -> new ArrayList<>()).add(result);
                reply.add(1165, result[0]).add(791, result[1]).add(795, result[2]).send(out, 1161);
                quote = null;
                quoteNonce = null;
            } else if (type == 270) {
                for (String[] transfer : transfers.getOrDefault(user, List.of()))
                    reply.add(1165, transfer[0]).add(791, transfer[1]).add(795, transfer[2]);
                reply.send(out, 526);
            }
        }
    }
}
