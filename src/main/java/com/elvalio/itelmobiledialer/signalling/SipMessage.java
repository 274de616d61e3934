package com.elvalio.itelmobiledialer.signalling;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One SIP request or response as received: the first line, the headers (the first of each name)
 * and the body.
 */
public class SipMessage {
    public final String text;
    public final String firstLine;
    public final String body;
    private final Map<String, String> headers = new HashMap<String, String>();

    public SipMessage(String text) {
        this.text = text;
        // Headers end at the first blank line. Without one, the whole text is header lines and the
        // body is empty.
        int end = text.indexOf("\r\n\r\n");
        String[] lines = (end < 0 ? text : text.substring(0, end)).split("\r\n");
        firstLine = lines[0];
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            // Lines with no name before the colon are skipped. Names are stored lower-case, so
            // lookups ignore case, and a repeated name keeps its first value.
            if (colon > 0)
                headers.putIfAbsent(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
        }
        // The body starts after the four bytes of CRLFCRLF.
        body = end < 0 ? "" : text.substring(end + 4);
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    public boolean isResponse() {
        return firstLine.startsWith("SIP/2.0 ");
    }

    public int status() {
        return Integer.parseInt(firstLine.split(" ")[1]);
    }

    public String reason() {
        // The limit of 3 keeps spaces in the reason: "SIP/2.0 404 Not Found" gives "Not Found".
        return firstLine.split(" ", 3)[2];
    }

    /** The request's method; for a response, the method of the request it answers. */
    public String method() {
        // For a response, "CSeq: 3 REGISTER" gives REGISTER.
        return isResponse() ? header("CSeq").split(" ")[1] : firstLine.split(" ")[0];
    }

    /** A parameter of a header, such as the nonce in WWW-Authenticate. */
    public String param(String header, String name) {
        // The name is used as a regex. The value runs to a quote, comma or semicolon, with the
        // quote optional: nonce="ab12" gives ab12.
        Matcher matcher = Pattern.compile(name + "=\"?([^\",;]*)").matcher(header(header));
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The answer to this request, with its Via, From, To, Call-ID and CSeq. */
    public String response(int code, String reason, String headers) {
        return response(code, reason, headers, "");
    }

    public String response(int code, String reason, String headers, String body) {
        StringBuilder builder = new StringBuilder("SIP/2.0 " + code + " " + reason + "\r\n");
        // Headers are copied as received; To gets no tag added.
        for (String name : new String[]{"Via", "From", "To", "Call-ID", "CSeq"})
            builder.append(name).append(": ").append(header(name)).append("\r\n");
        return builder.append(headers).append("Content-Length: ").append(body.getBytes(StandardCharsets.UTF_8).length).append("\r\n\r\n").append(body).toString();
    }
}
