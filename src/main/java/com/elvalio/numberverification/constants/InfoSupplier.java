/*
 * Static, process-wide store of verification settings: server base URL, API key, client id,
 * message prefix and suffix, enabled channels, attempt and timing limits, an icon resource and
 * links to messaging bots. Setters and build methods fill it, and other code such as
 * MobileConfigController reads it through getters. Whatever reads a value before its setter runs
 * sees null or the default set here.
 */
package com.elvalio.numberverification.constants;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.util.ArrayList;
import java.util.Arrays;

public class InfoSupplier {

    private static String baseUrl;
    private static String prefix;
    private static String clientId;
    private static String suffix;
    private static String apiKey;
    private static String apiKeyHeader = "REVE-API-KEY";

    /**
     * Each link stays null until its build method runs.
     */
    private static String telegramLink = null;
    private static String whatsappLink = null;
    private static String viberLink = null;

    /**
     * Defaults until a setter replaces them: 3 attempts, timeouts of 60 and 300, and a code expiry
     * of 30.
     */
    private static int attempts = 3;
    private static int timeout = 60;
    private static int sessionTimeout = 300;
    private static ArrayList<String> channels = new ArrayList<>(Arrays.asList("SMS", "TELEGRAM", "WHATSAPP" ));
    private static int icon = R.drawable.ic_whatsapp_verify_options;

    private static int codeExpiry = 30;

    public static final int NONE = 0;

    /**
     * True only when the five strings are non-null and the channel list is non-empty and lacks
     * CALL. The default list passes the channel checks, so only the strings matter until
     * setChannels runs.
     */
    public static boolean isReadyWithoutCall() {
        return baseUrl != null
                && channels.size() > 0
                && prefix != null
                && clientId != null
                && suffix != null
                && apiKey != null
                && !channels.contains("CALL");

    }

    /**
     * Joined as given, without URL encoding, so spaces or ampersands in text go into the link
     * unchanged.
     */
    public static void buildWhatsappLink(String botNumber, String text ) {
        whatsappLink = "https://wa.me/"+botNumber+"?text="+text;
    }

    public static int getIcon() {
        return icon;
    }

    public static int getSessionTimeout() {
        return sessionTimeout;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Example: prefix A, message 123 and suffix B give A,123,B; an unset prefix or suffix appears
     * as the word null.
     */
    public static String wrap(String message) {
        return prefix + "," + message + "," + suffix;
    }

    public static int getCodeExpiry() {
        return codeExpiry;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static String getApiKeyHeader() {
        return apiKeyHeader;
    }

    public static String getTelegramLink() {
        return telegramLink;
    }

    public static int getAttempts() {
        return attempts;
    }

    public static int getTimeout() {
        return timeout;
    }

    /**
     * Returns the stored list itself, so a caller's edits change what the channel checks see.
     */
    public static ArrayList<String> getChannels() {
        return channels;
    }

    public static String getWhatsappLink() {
        return whatsappLink;
    }

    public static String getViberLink() {
        return viberLink;
    }

    public static void buildViberLink(String botUri, String context) {
        viberLink = "viber://pa?chatURI=" + botUri + "&context=" + context;
    }

    public static boolean hasAppChannel() {
        return channels.contains("TELEGRAM") || channels.contains("WHATSAPP") || channels.contains("VIBER");
    }

    /**
     * A list holding only HUAWEI also counts.
     */
    public static boolean hasSmsChannel() {
        return channels.contains("SMS") || channels.contains("HUAWEI");
    }

    public static void setIcon(int icon) {
        InfoSupplier.icon = icon;
    }

    public static void setSessionTimeout(int sessionTimeout) {
        InfoSupplier.sessionTimeout = sessionTimeout;
    }

    public static void setBaseUrl(String baseUrl) {
        InfoSupplier.baseUrl = baseUrl;
    }

    public static void setSuffix(String suffix) {
        InfoSupplier.suffix = suffix;
    }

    public static void setClientId(String clientId) {
        InfoSupplier.clientId = clientId;
    }

    public static void setApiKey(String apiKey) {
        InfoSupplier.apiKey = apiKey;
    }

    public static void buildTelegramLink(String botUsername, String startParameter) {
         // Uses http, unlike the https WhatsApp link. The parameter is placed into the URL without
         // encoding.
         telegramLink = "http://t.me/"+botUsername+"?start="+startParameter;
    }

    public static void setAttempts(int attempts) {
        InfoSupplier.attempts = attempts;
    }

    public static void setTimeout(int timeout) {
        InfoSupplier.timeout = timeout;
    }

    public static void setPrefix(String prefix) {
        InfoSupplier.prefix = prefix;
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public static void setChannels(ArrayList<String> channels) {
        InfoSupplier.channels = channels;
    }
}
