/*
 * Checked IOException that carries a group request failure as an SsfResult, plus a readable
 * message collected in detailMessage. The three constructors fill the result in different ways.
 * One uses a bare result code and text. One takes a Volley error: processError classifies it by
 * type, decodes any response body, gzipped or not, into a GroupErrorResponse and maps that to a
 * result code. One stores an existing SsfResult, whose code getStatusCodeMessage turns into text.
 * The getters then read the stored result, and getMessage returns whatever text was appended.
 */
package com.samsung.android.sdk.ssf.group.server;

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
import com.samsung.android.sdk.ssf.group.io.GroupErrorResponse;

import java.io.IOException;

/**
 * This class is implemented for Http error.
 *
 */
public class GroupException extends IOException {

    private static final long serialVersionUID = 690117956972010999L;

    /**
     * Set only by processError when the response body parses into an error object; it stays null
     * for the other two constructors and for errors without a usable body.
     */
    private GroupErrorResponse ssfError;
    /**
     * Each constructor appends to this builder, and getMessage returns its contents, so earlier
     * text is never overwritten.
     */
    private StringBuilder detailMessage = new StringBuilder();

    /**
     * Backs every getter. The VolleyError and int constructors always create it, but the SsfResult
     * constructor stores whatever is passed; if that is null, each getter throws
     * NullPointerException.
     */
    private SsfResult result;

    /**
     * Only resultCode is set here; the other SsfResult fields stay as SsfResult's constructor
     * leaves them, and msg becomes the whole message.
     */
    public GroupException(int resultCode, String msg) {
        result = new SsfResult();
        result.resultCode = resultCode;
        setInternalMessage(msg);
    }

    /**
     * processError must run first because it creates result. The summary is then appended after
     * any Volley message, so a TimeoutError gives the Volley text followed by " ResultCode:" and
     * the NETWORK_TIMEOUT value.
     */
    public GroupException(VolleyError e) {
        processError(e);
        detailMessage.append(" ResultCode:" + result.resultCode);
        // The server code and text are added only when the body parsed into an error object.
        if (ssfError != null)
            detailMessage.append(" ServerErrorCode:" + ssfError.getRcode() + " ServerMsg:"
                    + ssfError.getRmsg());

    }

    /**
     * Keeps the caller's result object as it is; a null result leaves the message empty.
     */
    public GroupException(SsfResult ssfResult) {
        result = ssfResult;
        if (result != null) {
            // For example, a result with resultCode INVALID_GROUP_ID gives "Invalid Group ID
            // Server error Code: <serverErrorCode> Server error Message: <serverErrorMsg>"; a null
            // serverErrorMsg prints as null.
            String errMessage = getStatusCodeMessage(result) + " Server error Code: "
                    + getServerErrorCode() + " Server error Message: " + getServerErrorMessage();
            setInternalMessage(errMessage);
        }
    }
    
    /**
     * Appends rather than replaces, so processError's notes and the constructor's summary end up
     * in one string.
     */
    private void setInternalMessage(String msg) {
        detailMessage.append(msg);
    }

    @Override
    public String getMessage() {
        return detailMessage.toString();
    }

    /**
     * Each getter reads the stored result directly, so on the VolleyError path they return
     * whatever processError left there.
     */
    public int getErrorCode() {
        return result.resultCode;
    }
    
    public int getHttpStatusCode() {
        return result.httpStatusCode;
    }

    public long getServerErrorCode() {
        return result.serverErrorCode;
    }

    public String getServerErrorMessage() {
        return result.serverErrorMsg;
    }

    /**
     * The checks run in a fixed order. Parse, cancel, timeout and no-connection errors set their
     * code, append the Volley message and end there. Other errors take a provisional NETWORK_ERROR
     * or SERVER_ERROR code, which the body handling below may replace.
     */
    private void processError(VolleyError e) {
        result = new SsfResult();
        Gson gson = new Gson();
        String jsonString = null;

        // A null error leaves result with only its constructor defaults and adds no message text.
        if (e != null) {
            if (e instanceof ParseError) {
                result.resultCode = GroupServerResultCode.NETWORK_IO_ERROR;
                setInternalMessage(e.getMessage());
            } else if (e instanceof CancelError) {
                result.resultCode = GroupServerResultCode.CANCELED;
                setInternalMessage(e.getMessage());
            } else if (e instanceof TimeoutError) {
                result.resultCode = GroupServerResultCode.NETWORK_TIMEOUT;
                setInternalMessage(e.getMessage());
            } else if (e instanceof NoConnectionError || e instanceof SocketError) {
                result.resultCode = GroupServerResultCode.NETWORK_NO_CONNECTION;
                setInternalMessage(e.getMessage());
            } else {
                // Volley's NoConnectionError is a NetworkError subclass, so only the earlier check
                // keeps it from landing here. An error that is neither type keeps SsfResult's
                // initial resultCode unless the response handling below sets one.
                if (e instanceof NetworkError) {
                    result.resultCode = GroupServerResultCode.NETWORK_ERROR;
                } else if (e instanceof ServerError) {
                    result.resultCode = GroupServerResultCode.SERVER_ERROR;
                }
                // With no response, the provisional code from above stays and no message is
                // appended.
                NetworkResponse response = e.networkResponse;
                if (response != null) {
                    try {
                        if (response.data != null) {
                            // Gzip-encoded bodies are inflated before decoding; in both branches
                            // the charset comes from the response headers.
                            if (GsonRequest.isGZiped(response)) {
                                byte data[] = Compressor.decompress(response.data);
                                jsonString = new String(data,
                                        HttpHeaderParser.parseCharset(response.headers));
                            } else {
                                jsonString = new String(response.data,
                                        HttpHeaderParser.parseCharset(response.headers));
                            }
                        }
                        // An empty or absent body leaves ssfError null, so control falls through
                        // to NETWORK_IO_ERROR.
                        if (!TextUtils.isEmpty(jsonString)) {
                            ssfError = gson.fromJson(jsonString, GroupErrorResponse.class);
                        }
                        // Recorded before the parsed body is checked, so the status is kept on the
                        // fallback path too, though not when decoding or parsing threw first.
                        result.httpStatusCode = response.statusCode;

                        if (ssfError != null) {
                            // For example, status 400 with rcode 4000701159 sets
                            // INVALID_MEMBER_ID; the early return keeps the fallback below from
                            // overwriting it.
                            result.resultCode = ssfError.getStatusCode(result.httpStatusCode);
                            result.serverErrorCode = ssfError.getRcode();
                            result.serverErrorMsg = ssfError.getRmsg(); 
                            return;
                        }
                    } catch (JsonSyntaxException excep) {
                        // A malformed body or failed decompression appends the Volley message and
                        // then drops to NETWORK_IO_ERROR.
                        setInternalMessage(e.getMessage());
                    } catch (IOException excep) {
                        setInternalMessage(e.getMessage());
                    }
                    // Reached whenever a response exists but yielded no error object; it replaces
                    // the provisional NETWORK_ERROR or SERVER_ERROR code.
                    result.resultCode = GroupServerResultCode.NETWORK_IO_ERROR;
                }
            }
        }
    }

    /**
     * Any code without a case, such as RESULT_SUCCESS, CONTENT_NOT_FOUND or AUTH_REQUIRED, yields
     * the default "IO Error".
     */
    private String getStatusCodeMessage(SsfResult result) {
        String message = "IO Error";
        switch (result.resultCode) {
            case GroupServerResultCode.PARAMETER_REQUIRED:
                message = "Parameter required";
                break;
            case GroupServerResultCode.HEADER_MISSING:
                message = "Header Missing";
                break;
            case GroupServerResultCode.HEADER_BAD_FORMAT:
                message = "Header Bad Format";
                break;
            case GroupServerResultCode.REQUEST_BODY_BAD_FORMAT:
                message = "Request Body Bad Format";
                break;
            case GroupServerResultCode.JSON_BAD_FORMAT:
                message = "Bad JSON format";
                break;
            case GroupServerResultCode.PARAMETER_BAD_FORMAT:
                message = "Parameter Bad format";
                break;
            case GroupServerResultCode.INVALID_PHONE_NUMBER:
                message = "Invalid phone number";
                break;
            case GroupServerResultCode.INVALID_GROUP_ID:
                message = "Invalid Group ID";
                break;
            case GroupServerResultCode.INVALID_GROUP_TYPE:
                message = "Invalid Group Type";
                break;
            case GroupServerResultCode.EXCEEDS_LIMIT:
                message = "Exceeds the limit";
                break;
            case GroupServerResultCode.PUSH_REQUEST_FAILED:
                message = "Push request failed";
                break;
            case GroupServerResultCode.ACCESSING_MEMBER_DB_FAILED:
                message = "Accessing member DB failed";
                break;
            case GroupServerResultCode.INVALID_ACTION_RESPONSE:
                message = "Invalid action response";
                break;
            case GroupServerResultCode.INVALID_MEMBER_ID:
                message = "Invalid member ID";
                break;
            case GroupServerResultCode.ALREADY_ACCEPTED:
                message = "Already accepted";
                break;
            case GroupServerResultCode.ACCESSING_GROUP_DB_FAILED:
                message = "Accessing group DB failed";
                break;
            case GroupServerResultCode.INTERNAL_SERVER_ERROR:
                message = "Internal server error";
                break;
            case GroupServerResultCode.INVALID_ACCESS_TOKEN:
                message = "Invalid access_token.";
                break;
            case GroupServerResultCode.UNREGISTERED_USER:
                message = "Unregistered user";
                break;
            case GroupServerResultCode.CANCELED:
                message = "Request is Cancelled";
                break;
            case GroupServerResultCode.NETWORK_ERROR:
                message = "Network error";
                break;
            case GroupServerResultCode.NETWORK_NO_CONNECTION:
                message = "No Network Connection";
                break;
            // NETWORK_IO_ERROR, which processError also uses for body failures, is labelled as a
            // parse error.
            case GroupServerResultCode.NETWORK_IO_ERROR:
                message = "Network Parse Error";
                break;
            case GroupServerResultCode.SERVER_ERROR:
                message = "Internal Server Error";
                break;
            case GroupServerResultCode.NETWORK_TIMEOUT:
                message = "Network Timedout";
                break;
        }

        return message;
    }

}
