/*
 * Turns a failed contact-server request into an IOException that carries an SsfResult holding a
 * result code, an HTTP status, and the server's own error code and message. The VolleyError
 * constructor classifies the error in processError. That method may decode the response body as a
 * ContactErrorResponse, and the constructor then appends a summary to the message. The other two
 * constructors take either a code and text or a ready SsfResult. getMessage returns the text
 * accumulated in detailMessage, and the getters read the shared result, so each constructor must
 * set result before those getters run.
 */
package com.samsung.android.sdk.ssf.contact.server;

import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.model.CancelError;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.SocketError;
import com.samsung.android.sdk.ssf.common.util.Compressor;
import com.samsung.android.sdk.ssf.contact.io.ContactErrorResponse;

import java.io.IOException;

/**
 * The Class ContactException is a customizable exception designed to carry
 * exceptions that occur during the REST API calls to the server. The actual
 * exception maybe of type {@link VolleyError} or any of its subclasses.
 */
public class ContactException extends IOException {
    /**
     * Text built up by the constructors and processError. getMessage returns it in place of the
     * Throwable message, which none of the constructors passes to super.
     */
    private StringBuilder detailMessage = new StringBuilder();
    /**
     * Server error body parsed in processError. It stays null unless a response body was read and
     * parsed successfully.
     */
    private ContactErrorResponse ssfError;
    /**
     * Shared with every getter. processError replaces it with a new SsfResult, while the SsfResult
     * constructor stores the caller's object itself.
     */
    private SsfResult result;
    private static final long serialVersionUID = 7022370495842139763L;

    /**
     * Instantiates a new Contact exception.
     *
     * @param errorcode the errorcode
     * @param message   the detailed message
     */
    public ContactException(int errorcode, String message) {
        result = new SsfResult();
        this.result.resultCode = errorcode;
        setInternalMessage(message);
    }

    /**
     * Instantiates a new Contact exception.
     *
     * @param error the error
     */
    public ContactException(VolleyError error) {
        // processError must run first because it creates result, which the next line reads.
        // Example: a ServerError whose body parses with rcode 4001 and rmsg "bad" gives "
        // ResultCode:<code from the body> ServerErrorCode:4001 ServerMsg:bad". The message starts
        // with a space because nothing was appended before it on that path.
        processError(error);
        detailMessage.append(" ResultCode:" + result.resultCode);
        if (ssfError != null) {
            detailMessage.append(" ServerErrorCode:" + ssfError.getRcode() + " ServerMsg:" + ssfError.getRmsg());
        }

    }

    /**
     * Instantiates a new Contact exception.
     *
     * @param result the result
     */
    public ContactException(SsfResult result) {
        // The result is stored before the message is built because getServerErrorCode and
        // getServerErrorMessage read this.result. For a timeout result with serverErrorCode 5 and
        // serverErrorMsg "x", the text is "Network Timedout Server error Code: 5 Server error
        // Message: x".
        this.result = result;
        if (result != null) {
            this.setInternalMessage(getStatusCodeMessage(result) + " Server error Code: " + getServerErrorCode() + " Server error Message: " + getServerErrorMessage());
        }
    }

    /**
     * Sets the internal message.
     *
     * @param message the new internal message
     */
    private void setInternalMessage(String message) {
        detailMessage.append(message);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        return detailMessage.toString();
    }

    /**
     * Gets the error code.
     *
     * @return the error code
     */
    public int getErrorCode() {
        return this.result.resultCode;
    }

    /**
     * Gets the http status code.
     *
     * @return the http status code
     */
    public int getHttpStatusCode() {
        return this.result.httpStatusCode;
    }

    /**
     * Gets the server error code.
     *
     * @return the server error code
     */
    public long getServerErrorCode() {
        return this.result.serverErrorCode;
    }

    /**
     * Gets the server error message.
     *
     * @return the server error message
     */
    public String getServerErrorMessage() {
        return this.result.serverErrorMsg;
    }

    /**
     * Process error.
     *
     * @param error the error
     */
    private void processError(VolleyError error) {
        // A null error leaves this fresh result untouched. The early-returning branches below
        // append only the Volley message and skip any body parsing.
        result = new SsfResult();
        Gson gson = new Gson();
        if (null != error) {

            if (error instanceof ParseError) {
                result.resultCode = ContactServerResultCode.NETWORK_IO_ERROR;
                setInternalMessage(error.getMessage());
                return;
            }

            if (error instanceof CancelError) {
                result.resultCode = ContactServerResultCode.CANCELED;
                setInternalMessage(error.getMessage());
                return;
            }

            if (error instanceof TimeoutError) {
                result.resultCode = ContactServerResultCode.NETWORK_TIMEOUT;
                setInternalMessage(error.getMessage());
                return;
            }

            // This check comes before the NetworkError one because Volley's NoConnectionError is a
            // subclass of NetworkError. Without that order, a missing connection would be reported
            // as NETWORK_ERROR instead of NETWORK_NO_CONNECTION.
            if ((error instanceof NoConnectionError) || (error instanceof SocketError)) {
                result.resultCode = ContactServerResultCode.NETWORK_NO_CONNECTION;
                setInternalMessage(error.getMessage());
                return;
            }
            // Only NetworkError and ServerError get a code here. Any other VolleyError type goes
            // on to the response parsing with the code the new SsfResult started with.
            if (error instanceof NetworkError) {
                result.resultCode = ContactServerResultCode.NETWORK_ERROR;
            } else if (error instanceof ServerError) {
                result.resultCode = ContactServerResultCode.SERVER_ERROR;
            }
            NetworkResponse networkResponse = error.networkResponse;
            String strValue = null;
            // Without a response, the code from the branch above stands. With a response but no
            // usable body, the code becomes NETWORK_IO_ERROR below.
            if (null != networkResponse) {
                try {
                    if (null != networkResponse.data) {
                        // Gzipped bodies are decompressed before decoding. The charset comes from
                        // the Content-Type header, and Volley's parseCharset falls back to
                        // ISO-8859-1 when none is given.
                        if (GsonRequest.isGZiped(networkResponse)) {
                            byte[] data = Compressor.decompress(networkResponse.data);
                            strValue = new String(data, HttpHeaderParser.parseCharset(networkResponse.headers));
                        } else {
                            strValue = new String(networkResponse.data,
                                    HttpHeaderParser.parseCharset(networkResponse.headers));
                        }
                    }
                    // TextUtils.isEmpty covers both a missing body (strValue still null) and an
                    // empty one, so Gson is never asked to parse nothing.
                    if (!TextUtils.isEmpty(strValue)) {
                        ssfError = gson.fromJson(strValue, ContactErrorResponse.class);
                    }
                    // The HTTP status is recorded even when the body held no error object, as long
                    // as nothing threw before this line.
                    result.httpStatusCode = networkResponse.statusCode;
                    if (ssfError != null) {
                        // A parsed body overrides the branch's code and returns at once, which
                        // skips the NETWORK_IO_ERROR fallback below.
                        result.resultCode = ssfError.getStatusCode(result.httpStatusCode);
                        result.serverErrorCode = ssfError.getRcode();
                        result.serverErrorMsg = ssfError.getRmsg();
                        return;
                    }
                } catch (JsonSyntaxException | IOException e1) {
                    // A decompression or JSON failure appends the Volley message and then falls
                    // through to the NETWORK_IO_ERROR code. The HTTP status stays unset, because
                    // the exception comes before it is copied.
                    setInternalMessage(error.getMessage());
                }
                // No usable server error body
                result.resultCode = ContactServerResultCode.NETWORK_IO_ERROR;
            }
        }
    }

    /**
     * Maps a result code to a short text for the SsfResult constructor. Any code not listed here
     * gives "IO Error".
     */
    private String getStatusCodeMessage(SsfResult result) {
        final String msg;
        switch (result.resultCode) {
            case ContactServerResultCode.CANCELED:
                msg = "Request is Cancelled";
                break;
            case ContactServerResultCode.NETWORK_NO_CONNECTION:
                msg = "No Network Connection";
                break;
            case ContactServerResultCode.NETWORK_ERROR:
                msg = "Network error";
                break;
            case ContactServerResultCode.SERVER_ERROR:
                msg = "Internal Server Error";
                break;
            case ContactServerResultCode.NETWORK_TIMEOUT:
                msg = "Network Timedout";
                break;
            case ContactServerResultCode.NETWORK_IO_ERROR:
                msg = "Network Parse Error";
                break;
            case ContactServerResultCode.CONTACT_BAD_ACCESS_TOKEN:
                msg = "Bad Access Token";
                break;
            case ContactServerResultCode.MAIN_THREAD_NOT_ALLOWED:
                msg = "Not allowed in Main Thread";
                break;
            default:
                msg = "IO Error";
        }
        return msg;
    }

}
