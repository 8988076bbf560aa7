/*
 * Takes over HurlStack.performRequest only for a CommonRequest that carries an InputStream or
 * File. For such an upload it opens its own connection, sets timeouts, TLS factory, headers and
 * method, copies the body in writeBody, and wraps the reply in readResponse as the HttpResponse
 * Volley reads. The first attempt streams the body, and an HttpRetryException leads to one
 * buffered resend. mSentStreams marks streams already consumed, so a resend asks for a fresh one
 * instead of reading a spent stream.
 */
package com.samsung.android.sdk.ssf.common.model;

import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.samsung.android.sdk.ssf.common.util.CommonLog;
import com.samsung.android.sdk.ssf.file.server.FetchISListener;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * HurlStack that also sends the upload body of a CommonRequest: its InputStream or its File, from
 * the request's offset for its length, streamed rather than held in memory. The bytes sent so far
 * go to the request's progress while streaming, and a request cancelled mid-stream ends with a
 * CancelException. A request sent again sends its whole body again: its File reopened, or a
 * fresh stream from its FetchISListener. Other requests go through HurlStack unchanged.
 */
public class CommonHurlStack extends HurlStack {
    private static final String TAG = "SSF " + CommonHurlStack.class.getSimpleName();

    /**
     * Size of each read and write while copying, and the chunk size in chunked mode.
     */
    private static final int BUFFER_SIZE = 8192;

    private final UrlRewriter mUrlRewriter;
    private final SSLSocketFactory mSslSocketFactory;
    /** Upload streams already sent, by identity. */
    private final Set<InputStream> mSentStreams =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<InputStream, Boolean>()));

    public CommonHurlStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
        super(urlRewriter, sslSocketFactory);
        mUrlRewriter = urlRewriter;
        mSslSocketFactory = sslSocketFactory;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        if (!(request instanceof CommonRequest)) {
            return super.performRequest(request, additionalHeaders);
        }
        CommonRequest<?> commonRequest = (CommonRequest<?>) request;
        if (commonRequest.getInputStream() == null && commonRequest.getFile() == null) {
            return super.performRequest(request, additionalHeaders);
        }

        String url = request.getUrl();
        if (mUrlRewriter != null) {
            url = mUrlRewriter.rewriteUrl(url);
            // A null from the rewriter blocks the URL; it ends as an IOException before any
            // connection opens.
            if (url == null) {
                throw new IOException("URL blocked by rewriter: " + request.getUrl());
            }
        }
        try {
            return send(commonRequest, url, additionalHeaders, true);
        } catch (HttpRetryException e) {
            // In streaming mode the JVM's connection keeps no body of a 401, where the server says
            // why it refused the token: the request goes again, held in memory this once.
            CommonLog.i("streamed upload refused (" + e.responseCode() + "), sent again to read why", TAG);
            // This second send buffers the whole body in memory; writeBody finds the stream
            // already in mSentStreams and fetches a fresh one, or reopens the File.
            return send(commonRequest, url, additionalHeaders, false);
        }
    }

    private HttpResponse send(CommonRequest<?> request, String url, Map<String, String> additionalHeaders,
            boolean streamed) throws IOException, AuthFailureError {
        HttpURLConnection connection = createConnection(new URL(url));
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        if ("https".equals(connection.getURL().getProtocol()) && mSslSocketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(mSslSocketFactory);
        }

        // Request headers go in first and the additional ones after, so an additional header wins
        // on a shared name.
        Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        if (connection.getRequestProperty("Content-Type") == null) {
            connection.addRequestProperty("Content-Type", request.getBodyContentType());
        }
        // Every method other than PUT is sent as POST.
        connection.setRequestMethod(request.getMethod() == Request.Method.PUT ? "PUT" : "POST");
        connection.setDoOutput(true);

        writeBody(request, connection, streamed);
        return readResponse(connection);
    }

    private void writeBody(CommonRequest<?> request, HttpURLConnection connection, boolean streamed)
            throws IOException {
        InputStream in = request.getInputStream();
        // add returns false for a stream already in the set, so the first send registers it and a
        // later send of the same request takes this branch; weak keys let dropped streams leave
        // the set.
        if (in != null && !mSentStreams.add(in)) {
            // Sent before: the whole body goes again, from a fresh stream.
            FetchISListener fetch = request.getFetchISListener();
            in.close();
            in = fetch == null ? null : fetch.refreshInputStream((Bundle) request.getUserData());
            if (in == null) {
                throw new IOException("upload stream already sent and no fresh one");
            }
            // The fresh stream replaces the spent one on the request and is marked sent, so a
            // third attempt refreshes again.
            request.setInputStream(in);
            mSentStreams.add(in);
        }
        boolean ownStream = false;
        long length = request.getLength();
        // With no stream the File is the source; it is opened here and closed in the finally,
        // while a stream from the request is left open for its owner.
        if (in == null) {
            File file = request.getFile();
            in = new FileInputStream(file);
            ownStream = true;
            // A negative length means the rest of the file after the offset: a 10000-byte file at
            // offset 4000 sends 6000 bytes. A stream source keeps its negative length and is read
            // to its end.
            if (length < 0) {
                length = file.length() - Math.max(request.getOffset(), 0);
            }
        }
        try {
            if (request.getOffset() > 0) {
                long toSkip = request.getOffset();
                // skip may skip fewer bytes than asked, so it loops; a return of zero or less is
                // taken to mean the source ended before the offset.
                while (toSkip > 0) {
                    long skipped = in.skip(toSkip);
                    if (skipped <= 0) {
                        throw new IOException("offset beyond the end of the upload source");
                    }
                    toSkip -= skipped;
                }
            }
            // A streamed send with a known length uses fixed-length mode, which sends that
            // Content-Length, and one with an unknown length uses chunked mode. A buffered send
            // sets neither, so the connection holds the whole body.
            if (streamed && length >= 0) {
                connection.setFixedLengthStreamingMode(length);
            } else if (streamed) {
                connection.setChunkedStreamingMode(BUFFER_SIZE);
            }

            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            long sent = 0;
            while (length < 0 || sent < length) {
                // Checked before each read, so a cancel stops the upload within one buffer; the
                // connection is dropped before the exception is thrown.
                if (request.isCanceled()) {
                    connection.disconnect();
                    throw new CancelException("Upload cancelled after " + sent + " bytes");
                }
                // The copy never reads past the length: with length 20000 and 16384 sent, max is
                // min(8192, 3616) = 3616. The int cast holds because the value is at most 8192.
                int max = length < 0 ? buffer.length : (int) Math.min(buffer.length, length - sent);
                int read = in.read(buffer, 0, max);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
                sent += read;
                // The running total goes out after every write, so progress counts bytes sent, not
                // a percent.
                request.deliverProgress((int) sent, CommonRequest.TOKEN_UPLOAD);
            }
            out.close();
            CommonLog.i("upload body sent: " + sent + " bytes", TAG);
        } finally {
            if (ownStream) {
                in.close();
            }
        }
    }

    private static HttpResponse readResponse(HttpURLConnection connection) throws IOException {
        int responseCode = connection.getResponseCode();
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), responseCode, connection.getResponseMessage()));
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream body;
        try {
            body = connection.getInputStream();
        } catch (HttpRetryException e) {
            // HttpRetryException is an IOException, so it is caught first and rethrown for
            // performRequest's buffered resend instead of falling through to the error stream.
            throw e;
        } catch (IOException e) {
            // getInputStream throws for error statuses such as 4xx and 5xx, so their body is read
            // from the error stream instead.
            body = connection.getErrorStream();
        }
        entity.setContent(body);
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        response.setEntity(entity);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The null key holds the status line; for every other header only the first value is
            // kept.
            if (header.getKey() != null) {
                response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
            }
        }
        return response;
    }
}
