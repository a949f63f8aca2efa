/*
 * Runs one HTTP request for a SyncResult on an AsyncTask background thread, then reports back on
 * the main thread to a message receiver with MSG_SYNC_THREAD_FINISHED. doInBackground takes the
 * SyncResult from the input Bundle under KEY_SYNC_RESULT and hands it to _getSyncResult. That
 * method sends the request, decompresses and reads the body, and parses it or records a failure
 * code in the result. The output Bundle holds either the result or a thrown exception;
 * onPostExecute falls back to the constructor's SyncResult if none is present, and onCancelled
 * marks that same instance as cancelled.
 */
package com.calvetro.pricepirates.android.sync;

import android.os.AsyncTask;
import android.os.Bundle;

import com.calvetro.pricepirates.android.Logger;
import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.Utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLHandshakeException;

public class SyncTask extends AsyncTask<Bundle, Void, Bundle> {

    /**
     * Bundle keys shared by the input and output Bundles and by the receiver.
     */
    public static final String KEY_SYNC_RESULT = "syncResult";
    public static final String KEY_EXCEPTION = "exception";

    /**
     * Used only as a fallback in onPostExecute and in onCancelled; the background work uses the
     * instance read from the input Bundle.
     */
    private SyncResult mSyncResult;
    private SyncGenericMessageReceiver mMessageReceiver;

    SyncTask(SyncResult syncResult, SyncGenericMessageReceiver messageReceiver) {
        mSyncResult = syncResult;
        mMessageReceiver = messageReceiver;
    }

    @Override
    protected Bundle doInBackground(Bundle... params) {
        Bundle bndleRes = new Bundle();
        SyncResult syncResult;
        try {
            // Errors raised before the connection opens are caught below and returned under
            // KEY_EXCEPTION instead of a result.
            if (!params[0].containsKey(KEY_SYNC_RESULT)) {
                throw new Exception("syncResult is missing");
            }
            syncResult = (SyncResult)params[0].getSerializable(KEY_SYNC_RESULT);
            syncResult = _getSyncResult(syncResult);
            if (syncResult != null) {
                bndleRes.putSerializable(KEY_SYNC_RESULT, syncResult);
            }
        } catch (Exception ex) {
            bndleRes.putSerializable(KEY_EXCEPTION, ex);
        }
        return bndleRes;
    }

    @Override
    protected void onPostExecute(Bundle data) {
        // The exception is only logged; the receiver is still notified, with mSyncResult as the
        // result.
        if (data.containsKey(KEY_EXCEPTION)) {
            Exception ex = (Exception)data.getSerializable(KEY_EXCEPTION);
            Logger.d("Exception: %s", ex.getMessage());
        }
        if (mMessageReceiver != null) {
            if (!data.containsKey(KEY_SYNC_RESULT)) {
                data.putSerializable(KEY_SYNC_RESULT, mSyncResult);
            }
            mMessageReceiver.send(R.id.MSG_SYNC_THREAD_FINISHED, data);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancel(), so the receiver still gets
        // a finished message, with the code overwritten as cancelled.
        if (mMessageReceiver != null) {
            Bundle bndleRes = new Bundle();
            mSyncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeCanceledErrorUnknown;
            bndleRes.putSerializable(SyncTask.KEY_SYNC_RESULT, mSyncResult);
            mMessageReceiver.send(R.id.MSG_SYNC_THREAD_FINISHED, bndleRes);
        }
    }

    /**
     * Throws only from the sleep (for example when interrupted by cancel(true)), URL construction
     * or openConnection; everything after opening the connection is mapped to a result code.
     */
    private SyncResult _getSyncResult(SyncResult syncResult) throws Exception {
        // request errors are stored in the returned syncResult; only errors before the
        // connection is opened are thrown to the caller
        URL url;
        HttpURLConnection conn;

        // needed when "retry" or "resend"
        if (syncResult.isRetry && syncResult.secondsToWaitBeforeCurrentRetry > 0) {
            // The delay is given in seconds: 5 waits 5000 ms before the request starts.
            Thread.sleep((syncResult.secondsToWaitBeforeCurrentRetry * 1000));
        }

        // to avoid to run the "rest" of the method needed after canceling this request
        // we need to exit the method consecutive (e.g. disconnect conn ...). So run
        // the code only if not canceled at the moment of beginning the request.
        if (!isCancelled()) {
            syncResult.timestampStarted = Utils.getTimestampNow();

            url = new URL(Utils.getServerURL(syncResult.requestURL));
            // Opening does not connect yet; the request goes out on the first call to
            // getOutputStream or getContentEncoding.
            conn = (HttpURLConnection)url.openConnection();
            try
            {
                // configure
                conn.setConnectTimeout(15000);
                // Both limits are 15 seconds; exceeding either raises SocketTimeoutException,
                // which maps to RequestErrorTimedOut.
                conn.setReadTimeout(15000);
                // This is a static setting and affects every HttpURLConnection in the process.
                HttpURLConnection.setFollowRedirects(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("User-Agent", syncResult.requestUserAgent);
                // Because the header is set explicitly, the response body is decompressed by hand
                // below, based on Content-Encoding.
                conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
                // A non-null body selects POST; otherwise the request is a GET.
                if (syncResult.requestPOSTData != null) {
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json; utf-8");
                    conn.setDoOutput(true);
                    try(OutputStream os = conn.getOutputStream()) {
                        byte[] input = syncResult.requestPOSTData.getBytes("utf-8");
                        os.write(input, 0, input.length);
                    }
                } else {
                    conn.setRequestMethod("GET");
                }

                if (isCancelled()) {
                    // Early returns still reach the finally block, so the connection is
                    // disconnected.
                    return syncResult;
                }

                // request, sync
                InputStream inStr;
                // This call sends the request if it was not sent yet and waits for the response
                // headers, so network errors usually surface here.
                String encoding = conn.getContentEncoding();
                if (isCancelled()) {
                    return syncResult;
                }

                // consider compressed values from server
                if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                    inStr = new GZIPInputStream(conn.getInputStream());
                } else if (encoding != null && encoding.equalsIgnoreCase("deflate")) {
                    // HTTP deflate is zlib-wrapped data, so the header is expected.
                    inStr = new InflaterInputStream(conn.getInputStream(), new Inflater());
                } else {
                    inStr = conn.getInputStream();
                }

                // put results into StringBuilder
                StringBuilder sbApiResponse = new StringBuilder();
                // readLine drops line breaks, so a body of "a\nb" is stored as "ab".
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inStr, Charset.forName("UTF-8")))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sbApiResponse.append(line);
                    }
                }

                syncResult.responseRaw = sbApiResponse.toString();

                if (isCancelled()) {
                    return syncResult;
                }

                // Parsing happens only for status 200; any other status that still returned a
                // readable body ends as HttpCodeNot200.
                if (conn.getResponseCode() != 200) {
                    syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeResponseErrorHttpCodeNot200;
                } else {
                    SyncParser parser = new SyncParser();
                    // The parser's return value replaces syncResult, so the updated instance is
                    // the one returned and checked below.
                    syncResult = parser.parseApiResponse(syncResult.responseRaw, syncResult);

                    // A parsed response whose token differs from the one sent is marked
                    // TokenNotEqual.
                    if (!syncResult.responseToken.equals(syncResult.requestToken)) {
                        syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeApiParserErrorTokenNotEqual;
                    }
                }

                // done
                syncResult.timestampEnded = Utils.getTimestampNow();
            } catch (UnknownHostException exUnknownHost) {
                // A failed host lookup is reported as having no internet connection.
                syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeRequestErrorNotConnectedToInternet;
            } catch (SocketTimeoutException exSocketTimeout) {
                syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeRequestErrorTimedOut;
            } catch (SSLHandshakeException exSslHandshake) {
                // The handshake message is kept so getLocalizedErrorMessage can show it.
                syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeRequestErrorGeneric;
                syncResult.errorDescription = exSslHandshake.getMessage();
            } catch (FileNotFoundException exFileNotFound) {
                // getInputStream throws FileNotFoundException for a not-found status such as 404,
                // so this is recorded as a non-200 response.
                syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeResponseErrorHttpCodeNot200;
            } catch (Exception ex) {
                // Any other failure becomes RequestErrorGeneric, carrying the exception message as
                // its description.
                Logger.d("exception: " + ex.getMessage());
                syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeRequestErrorGeneric;
                syncResult.errorDescription = ex.getMessage();
            } finally
            {
                // close conn
                conn.disconnect();
            }
        } // end if not canceled
        // If the task was cancelled before the request started, the result comes back unchanged,
        // without timestamps.
        return syncResult;
    }
}
