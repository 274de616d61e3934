// Stand-in for the operator's sign-up service behind its SIP switch, which cannot be had. The app sends SIGNUP from the
// number it signs up, X-Signup telling what it asks: "signup" gets the number a PIN by SMS (kept in sms), "voicecall"
// reads the PIN out in a call to the number (kept in calls), "pinverification" checks X-Pin and creates the account,
// whose password the answer carries (X-Password); a repeated check of the right PIN gets the same answer, as the app
// repeats it while it activates. The answer's X-Signup tells the app the outcome.
package operatorserver;

import java.math.BigInteger;
import java.net.SocketAddress;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Signup {
    /** The last SMS sent to each number (the PIN alone, as the app reads it), and the last words said in a voice call to it. */
    public final Map<String, String> sms = new ConcurrentHashMap<>(), calls = new ConcurrentHashMap<>();
    private final Map<String, String> pins = new ConcurrentHashMap<>(), passwords = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final SipSwitch sipSwitch;

    Signup(SipSwitch sipSwitch) {
        this.sipSwitch = sipSwitch;
    }

    void onRequest(String request, SocketAddress from, String number) throws Exception {
        String type = SipSwitch.header(request, "X-Signup");
        String pin = pins.get(number);
        if (type.equals("signup") || type.equals("voicecall")) {
            if (pin == null || passwords.remove(number) != null) pins.put(number, pin = String.format("%04d", random.nextInt(10000)));
            if (type.equals("signup")) sms.put(number, pin);
            else calls.put(number, "Your PIN is " + pin);
            sipSwitch.reply(request, from, 200, "OK", type.equals("signup") ? "X-Signup: sms_ack\r\n" : "");
        } else if (pin == null) {
            sipSwitch.reply(request, from, 404, "No sign-up", "X-Signup: unsuccessful\r\n");
        } else if (!pin.equals(SipSwitch.header(request, "X-Pin"))) {
            sipSwitch.reply(request, from, 403, "Wrong PIN", "X-Signup: failed\r\n");
        } else {
            String password = passwords.computeIfAbsent(number, created -> {
                String made = new BigInteger(64, random).toString(16);
                sipSwitch.addAccount(created, made, "0.00", "USD");
                return made;
            });
            sipSwitch.reply(request, from, 200, "OK", "X-Signup: success\r\nX-Password: " + password + "\r\n");
        }
    }
}
