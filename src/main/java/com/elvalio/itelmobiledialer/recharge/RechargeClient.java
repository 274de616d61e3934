/*
 * Runs an account recharge against a form-posting server on a background task and shows the
 * outcome in a dialog or toast. startRecharge builds a RechargeTask, which shows a progress
 * dialog, then off the main thread either posts an online-payment form directly or first fetches a
 * nonce and posts a card, pin or balance-transfer form whose password field is an MD5 hex of
 * nonce, user and password. Replies are plain `key=value` fields split on commas or `<br/>`, and
 * the first value becomes an integer code that onPostExecute maps to a message. The outer instance
 * shares its Context, a retry counter that the card request uses and resets per startRecharge, and
 * the last card reply message.
 */
package com.elvalio.itelmobiledialer.recharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the Context that every progress dialog, alert, toast and local broadcast is built from, so
 * it must be one that can show dialogs.
 */
public class RechargeClient {

    private static final String TAG = "Mkhan";
    /**
     * Set to the trimmed second value of a card reply when that reply is not a new-nonce reply; it
     * is never cleared, so it can hold text from an earlier run.
     */
    String successMessage;
    private Context context;
    /**
     * Counts failed card attempts for one startRecharge call; the card request gives up at 5, and
     * startRecharge resets it so each recharge gets a fresh budget.
     */
    private int retryCount = 0;

    public RechargeClient(Context mContext) {
        this.context = mContext;
    }

    /**
     * Calls AsyncTask.execute, which the platform requires on the main thread. The task is fixed
     * to payment type 1, so pinNo and pinPassword arrive as params[0] and params[1] and are posted
     * as cardNo and cardSerial.
     */
    public void startRecharge(String url, String user, String password, String pinNo, String pinPassword){
        retryCount = 0;
        RechargeTask rechargeTask = new RechargeTask(url, user, password, 1);
        rechargeTask.execute(pinNo, pinPassword);
    }

    /**
     * statusCode stays -1 until a parsable reply sets it, and nonce stays null when the reply
     * carries only a code.
     */
    private static class NonceResponse {
        public int statusCode = -1;
        public String nonce;
    }

    /**
     * Produces one integer code: a server code, -1 when none could be obtained, or 1125, 1126 or
     * 1128 from the card request. onPostExecute turns that code into the user-facing result.
     */
    private class RechargeTask extends AsyncTask<String, Void, Integer> {

        /**
         * Built in the constructor, shown in onPreExecute and dismissed in onPostExecute.
         */
        private ProgressDialog progressDialog;
        /**
         * Kept in a field so the OK listener, created before the dialog exists, can dismiss it.
         */
        private AlertDialog resultDialog;

        private String url, username, password;
        /**
         * Selects the branch in doInBackground and the wording in onPostExecute: 1 card, 2 online
         * payment, 3 pin, 4 balance transfer.
         */
        private int paymentType;

        /**
         * The ProgressDialog is created here, on the thread that constructs the task, rather than
         * in doInBackground, because dialogs need the UI thread.
         */
        public RechargeTask(String _url, String _username, String _password, int _paymentType) {
            Log.i("saugatha", "RechargeAyncTask constructor");

            url = _url;
            username = _username;
            password = _password;

            paymentType = _paymentType;

            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setTitle("Processing");
        }

        /**
         * Not cancelable, so only the OK button closes it, and pressing OK always sends the local
         * broadcast. Every outcome except 110, 121 and 122 ends in this dialog.
         */
        private void showAlert(String title, String message) {
            resultDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resultDialog.dismiss();

                            // Sent through LocalBroadcastManager, so only receivers registered in
                            // this process for this action see it; the extra carries an empty
                            // string as its value.
                            Intent buyingCreditsIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
                            buyingCreditsIntent.putExtra("start_registration", "");

                            LocalBroadcastManager.getInstance(context).sendBroadcast(buyingCreditsIntent);
                        }
                    }).create();

            resultDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Stays -1 if the arguments are missing, the nonce fetch fails, or an exception
            // escapes a step before a code is assigned.
            int recharge_result = -1;

            try {
                // Any missing piece ends the task with -1, which onPostExecute reports as a plain
                // failure.
                if (url == null || username == null || password == null)
                    return -1;

                // online payment
                if (paymentType == 2) {
                    Log.i("saugatha", "calling rechargeRequestForOnlinePayments....");

                    // This branch needs four params, in the order amount, transaction reference,
                    // currency and payment type; fewer throws inside the try and leaves the result
                    // at -1.
                    String customerId = username;
                    String amount = params[0];
                    String transactionRef = params[1];
                    String currency = params[2];
                    // This local String shadows the int field for the rest of the block, so the
                    // value posted is the caller's string, not 2.
                    String paymentType = params[3];

                    recharge_result = rechargeRequestForPaypal(customerId, amount, currency, paymentType, transactionRef);
                    Log.d(TAG, "Response code : " + recharge_result + " Description : " + describeResponse(recharge_result));
                } else {
                    // Returns null only when the POST itself throws, in which case the result
                    // stays -1.
                    NonceResponse nResponse = fetchNonce(url, username);
                    if (nResponse != null) {
                        Log.d(TAG, "Status Code :" + nResponse.statusCode + " Nonce :" + nResponse.nonce);

                        // The nonce reply's own code becomes the result when no nonce comes back.
                        // For example, the reply `code=109` parses to ["109"], so the nonce is
                        // null and the user sees "Invalid User".
                        recharge_result = nResponse.statusCode;
                        Log.d(TAG, "Response code : " + recharge_result + " Description : " + describeResponse(recharge_result));
                        if (nResponse.nonce != null) {
                            // Computed once for the pin and transfer requests; the card request
                            // ignores it and hashes again, because it may receive a newer nonce.
                            String hash = md5Hex(nResponse.nonce, username, password);

                            if (paymentType == 1) { // card
                                recharge_result = rechargeRequestByCardHttpPost(params[0], params[1], nResponse.nonce);
                                Log.d(TAG, "Response code : " + recharge_result + " Description : " + describeResponse(recharge_result));
                            } else if (paymentType == 3) { // pin
                                recharge_result = rechargeRequestByPinHttpPost(params[0], params[1], hash, nResponse.nonce);
                                Log.d(TAG, "Response code : " + recharge_result + " Description : " + describeResponse(recharge_result));
                            } else if (paymentType == 4) { // balance transfer
                                Log.i("saugatha", "payment type balance transfer");

                                recharge_result = rechargeRequestByBalanceTransferHttpPost(params[0], params[1], hash, nResponse.nonce);
                                Log.d(TAG, "Response code : " + recharge_result + " Description : " + describeResponse(recharge_result));
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // An exception keeps whatever code was last assigned, for example the nonce status
                // if the recharge call itself threw.
                ex.printStackTrace();
            }

            return recharge_result;

        }

        @Override
        protected void onPreExecute() {
            Log.i("saugatha", ">>>>>>>>>>>>>>>>onPreExecute..............");

            progressDialog.setMessage("One Moment...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            String error_msg = null;
            // Codes 1125, 1126, 1128 and -1 fall through to default. For example, 1126 with
            // payment type 4 shows "Balance transfer Failed".
            switch (result) {
                case 0:
                    showAlert("Success", "Recharge Successful");
                    return;
                case 118:
                    // With payment type 2 none of these branches match, so a 118 result returns
                    // without any dialog.
                    if (paymentType == 1)
                        showAlert("Success", "Recharge Successful");
                    else if (paymentType == 4)
                        showAlert("Success", "Balance transfer Successful");
                    else if (paymentType == 3)
                        showAlert("Success", "Recharge by pin Successful");

                    return;
                case 101:
                    error_msg = "Recharge Failed, Internal server error";
                    break;
                case 109:
                case 103:
                    error_msg = "Recharge Failed, Invalid User";
                    break;
                case 108:
                    error_msg = "Recharge Failed, Invalid password";
                    break;
                case 105:
                    error_msg = "Recharge Failed, Insufficient Parameter";
                    break;
                case 114:
                    error_msg = "Recharge Failed, Invalid parameter";
                    break;
                case 124:
                    error_msg = "Recharge Failed, Currency Mismatch";
                    break;
                case 125:
                    error_msg = "Recharge Failed, Duplicate Request";
                    break;
                case 110:
                    // A new-nonce code ends silently. The card request has already retried once
                    // with the new nonce, so for cards this is reached only if the second reply is
                    // also 110.
                    return;
                case 120:
                    if (paymentType == 4)
                        error_msg = "Balance transfer Failed, Payment Failure";
                    else if (paymentType == 3)
                        error_msg = "Recharge by pin failed";
                    else
                        error_msg = "Recharge Failed, Payment Failure";
                    break;
                case 119:
                    error_msg = "Recharge Failed, Invalid Information";
                    break;
                case 121:
                    // Codes 121 and 122 show only a short toast and return, so no dialog and no
                    // broadcast follow.
                    Toast.makeText(context, "Number of Recharge count not within valid range", Toast.LENGTH_SHORT).show();
                    return;
                case 122:
                    Toast.makeText(context, "Recharge History found", Toast.LENGTH_SHORT).show();
                    return;
                case 123:
                    error_msg = "Recharge Failed, Amount Mismatch";
                    break;
                case 130:
                    error_msg = "Recharge Failed, Incomplete Payment";
                    break;
                case 131:
                    error_msg = "Recharge Failed, Transaction was cancelled";
                    break;
                case 132:
                    error_msg = "Recharge Failed, Payment refused by aquirer";
                    break;
                case 133:
                    error_msg = "Recharge Failed, Uncertain Payment";
                    break;
                default:
                    if (paymentType == 4)
                        error_msg = "Balance transfer Failed";
                    else
                        error_msg = "Recharge Failed";
                    break;
            }
            // Reached by every case that breaks; error_msg is always set there.
            showAlert("Error", error_msg);
        }

        /**
         * Uses HttpURLConnection, unlike the other requests. It posts the card form, and if the
         * server answers 110 with a fresh nonce, posts once more with that nonce. Results are -1
         * for a non-200 status, 1128 for an unparsable reply, 1126 for a parse exception and 1125
         * when attempts run out.
         */
        private int rechargeRequestByCardHttpPost(String cardNo, String cardSerial, String nonce) {
            int recharge_result = -1;
            // Replaced by the server's nonce on a 110 reply, so a retry from the catch block uses
            // the newest nonce.
            String nonceForResponse = nonce;
            // Set once the output stream is opened, so a retry happens only when the failure came
            // before the body could be written, and a request that may have reached the server is
            // not sent again.
            boolean requestSent = false;

            Log.d(TAG, "*******Inside rechargeRequestByCardHttpPost*******");
            try {
                Log.d(TAG, "Provided Card serial " + cardSerial);

                HttpURLConnection huc = (HttpURLConnection) new URL(url).openConnection();

                // Waits 20 s to connect and 60 s for the reply.
                huc.setConnectTimeout(20000);
                huc.setReadTimeout(60000);

                // The plain password is never sent; only the hex digest of nonce, user and
                // password goes in the "password" field.
                String hash = md5Hex(nonce, username, password);

                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("user", username);
                paramMap.put("password", hash);
                paramMap.put("nonce", nonce);
                paramMap.put("type", "recharge");
                paramMap.put("paymentType", String.valueOf(1));
                // cardSerial is posted only when it is non-empty; cardNo is always posted, even if
                // it is null.
                if (!TextUtils.isEmpty(cardSerial)) {
                    paramMap.put("cardSerial", cardSerial);
                }
                paramMap.put("cardNo", cardNo);
                String body = FormBodyBuilder.build(paramMap, TAG);

                huc.setDoOutput(true);
                huc.setRequestMethod("POST");
                // The length is taken from getBytes() in the default charset, and PrintWriter also
                // writes in the default charset, so the declared length matches the bytes written.
                huc.setFixedLengthStreamingMode(body.getBytes().length);
                huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                OutputStream os = huc.getOutputStream();
                requestSent = true;
                PrintWriter pw = new PrintWriter(os);
                pw.print(body);
                pw.close();

                int httpStatus = huc.getResponseCode();

                Log.d("RateActivity", "HTTP status code " + httpStatus);

                // Any non-200 status ends with -1, which onPostExecute reports as a plain failure.
                if (httpStatus != HttpURLConnection.HTTP_OK) {
                    Log.e("Mkhan", "HTTP status code is not http ok!!!. status code : " + httpStatus);
                    huc.disconnect();
                    return -1;
                }

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(huc.getInputStream()));
                StringBuilder jsonStringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null)
                    jsonStringBuilder.append(line);
                bufferedReader.close();

                String jsonResult = jsonStringBuilder.toString().trim();

                Log.d(TAG, "Response before parsing " + jsonResult);

                try {
                    Log.d(TAG, "Response before parsing " + jsonResult.trim());
                    // For example, `status=110<br/>nonce=ab12` parses to ["110","ab12"], giving
                    // result 110 and a new nonce "ab12". `status=118<br/>msg=Done` gives 118, and
                    // "Done" is stored in successMessage.
                    String parsedResponse[] = parseBrResponse(jsonResult.trim());

                    if (parsedResponse == null) {
                        // A field without exactly one '=' makes the parser return null, so 1128
                        // marks a reply that was received but could not be read.
                        recharge_result = 1128;
                    } else {
                        recharge_result = Integer.parseInt(parsedResponse[0]);
                        if (parsedResponse.length > 1) {
                            if (recharge_result == 110)
                                nonceForResponse = parsedResponse[1].trim();
                            else {
                                successMessage = parsedResponse[1].trim();
                                Log.d(TAG, "RechargeByCardSuccessfulMessage: " + successMessage);
                            }
                        }
                    }
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    // Also reached when the first value is not an integer, because
                    // Integer.parseInt throws NumberFormatException.
                    return 1126;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return 1126;
                }

                huc.disconnect();

                // Only a new-nonce code leads to the second round; every other code, including
                // success, returns here.
                if (recharge_result != 110)
                    return recharge_result;

                // the server created a new nonce, so the request is sent once more with it
                Log.d(TAG, "Got new nonce: " + nonceForResponse + " Sending request again with new nonce");

                // The second round repeats the same form with the new nonce and a freshly computed
                // hash. Its reply is not checked for 110 again, so one call sends at most two
                // POSTs.
                huc = (HttpURLConnection) new URL(url).openConnection();

                huc.setConnectTimeout(20000);
                huc.setReadTimeout(60000);

                hash = md5Hex(nonceForResponse, username, password);

                paramMap = new HashMap<>();
                paramMap.put("user", username);
                paramMap.put("password", hash);
                paramMap.put("nonce", nonceForResponse);
                paramMap.put("type", "recharge");
                paramMap.put("paymentType", String.valueOf(1));
                if (!TextUtils.isEmpty(cardSerial)) {
                    paramMap.put("cardSerial", cardSerial);
                }
                paramMap.put("cardNo", cardNo);
                body = FormBodyBuilder.build(paramMap, TAG);

                huc.setDoOutput(true);
                huc.setRequestMethod("POST");
                huc.setFixedLengthStreamingMode(body.getBytes().length);
                huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                os = huc.getOutputStream();
                pw = new PrintWriter(os);
                pw.print(body);
                pw.close();

                httpStatus = huc.getResponseCode();

                Log.d("RateActivity", "HTTP status code " + httpStatus);

                if (httpStatus != HttpURLConnection.HTTP_OK) {
                    Log.e("Mkhan", "HTTP status code is not http ok!!!. status code : " + httpStatus);
                    huc.disconnect();
                    return -1;
                }

                bufferedReader = new BufferedReader(new InputStreamReader(huc.getInputStream()));
                jsonStringBuilder = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null)
                    jsonStringBuilder.append(line);
                bufferedReader.close();

                jsonResult = jsonStringBuilder.toString().trim();

                Log.d(TAG, "Response before parsing " + jsonResult);

                try {
                    Log.d(TAG, "Response before parsing " + jsonResult.trim());
                    String parsedResponse[] = parseBrResponse(jsonResult.trim());

                    // The order of the checks differs from the first round, but the outcome does
                    // not: null gives 1128, otherwise the first value is the code.
                    if (parsedResponse != null) {
                        recharge_result = Integer.parseInt(parsedResponse[0]);
                        if (parsedResponse.length > 1) {
                            successMessage = parsedResponse[1].trim();
                            Log.d(TAG, "RechargeByCardSuccessfulMessage: " + successMessage);
                        }
                    } else {
                        recharge_result = 1128;
                    }
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    return 1126;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return 1126;
                }

                huc.disconnect();
                return recharge_result;
            } catch (Exception ex) {
                Log.e(TAG, "Exeption during httpExecute of rechargeRequestByCardHttpPost -" + ex);
                retryCount++;
                // For example, if connecting fails every time, retryCount goes 1, 2, 3, 4, 5
                // across the first call and four recursive calls, and the fifth failure returns
                // 1125.
                if (retryCount >= 5 || requestSent)
                    return 1125;
                // The recursive call starts with requestSent false again, but the shared
                // retryCount keeps counting.
                return rechargeRequestByCardHttpPost(cardNo, cardSerial, nonceForResponse);
            }
        }

        /**
         * Posts the pin form through the Apache client with the hash and nonce prepared in
         * doInBackground. The HTTP status is not checked; the code comes only from the parsed
         * body. A 110 reply is returned as is, with no second round.
         */
        private int rechargeRequestByPinHttpPost(String pinNo, String pinPassword, String hash, String nonce) {
            int recharge_result = -1;

            Log.d(TAG, "*******Inside rechargeRequestByPinHttpPost*******");
            try {
                CloseableHttpClient client = new DefaultHttpClient();

                ArrayList nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("user", username));
                nameValuePairs.add(new BasicNameValuePair("nonce", nonce));
                nameValuePairs.add(new BasicNameValuePair("password", hash));
                nameValuePairs.add(new BasicNameValuePair("type", "recharge"));
                nameValuePairs.add(new BasicNameValuePair("paymentType", String.valueOf(3)));
                nameValuePairs.add(new BasicNameValuePair("pinNo", pinNo));
                nameValuePairs.add(new BasicNameValuePair("pinPassword", pinPassword));

                HttpEntityEnclosingRequestBase post = new HttpPost(url);
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs, (String) null));

                HttpResponse httpResponse = client.execute(post);

                HttpEntity httpEntity = httpResponse.getEntity();

                // An empty entity leaves the result at -1.
                if (httpEntity == null) {
                    Log.d(TAG, "responseEntity is null");
                } else {
                    try {
                        String jsonResult = EntityUtils.toString(httpResponse.getEntity());

                        Log.d(TAG, "Response before parsing " + jsonResult.trim());
                        // For example, the body `status=118` parses to ["118"] and returns 118. A
                        // body whose first value is not a number throws, is caught below, and
                        // leaves -1.
                        String parsedResponse[] = parseResponse(jsonResult.trim());
                        if (parsedResponse != null) {
                            recharge_result = Integer.parseInt(parsedResponse[0]);
                        }
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Exeption during httpExecute of rechargeRequestByPinHttpPost -" + ex);
            }
            return recharge_result;
        }

        /**
         * Like the pin request, but it posts type "balanceTransfer" with no paymentType field.
         * pinNo is sent as pinNoToRecharge, together with the amount to move.
         */
        private int rechargeRequestByBalanceTransferHttpPost(String pinNo, String transferAmount, String hash, String nonce) {
            int recharge_result = -1;

            Log.d(TAG, "*******Inside rechargeRequestByBalanceTransferHttpPost*******");
            try {
                CloseableHttpClient client = new DefaultHttpClient();

                ArrayList nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("user", username));
                nameValuePairs.add(new BasicNameValuePair("nonce", nonce));
                nameValuePairs.add(new BasicNameValuePair("password", hash));
                nameValuePairs.add(new BasicNameValuePair("type", "balanceTransfer"));
                nameValuePairs.add(new BasicNameValuePair("pinNoToRecharge", pinNo));
                nameValuePairs.add(new BasicNameValuePair("transferAmount", transferAmount));

                HttpEntityEnclosingRequestBase post = new HttpPost(url);
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs, (String) null));

                HttpResponse httpResponse = client.execute(post);

                // The logged URL leaves out the hashed password field.
                Log.v(TAG, "Balance Tranfer URL: " + url + "user=" + username + "&nonce=" + nonce
                        + "&type=balanceTransfer&pinNoToRecharge=" + pinNo + "&transferAmount=" + transferAmount);

                HttpEntity httpEntity = httpResponse.getEntity();

                if (httpEntity == null) {
                    Log.d(TAG, "responseEntity is null");
                } else {

                    try {
                        String jsonResult = EntityUtils.toString(httpEntity);

                        Log.d(TAG, "Response before parsing " + jsonResult.trim());
                        String parsedResponse[] = parseResponse(jsonResult.trim());
                        if (parsedResponse != null)
                            recharge_result = Integer.parseInt(parsedResponse[0]);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Exeption during httpExecute of rechargeRequestByBalanceTransferHttpPost -" + ex);
            }
            return recharge_result;
        }

        /**
         * Posts the online-payment form without any nonce or hash, using customerId, which
         * doInBackground takes from the username. The paymentType parameter is the caller's string
         * and shadows the task field inside this method.
         */
        private int rechargeRequestForPaypal(String customerId, String amount, String currency, String paymentType, String transactionRef) {
            int recharge_result = -1;

            HttpEntityEnclosingRequestBase httpPost = null;
            CloseableHttpClient httpClient = null;

            try {
                httpClient = new DefaultHttpClient();
                httpPost = new HttpPost(url);

                ArrayList nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("CustomerID", customerId));
                nameValuePairs.add(new BasicNameValuePair("paymentType", paymentType));
                nameValuePairs.add(new BasicNameValuePair("Transaction_Ref", transactionRef));
                nameValuePairs.add(new BasicNameValuePair("Amount", amount));
                nameValuePairs.add(new BasicNameValuePair("Currency", currency));

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, (String) null));
                HttpResponse httpResponse = httpClient.execute(httpPost);

                HttpEntity httpEntity = httpResponse.getEntity();

                if (httpEntity == null)
                    Log.d(TAG, "responseEntity is null");
                else {
                    try {
                        String jsonResult = EntityUtils.toString(httpResponse.getEntity());

                        Log.d(TAG, "Response before parsing " + jsonResult.trim());
                        // A reply with exactly two `<br/>` parts counts as success only when the
                        // first part is exactly "0". For example, `0<br/>ok` gives 0, which shows
                        // "Recharge Successful", while `1<br/>x` leaves -1.
                        String[] strings = jsonResult.trim().split("<br/>");
                        if (strings.length == 2) {
                            String status = strings[0];
                            if (status.equals("0"))
                                recharge_result = 0;
                        } else {
                            // Any other shape falls back to comma-separated `key=value` parsing.
                            String parsedResponse[] = parseResponse(jsonResult.trim());
                            if (parsedResponse != null)
                                recharge_result = Integer.parseInt(parsedResponse[0]);
                        }
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Exeption during rechargeRequestForOnlinePayments -" + ex);
            }

            return recharge_result;
        }

    }

    /**
     * Splits on commas, then each field on '=', and keeps only the values, in order. For example,
     * `status=0,nonce=ab` gives ["0","ab"]. Values are not trimmed here, unlike in
     * parseBrResponse. A field without exactly one '=' makes the whole result null, for example an
     * empty reply, `nonce=` or `a=b=c`.
     */
    private String[] parseResponse(String response) {
        Log.d(TAG, "Trying to parse server response");
        String[] response_result = null;

        String[] fields = response.split(",");
        response_result = new String[fields.length];

        for (int i = 0; i < fields.length; ++i) {
            String tokens[] = fields[i].split("=");
            if (tokens.length != 2)
                return null;

            Log.d(TAG, fields[i].trim());
            response_result[i] = tokens[1];
        }
        return response_result;
    }

    /**
     * Posts only the user name and returns a NonceResponse, or null if the POST throws. A reply of
     * one value sets just the code, a reply of two values also sets the nonce, and three or more
     * values leave the defaults of -1 and null.
     */
    private NonceResponse fetchNonce(String url, String username) {
        Log.d(TAG, "**********Inside get nonce new************");
        NonceResponse nonceResponse = new NonceResponse();
        HttpResponse httpResponse;

        try {
            CloseableHttpClient client = new DefaultHttpClient();
            HttpEntityEnclosingRequestBase post = new HttpPost(url);
            ArrayList nameValuePairs = new ArrayList<>(1);
            nameValuePairs.add(new BasicNameValuePair("user", username));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, (String) null));
            httpResponse = client.execute(post);

            Log.v(TAG, "Nonce URL: " + url + "user=" + username);
        } catch (Exception ex) {

            Log.e(TAG, "Exeption while http execute of get nonce - " + ex);
            ex.printStackTrace();
            return null;
        }

        // With no entity the defaults are returned, so doInBackground sees status -1 and no nonce.
        if (httpResponse.getEntity() == null)
            Log.d(TAG, "responseEntity is null");
        else {
            try {
                String jsonResult = EntityUtils.toString(httpResponse.getEntity());
                Log.d(TAG, "Response before parsing " + jsonResult.trim());
                String parsedResponse[] = parseResponse(jsonResult.trim());
                if (parsedResponse != null) {
                    if (parsedResponse.length == 1) {
                        // A non-numeric first value throws NumberFormatException, which neither
                        // catch below handles. It propagates to doInBackground's catch, and the
                        // result stays -1.
                        nonceResponse.statusCode = Integer.parseInt(parsedResponse[0]);
                        nonceResponse.nonce = null;
                    } else if (parsedResponse.length == 2) {
                        nonceResponse.statusCode = Integer.parseInt(parsedResponse[0]);
                        nonceResponse.nonce = parsedResponse[1];
                    }
                } else {
                    nonceResponse.statusCode = -1;
                    nonceResponse.nonce = null;
                    Log.d(TAG, "Response can not be parsed properly");
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return nonceResponse;

    }

    /**
     * Used only to label codes in log lines; any code not listed, such as -1 or 1125, gives null.
     */
    private static String describeResponse(int responseCode) {
        String description = null;

        switch (responseCode) {
            case 109: {
                description = "RESPONSE_INVALID_USER";
                break;
            }
            case 106: {
                description = "RESPONSE_INVALID_NONCE";
                break;
            }
            case 110: {
                description = "RESPONSE_NEW_NONCE_CREATED";
                break;
            }
            case 101: {
                description = "RESPONSE_INTERNAL_SERVER_ERROR";
                break;
            }
            case 108: {
                description = "RESPONSE_INVALID_PASSWORD";
                break;
            }
            case 122: {
                description = "RESPONSE_RECHARGE_HISTORY_FOUND";
                break;
            }
            case 121: {
                description = "RESPONSE_COUNT_NOT_WITHIN_VALID_RANGE";
                break;
            }
            case 118: {
                description = "RESPONSE_PAYMENT_SUCCESSFUL";
                break;
            }
            case 119: {
                description = "RESPONSE_INVALID_SERIAL_CARD_NO";
                break;
            }
            case 120: {
                description = "RESPONSE_PAYMENT_FAILURE";
                break;
            }
            case 0: {
                description = "RESPONSE_ONLINE_PAYMENT_SUCCESSFUL";
                break;
            }
            case 103: {
                description = "RESPONSE_ONLINE_PAYMENT_INVALID_PIN";
                break;
            }
            case 114: {
                description = "RESPONSE_ONLINE_PAYMENT_INVALID_PARAM";
                break;
            }
            case 105: {
                description = "RESPONSE_ONLINE_PAYMENT_INSUFFICIENT_PARAM";
                break;
            }
            case 125: {
                description = "RESPONSE_ONLINE_PAYMENT_DUPLICATE_PAYMENT_REQUEST";
                break;
            }
            case 124: {
                description = "RESPONSE_ONLINE_PAYMENT_CURRENCY_UNMATCHED";
                break;
            }
        }

        return description;
    }

    /**
     * Concatenates nonce, user and password in that order, with no separator, hashes the UTF-8
     * bytes with MD5, and returns 32 lowercase hex characters.
     */
    private static String md5Hex(String nonce, String user, String password) {
        String toBeHashed = nonce + user + password;

        // The password is replaced by stars in the log line.
        Log.d(TAG, "String to be md5 " + nonce + user + "***");
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(toBeHashed.getBytes("UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // If getInstance throws, md is still null here and this call throws.
        byte byteData[] = md.digest();

        // convert the bytes to hex format
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < byteData.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so
            // leading zeros survive. For example, byte 0x0a gives 266, "10a" and then "0a", and
            // byte 0xff gives 511, "1ff" and then "ff".
            sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Uses `<br/>` as the field separator when the reply contains it, otherwise commas, then
     * applies the same exactly-one-'=' rule as parseResponse but trims each value. For example,
     * `status=118<br/>msg= Done ` gives ["118","Done"].
     */
    private static String[] parseBrResponse(String response) {
        Log.d(TAG, "Trying to parse server response");
        String[] response_result = null;
        String[] fields = null;
        if (response.contains("<br/>"))
            fields = response.split("<br/>");
        else fields = response.split(",");
        response_result = new String[fields.length];

        for (int i = 0; i < fields.length; ++i) {
            String tokens[] = fields[i].split("=");
            if (tokens.length != 2)
                return null;
            Log.d(TAG, fields[i].trim());
            response_result[i] = tokens[1].trim();
            Log.d(TAG, "RechargeByCard parsed response:  " + response_result[i]);
        }
        return response_result;
    }

}
