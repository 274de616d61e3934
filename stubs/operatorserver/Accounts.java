// Stand-in for the operator's billing accounts, which cannot be had: each dialer account's password and balance.
// The top-up, mobile-money and recharge parts check logins against it, charge it and raise it.
package operatorserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {
    public String currency = "USD";
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Double> balances = new ConcurrentHashMap<>();

    public void add(String user, String password, double balance) {
        passwords.put(user, password);
        balances.put(user, balance);
    }

    public double balance(String user) {
        return balances.getOrDefault(user, 0.0);
    }

    String balanceText(String user) {
        return money(balance(user)) + " " + currency;
    }

    boolean exists(String user) {
        return user != null && passwords.containsKey(user);
    }

    /** Takes the amount off the balance if the balance covers it; a negative amount raises the balance. */
    synchronized boolean charge(String user, double amount) {
        if (!exists(user) || balance(user) < amount) return false;
        balances.put(user, balance(user) - amount);
        return true;
    }

    /** Whether hash is the lower-case hex MD5 of nonce + user + the user's password, as the app proves a login. */
    boolean proves(String user, String nonce, String hash) {
        return exists(user) && nonce != null && md5(nonce + user + passwords.get(user)).equals(hash);
    }

    /** The user whose password this hash proves with the nonce, or null. */
    String userOf(String nonce, String hash) {
        for (String user : passwords.keySet()) if (proves(user, nonce, hash)) return user;
        return null;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String nonce() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }
}
