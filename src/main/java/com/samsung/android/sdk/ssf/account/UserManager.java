package com.samsung.android.sdk.ssf.account;

import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl.SystemPropertiesRef;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.account.io.DeleteServiceResponse;
import com.samsung.android.sdk.ssf.account.io.GetUserResponse;
import com.samsung.android.sdk.ssf.account.io.GetUserV2Response;
import com.samsung.android.sdk.ssf.account.io.IsValidRequest;
import com.samsung.android.sdk.ssf.account.io.IsValidResponse;
import com.samsung.android.sdk.ssf.account.io.JoinReqInfo;
import com.samsung.android.sdk.ssf.account.io.JoinResponse;
import com.samsung.android.coreapps.easysignup.entry.StubUpdateCheckList;
import com.samsung.android.sdk.ssf.account.io.UpdateReqInfo;
import com.samsung.android.sdk.ssf.account.io.UpdateResponse;
import com.samsung.android.sdk.ssf.account.io.UsersResponse;
import com.samsung.android.sdk.ssf.account.io.VerifyTNCForEasySignupResponseVO;
import com.samsung.android.coreapps.easysignup.entry.StubDownload;
import com.samsung.android.coreapps.easysignup.entry.StubDownloadList;
import com.samsung.android.sdk.ssf.account.io.gsonxml.GsonXml;
import com.samsung.android.sdk.ssf.account.io.gsonxml.GsonXmlParser;
import com.samsung.android.sdk.ssf.account.io.gsonxml.GsonXmlRequest;
import com.samsung.android.sdk.ssf.account.io.xml.XmlRequest;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This class creates, updates, reads or deletes user information with Samsung Server.
 */
public class UserManager {
    private static final String PATH_USER_READ = "dp/v1/users";
    private static final String PATH_USER_CREATE = "dp/v1/user";
    private static final String PATH_USER_UPDATE = "dp/v1/update";
    private static final String PATH_USER_DELETE = "dp/v1/user";
    private static final String PATH_USER_ISVALID = "dp/v1/isvalid";
    private static final String PATH_GET_USER = "dp/v1/user";
    private static final String PATH_TNC_USER = "v2/profile/user/user/easySignup";
	private static final String PATH_GET_USER_V2 = "dp/v2/user";

    /**
     * All methods are static, so the private constructor only prevents instances.
     */
    private UserManager() {}

    /**
     * Creates a new user.
     *
     * @param	apiMgr	Provide required parameters such as server url, authorization header, and {@link SsfClient}.
     *
     * @param	info	JoinReqInfo, sent as the JSON request body
     *
     * @param	reqWhat accessible from callback method
     *
     * @param	listener	SSF SDK listener
     *
     * @exception	IllegalArgumentException	when any parameter is null
     *
     * @return true	identify if requesting this api is called
     *
     * @see JoinResponse, SsfListener
     */
    public static boolean create(SsfClient apiMgr, JoinReqInfo info, int reqWhat, SsfListener listener) {
        // A null timeout leaves the request's own timeout and retry settings unchanged.
        return create(apiMgr, info, reqWhat, listener, null);
    }

    /**
     * Creates a new user.
     *
     * @param	apiMgr	Provide required parameters such as server url, authorization header, and {@link SsfClient}.
     *
     * @param	info	JoinReqInfo, sent as the JSON request body
     *
     * @param	reqWhat accessible from callback method
     *
     * @param	listener	SSF SDK listener
     *
     * @param	connectTimeout	connection timeout parameters
     *
     * @exception	IllegalArgumentException	when any parameter is null
     *
     * @return true	identify if requesting this api is called
     *
     * @see JoinResponse, SsfListener
     */
    public static boolean create(SsfClient apiMgr,JoinReqInfo info,int reqWhat, SsfListener listener,ConnectTimeout connectTimeout) {

        boolean res = false;
        // Missing arguments throw rather than return false. False is kept for the case of a
        // missing server.
        if(apiMgr == null || info ==null || listener ==null ) {
            throw new IllegalArgumentException("Input shouldn't be null"+ " apiMgr=" + apiMgr+ "info ="+info+ "listener ="+ listener);
        }

        String server = apiMgr.getServer();
        // Here the server is checked before the auth header and user agent. With no server the
        // method returns false even if those are also null. read() does the checks in the other
        // order and throws instead.
        if(server == null )
        {
            return res;
        }
        else if(apiMgr.getAuthHeader() == null || apiMgr.getUserAgent() == null) {
            throw new IllegalArgumentException("Input shouldn't be null"+ " AuthHeader=" + apiMgr.getAuthHeader() + " UserAgent= "+apiMgr.getUserAgent());
        }

        // buildUpon keeps any path already in the server URL, so the constant path is appended
        // after it.
        Builder ub = Uri.parse(server).buildUpon();
        ub.appendEncodedPath(PATH_USER_CREATE);
        String uri = ub.build().toString();

        // AccountResponseListener passes the parsed JoinResponse or the error to the SsfListener.
        // reqWhat travels with the request so the caller can tell replies apart.
        ResponseListener<JoinResponse> rl = new AccountResponseListener<JoinResponse>(listener);

        GsonRequest<JoinResponse> request =	new GsonRequest<JoinResponse>(Request.Method.POST, uri, JoinResponse.class, reqWhat, rl);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("User-Agent", apiMgr.getUserAgent());
        if(connectTimeout != null){
            request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        Gson gson = new Gson();
        // Gson writes the fields of info as the JSON request body. The body must be set before the
        // request is queued.
        request.setBody(gson.toJson(info));
        // The queue sends the request asynchronously. Returning true only means the request was
        // queued; the result arrives through the listener.
        RequestManager.getRequestQueue().add(request);

        return true;
    }

    /**
     * Reads the user information.
     *
     * @param	apiMgr	Provides required parameters such as server url, authorization header, {@link SsfClient}.
     *
     * @param	imsiList	List of IMSI
     *
     * @param	reqWhat	accessible from callback method
     *
     * @param	listener	SSF SDK listener
     *
     * @exception	IllegalArgumentException	when any parameter is null
     *
     * @return	true	identify if requesting this api is called
     *
     * @see UsersResponse, SsfListener
     */

    public static boolean read(SsfClient apiMgr,List<String> imsiList, int reqWhat, SsfListener listener) {
    	return read(apiMgr, imsiList, reqWhat, listener,null);
    }

    /**
     * Reads the user information.
     *
     * @param	apiMgr	Provides required parameters such as server url, authorization header, {@link SsfClient}.
     *
     * @param	imsiList	List of IMSI
     *
     * @param	reqWhat	accessible from callback method
     *
     * @param	listener	SSF SDK listener
     *
     * @param	connectTimeout	connection timeout parameters
     *
     * @exception	IllegalArgumentException	when any parameter is null
     *
     * @return true	identify if requesting this api is called
     *
     * @see UsersResponse, SsfListener
     */

    public static boolean read(SsfClient apiMgr,List<String> imsiList, int reqWhat, SsfListener listener,ConnectTimeout connectTimeout) {

        boolean res = false;
        if(apiMgr == null || imsiList ==null || listener ==null ) {
            throw new IllegalArgumentException("Input shouldn't be null"+ " apiMgr=" + apiMgr+ "imsiList ="+imsiList+ "listener ="+ listener);
        }

        // An empty IMSI list is rejected here as well as null credentials, although the message
        // only prints the header and agent.
        if(apiMgr.getAuthHeader() == null || apiMgr.getUserAgent() == null || imsiList.isEmpty() ){
            throw new IllegalArgumentException("Input shouldn't be null"+ " AuthHeader=" + apiMgr.getAuthHeader() + " UserAgent= "+apiMgr.getUserAgent());
        }

        String server = apiMgr.getServer();
        // Unlike create(), a null server is checked only after the credentials, so missing
        // credentials throw even when no server is set.
        if(server != null )
        {
            Builder ub = Uri.parse(server).buildUpon();
            ub.appendEncodedPath(PATH_USER_READ);
            ub.appendQueryParameter("device_id",apiMgr.getDeviceId());
            // List.toString gives "[a, b]". The brackets are stripped and each ", " becomes a tab,
            // so ["111", "222"] is sent as "111\t222". appendQueryParameter then percent-encodes
            // the tab as %09.
            ub.appendQueryParameter("imsi",imsiList.toString().replaceAll("\\[|\\]", "").replaceAll(", ", "\t"));
            String uri = ub.build().toString();

            ResponseListener<UsersResponse> rl = new AccountResponseListener<UsersResponse>(listener);

            GsonRequest<UsersResponse> request =
                    new GsonRequest<UsersResponse>(Request.Method.GET, uri, UsersResponse.class, reqWhat, rl);
            request.addHeader("Authorization", apiMgr.getAuthHeader());
            request.addHeader("User-Agent", apiMgr.getUserAgent());
            if(connectTimeout != null){
                request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
            }
            RequestManager.getRequestQueue().add(request);
            res = true;
        }

        return res;
    }

    /**
     * Updates the user information. Contents to be updated are included in the request message body.
     *
     * @param	apiMgr	Provides required parameters such as server url, authorization header, {@link SsfClient}.
     *
     * @param	info	UpdateReqInfo
     *
     * @param	reqWhat	accessible from callback method
     *
     * @param	listener	SSF SDK listener
     *
     * @exception	IllegalArgumentException	when any parameter is null
     *
     * @return	true	identify if requesting this api is called
     *
     * @see UpdateReqInfo, UpdateResponse, SsfListener
     */

    public static boolean update(SsfClient apiMgr,UpdateReqInfo info, int reqWhat, SsfListener listener) {
        return update(apiMgr, info, reqWhat, listener,null);
    }

    /**
     * Updates the user information. Contents to be updated are included in the request message body.
     *
     * @param	apiMgr	Provides required parameters such as server url, authorization header, {@link SsfClient}.
     *
     * @param	info	UpdateReqInfo
     *
     * @param	reqWhat	accessible from callback method
     *
     * @param	listener	SSF SDK listener
     *
     * @param	connectTimeout	connection timeout parameters
     *
     * @exception	IllegalArgumentException	when any parameter is null
     *
     * @return	true	identify if requesting this api is called
     *
     * @see UpdateReqInfo, UpdateResponse, SsfListener
     */

    public static boolean update(SsfClient apiMgr,UpdateReqInfo info, int reqWhat, SsfListener listener,ConnectTimeout connectTimeout) {

        if(apiMgr == null || info ==null || listener ==null ) {
            throw new IllegalArgumentException("Input shouldn't be null"+ " apiMgr=" + apiMgr+ "info ="+info+ "listener ="+ listener);
        }

        // update() requires a DUID and an access token instead of the user agent that create() and
        // read() require. The Authorization header is added without a check.
        if(apiMgr.getDuid() == null || apiMgr.getAccessToken() == null )
        {
            throw new IllegalArgumentException("Input shouldn't be null"+ " duid=" + apiMgr.getDuid() + " AccessToken= "+apiMgr.getAccessToken());
        }

        String server = apiMgr.getServer();
        if(server == null )
        {
            return false;
        }

        Builder ub = Uri.parse(server).buildUpon();
        ub.appendEncodedPath(PATH_USER_UPDATE);
        String uri = ub.build().toString();

        ResponseListener<UpdateResponse> rl = new AccountResponseListener<UpdateResponse>(listener);

        // PUT with a JSON body of the UpdateReqInfo fields; no User-Agent header is added on this
        // call.
        GsonRequest<UpdateResponse> request = new GsonRequest<UpdateResponse>(Request.Method.PUT, uri, UpdateResponse.class, reqWhat, rl);
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        request.addHeader("Authorization", apiMgr.getAuthHeader());

        if(connectTimeout != null){
            request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }
        Gson gson = new Gson();
        request.setBody(gson.toJson(info));
        RequestManager.getRequestQueue().add(request);

        return true;
    }

    /**
     * Deletes the user information of the given DUIDs.
     *
     * @param	apiMgr	Provides required parameters such as server url, authorization header, {@link SsfClient}.
     *
     * @param	duidList	list of DUIDs
     *
     * @param	reqWhat	accessible from callback method
     *
     * @param	listener	SSF SDK listener
     *
     * @exception	IllegalArgumentException	when any parameter is null
     *
     * @return	true	identify if requesting this api is called
     *
     * @see SsfListener
     */

    public static boolean delete(SsfClient apiMgr,List<String> duidList, int reqWhat, SsfListener listener) {
    	return delete(apiMgr, duidList, reqWhat, listener, null);
    }

    /**
     * Deletes the user information of the given DUIDs.
     *
     * @param	apiMgr	Provides required parameters such as server url, authorization header, {@link SsfClient}.
     *
     * @param	duidList	list of DUIDs
     *
     * @param	reqWhat	accessible from callback method
     *
     * @param	listener	SSF SDK listener
     *
     * @param	connectTimeout	connection timeout parameters
     *
     * @exception	IllegalArgumentException	when any parameter is null
     *
     * @return	true	identify if requesting this api is called
     *
     * @see SsfListener
     */

    public static boolean delete(SsfClient apiMgr,List<String> duidList, int reqWhat, SsfListener listener, ConnectTimeout connectTimeout) {

        boolean res = false;
        if(apiMgr == null || duidList ==null || listener ==null ) {
            throw new IllegalArgumentException("Input shouldn't be null"+ " apiMgr=" + apiMgr+ "duidList =" + duidList +"listener ="+ listener);
        }

        // Deletion requires a refresh token, a DUID and at least one DUID in the list.
        if(apiMgr.getRefreshToken() == null || apiMgr.getDuid() == null || duidList.isEmpty() ){
            throw new IllegalArgumentException("Input shouldn't be null"+" RefreshToken=" + apiMgr.getRefreshToken() + " duid=" + apiMgr.getDuid() );
        }

        String server = apiMgr.getServer();
        if(server != null )
        {

            Builder ub = Uri.parse(server).buildUpon();
            ub.appendEncodedPath(PATH_USER_DELETE);
            // Same joining as in read(): ["d1", "d2"] is sent as duid=d1%09d2.
            ub.appendQueryParameter("duid",duidList.toString().replaceAll("\\[|\\]", "").replaceAll(", ", "\t"));
            String uri = ub.build().toString();

            // The reply is parsed into a generic Object because no response class is used for this
            // call.
            ResponseListener<Object> rl = new AccountResponseListener<Object>(listener);

            // DELETE goes to the same path as create() and getUser(). Only the method and the
            // query tell them apart.
            GsonRequest<Object> request = new GsonRequest<Object>(Request.Method.DELETE, uri, Object.class, reqWhat, rl);

            request.addHeader("User-Agent", apiMgr.getUserAgent());
            request.addHeader("Authorization", apiMgr.getAuthHeader());
            request.addHeader("Duid", apiMgr.getDuid());
            request.addHeader("Refresh-Token", apiMgr.getRefreshToken());
            // These JSON content headers are sent although no body is set on this request.
            request.addHeader("Content-Type","application/json");
            request.addHeader("Accept","application/json");

            if(connectTimeout != null){
                request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
            }
            RequestManager.getRequestQueue().add(request);
            res = true;
        }

        return res;
    }
    /**
     * Deletes the user data of the given service ID.
     *
     * @param	apiMgr	Provides required parameters such as server url, authorization header, {@link SsfClient}.
     *
     * @param	agent	value sent as the use_ef parameter
     *
     * @param	serviceID service ID
     *
     * @param	reqWhat	accessible from callback method
     *
     * @param	listener	SSF SDK listener
     *
     * @exception	IllegalArgumentException	when any parameter is null
     *
     * @return	true	identify if requesting this api is called
     *
     * @see DeleteServiceResponse, SsfListener
     */

    public static boolean deleteService(SsfClient apiMgr, int agent, int serviceID, int reqWhat, SsfListener listener) {
        return deleteService(apiMgr, agent, serviceID, reqWhat, listener, null);
    }

    /**
     * Deletes the user data of the given service ID.
     *
     * @param	apiMgr	Provides required parameters such as server url, authorization header, {@link SsfClient}.
     *
     * @param	agent	value sent as the use_ef parameter
     *
     * @param	serviceID service ID
     *
     * @param	reqWhat	accessible from callback method
     *
     * @param	listener	SSF SDK listener
     *
     * @param	connectTimeout	connection timeout parameters
     *
     * @exception	IllegalArgumentException	when any parameter is null
     *
     * @return	true	identify if requesting this api is called
     *
     * @see DeleteServiceResponse, SsfListener
     */

    public static boolean deleteService(SsfClient apiMgr, int agent, int serviceID, int reqWhat, SsfListener listener,ConnectTimeout connectTimeout) {

        boolean res = false;
        if(apiMgr == null ||listener ==null  ) {
            throw new IllegalArgumentException("Input shouldn't be null"+ " apiMgr=" + apiMgr +"listener =" + listener +" serviceID= " + serviceID);
        }

        // Needs a refresh token and a DUID; the service ID and agent are plain ints and are not
        // range-checked.
        if(apiMgr.getRefreshToken() == null || apiMgr.getDuid() == null || apiMgr.getDuid() == null ){
            throw new IllegalArgumentException("Input shouldn't be null"+" RefreshToken=" + apiMgr.getRefreshToken() + " duid=" + apiMgr.getDuid() );
        }

        String server = apiMgr.getServer();
        if(server != null )
        {
            Builder ub = Uri.parse(server).buildUpon();
            // Shares the delete path with delete(). delete_type=app selects deletion of one
            // service's data. For serviceID 3 and agent 1 the query is
            // "?delete_type=app&sid=3&use_ef=1".
            ub.appendEncodedPath(PATH_USER_DELETE);
            ub.appendQueryParameter("delete_type","app");
            ub.appendQueryParameter("sid",Integer.toString(serviceID));
            ub.appendQueryParameter("use_ef",Integer.toString(agent));
            String uri = ub.build().toString();

            ResponseListener<DeleteServiceResponse> rl = new AccountResponseListener<DeleteServiceResponse>(listener);

            GsonRequest<DeleteServiceResponse> request = new GsonRequest<DeleteServiceResponse>(Request.Method.DELETE, uri, DeleteServiceResponse.class, reqWhat, rl);

            request.addHeader("User-Agent", apiMgr.getUserAgent());
            request.addHeader("Authorization", apiMgr.getAuthHeader());
            request.addHeader("Duid", apiMgr.getDuid());
            request.addHeader("Refresh-Token", apiMgr.getRefreshToken());
            request.addHeader("Content-Type","application/json");
            request.addHeader("Accept","application/json");

            if(connectTimeout != null){
                request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
            }
            RequestManager.getRequestQueue().add(request);
            res = true;
        }

        return res;
    }

    /**
     * Checks the phone number (MSISDN) with the server.
     *
     * @param	apiMgr	Provides required parameters such as server url, authorization header, and {@link SsfClient}.
     *
     * @param	msisdn	user MSISDN(mobile number)
     *
     * @param	exc_child_yn		value sent as exc_child_yn
     *
     * @param   exc_pkg_yn			value sent as exc_pkg_yn
     *
     * @param	sid	API ID, or a negative value for all
     *
     * @param	reqWhat	accessible from callback method
     *
     * @param	listener	SSF SDK listener
     *
     * @exception	IllegalArgumentException	when any parameter is null
     *
     * @return	true	identify if requesting this api is called
     *
     * @see IsValidResponse, SsfListener
     */

    public static boolean isValid(SsfClient apiMgr, String msisdn, int exc_child_yn, int exc_pkg_yn, int sid, int reqWhat, SsfListener listener) {
        return isValid(apiMgr,msisdn,exc_child_yn,exc_pkg_yn,sid,reqWhat,listener,null);
    }
    /**
     * Checks the phone number (MSISDN) with the server.
     *
     * @param	apiMgr	Provides required parameters such as server url, authorization header, and {@link SsfClient}.
     *
     * @param	msisdn	user MSISDN(mobile number)
     *
     * @param	sid	API ID, or a negative value for all
     *
     * @param	reqWhat	accessible from callback method
     *
     * @param	listener	SSF SDK listener
     *
     * @exception	IllegalArgumentException	when any parameter is null
     *
     * @return	true	identify if requesting this api is called
     *
     * @see IsValidResponse, SsfListener
     */

    public static boolean isValid(SsfClient apiMgr,String msisdn,int sid, int reqWhat, SsfListener listener) {
        // This overload sends 0 for both exc_child_yn and exc_pkg_yn and uses no timeout.
        return isValid(apiMgr,msisdn,0,0,sid,reqWhat,listener,null);
    }
    /**
     * Checks the phone number (MSISDN) with the server.
     *
     * @param	apiMgr	Provides required parameters such as server url, authorization header, and {@link SsfClient}.
     *
     * @param	msisdn	user MSISDN(mobile number)
     *
     * @param	exc_child_yn		value sent as exc_child_yn
     *
     * @param   exc_pkg_yn			value sent as exc_pkg_yn
     *
     * @param	sid	API ID, or a negative value for all
     *
     * @param	reqWhat	accessible from callback method
     *
     * @param	listener	SSF SDK listener
     *
     * @param	connectTimeout	connection timeout parameters
     *
     * @exception	IllegalArgumentException	when any parameter is null
     *
     * @return	true	identify if requesting this api is called
     *
     * @see IsValidResponse, SsfListener
     */

    public static boolean isValid(SsfClient apiMgr,String msisdn, int exc_child_yn, int exc_pkg_yn, int sid, int reqWhat, SsfListener listener,ConnectTimeout connectTimeout) {

        boolean res = false;
        // An empty MSISDN is rejected as well as null, since TextUtils.isEmpty covers both.
        if(apiMgr == null  || listener ==null || TextUtils.isEmpty(msisdn) ) {
            throw new IllegalArgumentException("Input shouldn't be null"+ " apiMgr=" + apiMgr+ "info =" + "listener ="+ listener+" msisdn=" + msisdn);
        }

        // All three of auth header, DUID and access token must be present, because each is sent as
        // a header below.
        if(apiMgr.getAuthHeader() == null || apiMgr.getDuid() == null || apiMgr.getAccessToken() == null ) {
            throw new IllegalArgumentException("Input shouldn't be null"+ " AuthHeader=" + apiMgr.getAuthHeader() +" Duid="+apiMgr.getDuid()+ " AccessToken="+ apiMgr.getAccessToken());
        }

        String server = apiMgr.getServer();
        if(server != null )
        {
            Builder ub = Uri.parse(server).buildUpon();
            ub.appendEncodedPath(PATH_USER_ISVALID);

            IsValidRequest ir = null;
            // A non-negative sid is sent as its decimal text, so 0 becomes "0". Any negative sid
            // becomes "all".
            if(sid >= 0){
                ir = new IsValidRequest(msisdn,Integer.toString(sid),Integer.toString(exc_child_yn),Integer.toString(exc_pkg_yn));
            }else{
                ir = new IsValidRequest(msisdn,"all",Integer.toString(exc_child_yn),Integer.toString(exc_pkg_yn));
            }

            // The path has no query; the MSISDN and flags go in the JSON body built from the
            // IsValidRequest.
            String uri = ub.build().toString();

            ResponseListener<IsValidResponse> rl = new AccountResponseListener<IsValidResponse>(listener);

            GsonRequest<IsValidResponse> request = new GsonRequest<IsValidResponse>(Request.Method.POST, uri, IsValidResponse.class, reqWhat, rl);

            request.addHeader("Duid", apiMgr.getDuid());
            request.addHeader("Access-token", apiMgr.getAccessToken());
            request.addHeader("Authorization", apiMgr.getAuthHeader());

            if(connectTimeout != null){
                request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
            }
            Gson gson = new Gson();
            request.setBody(gson.toJson(ir));
            RequestManager.getRequestQueue().add(request);
            res = true;
        }

        return res;
    }

    /**
     * Gets the user information.
     *
     * @param	apiMgr	Provides required parameters such as server url, authorization header, and {@link SsfClient}.
     *
     * @param	type type of user profile data, sent only when not null
     *
     * @param	reqWhat	accessible from callback method
     *
     * @param	listener	SSF SDK listener
     *
     * @exception	IllegalArgumentException	when any parameter is null
     *
     * @return	true	identify if requesting this api is called
     *
     * @see GetUserResponse, SsfListener
     */

    public static boolean getUser(SsfClient apiMgr, String type, int reqWhat, SsfListener listener) {
        return getUser(apiMgr,type,reqWhat,listener,null);
    }

    /**
     * Gets the user information.
     *
     * @param	apiMgr	Provides required parameters such as server url, authorization header, and {@link SsfClient}.
     *
     * @param	type type of user profile data, sent only when not null
     *
     * @param	reqWhat	accessible from callback method
     *
     * @param	listener	SSF SDK listener
     *
     * @param	connectTimeout	connection timeout parameters
     *
     * @exception	IllegalArgumentException	when any parameter is null
     *
     * @return	true	identify if requesting this api is called
     *
     * @see GetUserResponse, SsfListener
     */

    public static boolean getUser(SsfClient apiMgr, String type, int reqWhat, SsfListener listener,ConnectTimeout connectTimeout) {
        boolean res = false;
        if(apiMgr == null  || listener ==null) {
            throw new IllegalArgumentException("Input shouldn't be null"+ " apiMgr=" + apiMgr+ "listener ="+ listener);
        }

        if(apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException("Input shouldn't be null"+ " AuthHeader = " + apiMgr.getAuthHeader());
        }

        String server = apiMgr.getServer();
        if(server != null )
        {
            Builder ub = Uri.parse(server).buildUpon();
            ub.appendEncodedPath(PATH_GET_USER);

            // A null type leaves the parameter out. An empty string is still sent as "type=".
            if(type != null)
            {
                ub.appendQueryParameter("type",type);
            }
            String uri = ub.build().toString();

            ResponseListener<GetUserResponse> rl = new AccountResponseListener<GetUserResponse>(listener);

            GsonRequest<GetUserResponse> request = new GsonRequest<GetUserResponse>(Request.Method.GET, uri, GetUserResponse.class, reqWhat, rl);
            request.addHeader("Authorization",apiMgr.getAuthHeader());
            // Only the auth header is checked above. DUID and access token are added here as they
            // are.
            request.addHeader("Duid", apiMgr.getDuid());
            request.addHeader("Access-token", apiMgr.getAccessToken());

            if(connectTimeout != null){
                request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
            }
            RequestManager.getRequestQueue().add(request);
            res = true;
        }

        return res;
    }

    /**
     * Fetches user data for one GUID from the v2 endpoint without a timeout setting. It delegates
     * to the full overload, which throws on a null client or listener or an empty GUID. It returns
     * false when no server is set.
     */
    public static boolean getUserV2(SsfClient apiMgr, String guid, int exc_msisdn_yn, int reqWhat, SsfListener listener) {
        return getUserV2(apiMgr, guid, exc_msisdn_yn, reqWhat, listener, null);
    }
    
    /**
     * Reads a user by GUID. The request is queued and true returned only when apiMgr has a server.
     */
    public static boolean getUserV2(SsfClient apiMgr, String guid, int exc_msisdn_yn, int reqWhat, SsfListener listener, ConnectTimeout connectTimeout) {
        boolean res = false;
        // The GUID must be non-empty because it is the only key in the query.
        if(apiMgr == null  || listener ==null || TextUtils.isEmpty(guid)) {
            throw new IllegalArgumentException("Input shouldn't be null"+ " apiMgr=" + apiMgr+ "listener="+ listener + " guid= " + guid);
        }

        if(apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException("Input shouldn't be null"+ " AuthHeader = " + apiMgr.getAuthHeader());
        }

        String server = apiMgr.getServer();
        if(server != null )
        {
            Builder ub = Uri.parse(server).buildUpon();
            ub.appendEncodedPath(PATH_GET_USER_V2);
            ub.appendQueryParameter("guid", guid);
            // exc_msisdn_yn is sent as its decimal text, for example 1 becomes "1".
            ub.appendQueryParameter("exc_msisdn_yn", Integer.toString(exc_msisdn_yn));
            
            String uri = ub.build().toString();

            ResponseListener<GetUserV2Response> rl = new AccountResponseListener<GetUserV2Response>(listener);

            GsonRequest<GetUserV2Response> request = new GsonRequest<GetUserV2Response>(Request.Method.GET, uri, GetUserV2Response.class, reqWhat, rl);
            request.addHeader("Authorization",apiMgr.getAuthHeader());
            request.addHeader("Duid", apiMgr.getDuid());
            request.addHeader("Access-token", apiMgr.getAccessToken());

            if(connectTimeout != null){
                request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
            }
            RequestManager.getRequestQueue().add(request);
            res = true;
        }

        return res;
    }
    
    /**
     * Asks the easy-signup server whether the terms must be verified for this device and IMSI.
     * Unlike the methods above, the reply goes to the GsonXmlRequest through handler and token,
     * and errors to errorListener, instead of an SsfListener.
     */
    public static boolean getVerifyTNCForEasySignup(SsfClient apiMgr,
                                                    Handler handler, int token, String appVersionName, String imsi, String countryCode, Response.ErrorListener errorListener) {

        return getVerifyTNCForEasySignup(apiMgr, handler, token, appVersionName, imsi, countryCode, null, errorListener);
    }

    /**
     * Throws on a null client or handler or on a missing auth header, app ID or device ID. It
     * returns false when no SA server is set, and true once the request is queued.
     */
    public static boolean getVerifyTNCForEasySignup(SsfClient apiMgr, Handler handler, final int token,
                                                    String appVersionName, final String imsi, final String countryCode, ConnectTimeout connectTimeout, Response.ErrorListener errorListener) {
        boolean res = false;
        if (apiMgr == null || handler == null) {
            throw new IllegalArgumentException("Input shouldn't be null" + " apiMgr=" + apiMgr + " handler= " + handler);
        }

        if (apiMgr.getAuthHeader() == null || apiMgr.getAppId() == null || apiMgr.getDeviceId() == null) {
            throw new IllegalArgumentException("Input shouldn't be null" + " AuthHeader = " + apiMgr.getAuthHeader() + apiMgr.getAppId() + apiMgr.getDeviceId());
        }

        // The terms calls use the SA server from getSAServer, not the server used by the dp paths.
        String server = apiMgr.getSAServer();

        if (server == null) {
            return res;
        }

        Builder ub = Uri.parse(server).buildUpon();
        ub.appendEncodedPath(PATH_TNC_USER);
        // appendPath encodes the operation name as a single segment after the encoded base path,
        // giving ".../v2/profile/user/user/easySignup/getVerifyTNCForEasySignup".
        ub.appendPath("getVerifyTNCForEasySignup");
        String uri = ub.build().toString();

        GsonXmlRequest<VerifyTNCForEasySignupResponseVO> request =
                new GsonXmlRequest<VerifyTNCForEasySignupResponseVO>(
                        Request.Method.POST, uri, VerifyTNCForEasySignupResponseVO.class, token, handler, errorListener);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("x-osp-appId", apiMgr.getAppId());

        // The client version header is sent only for a non-null, non-empty version name.
        if (!TextUtils.isEmpty(appVersionName)) {
            request.addHeader("x-osp-esuclientversion", appVersionName);
        }

        // LinkedHashMap keeps insertion order, so iterating the body yields easySignupID, IMSIText
        // and mobileCountryCode in that order.
        HashMap<String, String> body = new LinkedHashMap<String, String>();
        // The device ID from apiMgr is sent as the easy-signup ID, which is why a null device ID
        // is rejected above.
        body.put("easySignupID", apiMgr.getDeviceId());
        body.put("IMSIText", imsi);
        body.put("mobileCountryCode", countryCode);
        GsonXml requestXml = GsonXmlParser.createGson();

        // If toXml throws any of these four exceptions, the stack trace is printed and execution
        // goes on. The request is then queued without a body and true is still returned.
        try {
            // The string names the root element of the XML body.
            String xml = requestXml.toXml(body, "VerifyTNCForEasySignupRequestVO");

            request.setBody(xml);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (connectTimeout != null) {
            request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(request);
        res = true;

        return res;
    }

    /**
     * Records the terms, privacy and marketing choices for easy signup, without a timeout setting.
     * See the full overload for the checks and return values.
     */
    public static boolean createTNCInfoForEasySignup(SsfClient apiMgr, Handler handler,
                                                     int token, String appVersionName, String imsi, String countryCode, String convertMCC2CountryCode,
                                                     boolean bAgreeMarketing, Response.ErrorListener errorListener) {

        return createTNCInfoForEasySignup(apiMgr, handler, token, appVersionName, imsi, countryCode, convertMCC2CountryCode, bAgreeMarketing, null, errorListener);
    }

    /**
     * Same checks, server and return rules as getVerifyTNCForEasySignup. The reply is parsed with
     * the same response class.
     */
    public static boolean createTNCInfoForEasySignup(SsfClient apiMgr, Handler handler, final int token,
                                                     String appVersionName, final String imsi, final String countryCode, String convertMCC2CountryCode,
                                                     boolean bAgreeMarketing, ConnectTimeout connectTimeout, Response.ErrorListener errorListener) {
        boolean res = false;
        if (apiMgr == null || handler == null) {
            throw new IllegalArgumentException("Input shouldn't be null" + " apiMgr=" + apiMgr + " handler= " + handler);
        }

        if (apiMgr.getAuthHeader() == null || apiMgr.getAppId() == null || apiMgr.getDeviceId() == null) {
            throw new IllegalArgumentException("Input shouldn't be null" + " AuthHeader = " + apiMgr.getAuthHeader() + apiMgr.getAppId() + apiMgr.getDeviceId());
        }

        String server = apiMgr.getSAServer();

        if (server == null) {
            return res;
        }

        Builder ub = Uri.parse(server).buildUpon();
        ub.appendEncodedPath(PATH_TNC_USER);
        // Only the final segment differs from the verify call,
        // ".../easySignup/createTNCInfoForEasySignup".
        ub.appendPath("createTNCInfoForEasySignup");
        String uri = ub.build().toString();

        GsonXmlRequest<VerifyTNCForEasySignupResponseVO> request =
                new GsonXmlRequest<VerifyTNCForEasySignupResponseVO>(
                        Request.Method.POST, uri, VerifyTNCForEasySignupResponseVO.class, token, handler, errorListener);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("x-osp-appId", apiMgr.getAppId());

        if (!TextUtils.isEmpty(appVersionName)) {
            request.addHeader("x-osp-esuclientversion", appVersionName);
        }

        HashMap<String, String> body = new LinkedHashMap<String, String>();

        body.put("easySignupID", apiMgr.getDeviceId());
        body.put("IMSIText", imsi);
        body.put("mobileCountryCode", countryCode);
        // Terms and privacy acceptance are always sent as "Y". Only the marketing flag depends on
        // an argument.
        body.put("requestTNCAccepted", "Y");
        body.put("requestPrivacyAccepted", "Y");

        // The boolean is sent as "Y" or "N" because the body values are strings.
        if (bAgreeMarketing) {
            body.put("requestMarketingAgreementAccepted", "Y");
        } else {
            body.put("requestMarketingAgreementAccepted", "N");
        }

        // The calling code is added last, after the marketing flag, so it comes last in the map's
        // order.
        body.put("countryCallingCode", convertMCC2CountryCode);
        GsonXml requestXml = GsonXmlParser.createGson();

        try {
            // The root element name differs from the verify call's, which selects the create
            // request type.
            String xml = requestXml.toXml(body, "TNCInfoForEasySignupRequestVO");

            request.setBody(xml);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (connectTimeout != null) {
            request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(request);
        res = true;

        return res;
    }


    /**
     * Checks for a stub update of packageName, without a timeout setting. The reply goes through
     * handler and token and errors to errorListener.
     */
    public static boolean stubUpdateCheck(SsfClient apiMgr, Handler handler, final int token,
                                          String packageName, String deviceId, String versionCode,
                                          String mcc, String mnc, String csc, String pd, Response.ErrorListener errorListener) {
        return stubUpdateCheck(apiMgr, handler, token, packageName, deviceId, versionCode, mcc, mnc, csc, pd, null, errorListener);
    }

    public static boolean stubUpdateCheck(SsfClient apiMgr, Handler handler, final int token,
                                          String packageName, String deviceId, String versionCode,
                                          String mcc, String mnc, String csc, String pd, ConnectTimeout connectTimeout, Response.ErrorListener errorListener) {
        if (apiMgr == null || handler == null) {
            throw new IllegalArgumentException("Input shouldn't be null" + " apiMgr=" + apiMgr + " handler= " + handler);
        }

        // Requires the auth header, app ID and device ID on apiMgr. The URL and query below are
        // built from the other arguments, not from apiMgr.
        if (apiMgr.getAuthHeader() == null || apiMgr.getAppId() == null || apiMgr.getDeviceId() == null) {
            throw new IllegalArgumentException("Input shouldn't be null" + " AuthHeader = " + apiMgr.getAuthHeader() + apiMgr.getAppId() + apiMgr.getDeviceId());
        }

        // The endpoint is a fixed absolute URL, so getServer and getSAServer play no part here,
        // unless the build property that points the servers at a stand-in is set.
        String server = "https://vas.samsungapps.com/stub/stubUpdateCheck.as";
        if (!TextUtils.isEmpty(SystemPropertiesRef.get(ServerInterface.SERVER_PROPERTY))) {
            server = SystemPropertiesRef.get(ServerInterface.SERVER_PROPERTY) + "/stub/stubUpdateCheck.as";
        }
        Builder ub = Uri.parse(server).buildUpon();
        ub.appendQueryParameter("appId", packageName);
        // versionCode is left out when null or empty. The other parameters are always appended.
        if(!TextUtils.isEmpty(versionCode)) {
            ub.appendQueryParameter("versionCode", versionCode);
        }
        ub.appendQueryParameter("deviceId", deviceId);
        ub.appendQueryParameter("mcc", mcc);
        ub.appendQueryParameter("mnc", mnc);
        ub.appendQueryParameter("csc", csc);
        // sdkVer is the API level of the running device, for example "30" on an API 30 device.
        ub.appendQueryParameter("sdkVer",String.valueOf(android.os.Build.VERSION.SDK_INT));
        ub.appendQueryParameter("pd",pd);
        String uri = ub.build().toString();

        // XmlRequest parses the reply into StubUpdateCheckList.
        XmlRequest<StubUpdateCheckList> request = new XmlRequest<StubUpdateCheckList>(
                Request.Method.GET, uri, StubUpdateCheckList.class, token, handler, errorListener);

        if (connectTimeout != null) {
            request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(request);

        return true;
    }


    /**
     * Needs no SsfClient and checks none of its arguments. It always queues the request and
     * returns true.
     */
    public static boolean stubDownload(Handler handler, final int token, String packageName, String encImei, String deviceId, String mcc, String mnc, String csc, String pd, Response.ErrorListener errorListener) {
        return stubDownload(handler, token, packageName, encImei, deviceId, mcc, mnc, csc, pd, null, errorListener);
    }

    /**
     * Builds the query with encImei and the key "device_id", where stubUpdateCheck uses
     * "deviceId". The reply is parsed as a StubDownloadList.
     */
    public static boolean stubDownload(Handler handler, final int token, String packageName, String encImei, String deviceId, String mcc, String mnc, String csc, String pd, ConnectTimeout connectTimeout, Response.ErrorListener errorListener) {

        String server = "https://vas.samsungapps.com/stub/stubDownload.as";
        Builder ub = Uri.parse(server).buildUpon();
        ub.appendQueryParameter("appId", packageName);
        ub.appendQueryParameter("encImei", encImei);
        // The key is "device_id" here, not the "deviceId" used by stubUpdateCheck.
        ub.appendQueryParameter("device_id", deviceId);
        ub.appendQueryParameter("mcc", mcc);
        ub.appendQueryParameter("mnc", mnc);
        ub.appendQueryParameter("csc", csc);
        ub.appendQueryParameter("sdkVer", String.valueOf(android.os.Build.VERSION.SDK_INT));
        ub.appendQueryParameter("pd", pd);
        String uri = ub.build().toString();

        XmlRequest<StubDownloadList> request = new XmlRequest<StubDownloadList>(
                Request.Method.GET, uri, StubDownloadList.class, token, handler, errorListener);

        if (connectTimeout != null) {
            request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(request);

        return true;
    }


    /**
     * Same as stubDownload without a timeout setting. It always queues and returns true.
     */
    public static boolean stubDownloadForOne(Handler handler, final int token, String packageName, String encImei, String deviceId, String mcc, String mnc, String csc, String pd, Response.ErrorListener errorListener) {
        return stubDownloadForOne(handler, token, packageName, encImei, deviceId, mcc, mnc, csc, pd, null, errorListener);
    }

    /**
     * Sends the same query as stubDownload. Only the reply class differs, a single StubDownload
     * instead of a list.
     */
    public static boolean stubDownloadForOne(Handler handler, final int token, String packageName, String encImei, String deviceId, String mcc, String mnc, String csc, String pd, ConnectTimeout connectTimeout, Response.ErrorListener errorListener) {

        String server = "https://vas.samsungapps.com/stub/stubDownload.as";
        Builder ub = Uri.parse(server).buildUpon();
        ub.appendQueryParameter("appId", packageName);
        ub.appendQueryParameter("encImei", encImei);
        ub.appendQueryParameter("device_id", deviceId);
        ub.appendQueryParameter("mcc", mcc);
        ub.appendQueryParameter("mnc", mnc);
        ub.appendQueryParameter("csc", csc);
        ub.appendQueryParameter("sdkVer", String.valueOf(android.os.Build.VERSION.SDK_INT));
        ub.appendQueryParameter("pd", pd);
        String uri = ub.build().toString();

        XmlRequest<StubDownload> request = new XmlRequest<StubDownload>(
                Request.Method.GET, uri, StubDownload.class, token, handler, errorListener);

        if (connectTimeout != null) {
            request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(request);

        return true;
    }


}
