package com.samsung.android.sdk.ssf.contact;

import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.contact.io.ContactReadResponse;
import com.samsung.android.sdk.ssf.contact.io.ContactRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.ContactSearchResponse;
import com.samsung.android.sdk.ssf.contact.io.ContactsListRequest;
import com.samsung.android.sdk.ssf.contact.io.ContactsListResponse;
import com.samsung.android.sdk.ssf.contact.io.GetContactTokenResponse;
import com.samsung.android.sdk.ssf.contact.server.ContactException;
import com.samsung.android.sdk.ssf.contact.server.ContactResponseListener;
import com.samsung.android.sdk.ssf.contact.server.ContactServerResultCode;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class ContactsManager {

  private static String CREATE_CONTACT_LIST_PATH = "uc/v1/contact/new";
  private static String UPDATE_READ_CONTACT_LIST_PATH = "uc/v1/contact";
  private static final String CONTACT_TOKEN_PATH = "uc/v1/contact/token";
  private static final String SEARCH_CONTACT_PATH = "uc/v1/search/contact";
  private static final String CREATE_CONTACT_LIST_PATH_V1 = "uc/v1/contact/new";
  private static final String UPDATE_READ_CONTACT_LIST_PATH_V1 = "uc/v1/contact";
  private static final String CREATE_CONTACT_LIST_PATH_V2 = "uc/v2/contact/new";
  private static final String UPDATE_READ_CONTACT_LIST_PATH_V2 = "uc/v2/contact";
  private static final String POLLING_TIMESTAMP_PATH = "poll";
  private static final String INPUT_NULL = "Input shouldn't be null.";
  private static final String MAIN_THREAD_NOT_ALLOWED =
      "This is a blocking call. Should not be called from MAIN thread.";
  private static final int CONTACT_API_VERSION_1 = 1;
  private static final int CONTACT_API_VERSION_2 = 2;


  private ContactsManager() {
  }

  /**
   * Use this method to create a new contact list to the specified server.
   * If you want do the transaction on the same thread, please check {@code
   * createContactList(apiMgr, contacts)}
   *
   * @param apiMgr Instance of {@code SsfClient}.
   * @param contacts a contact list to be created @see ContactRequest
   * @param reqWhat An user defined field which can be used to identify the {@code SsfListener}
   * instance
   * @param listener {@code SsfListener} which is a callback class for asynchronous operation.
   * <ul>
   *   <li>If 'listener' is null then {@code
   * java.lang.IllegalArgumentException} will be thrown.</li>
   *   <li>Transaction Result would return to onResultReceivedFromServer callback</li>
   * </ul>
   * @return <code> true </code> if request is successfully delivered to local queue, otherwise
   * <code> false </code>
   */
  public static boolean createContactList(SsfClient apiMgr, List<ContactRequestInfo> contacts,
      int reqWhat, SsfListener listener) {
    return createContactList(apiMgr, contacts, reqWhat, listener, null);
  }

  /**
   * Use this method to create a new contact list to the specified server.
   * If you want do the transaction on the same thread, please check {@code
   * createContactList(apiMgr, contacts)}
   *
   * @param apiMgr Instance of {@code SsfClient}.
   * @param contacts a contact list to be created @see ContactRequest
   * @param reqWhat An user defined field which can be used to identify the {@code SsfListener}
   * instance
   * @param listener {@code SsfListener} which is a callback class for asynchronous operation.
   * @param timeoutOverride instance of {@code ConnectTimeout} used for the server request
   * <ul>
   *   <li>If 'listener' is null then {@code
   * java.lang.IllegalArgumentException} will be thrown.</li>
   *   <li>Transaction Result would return to onResultReceivedFromServer callback</li>
   * </ul>
   * @return <code> true </code> if request is successfully delivered to local queue, otherwise
   * <code> false </code>
   */
  public static boolean createContactList(SsfClient apiMgr, List<ContactRequestInfo> contacts,
      int reqWhat, SsfListener listener, ConnectTimeout timeoutOverride) {
    checkSsfClientListnerValidity(apiMgr, listener);
    String apiServerUrl = apiMgr.getApiServerUrl();
    Builder uriBuilder =
        Uri.parse(apiServerUrl).buildUpon().appendEncodedPath(CREATE_CONTACT_LIST_PATH);
    String url = uriBuilder.build().toString();
    Class<ContactsListResponse> cls = ContactsListResponse.class;
    ResponseListener<ContactsListResponse> responseListener =
        new ContactResponseListener<ContactsListResponse>(listener);
    GsonRequest<ContactsListResponse> request =
        new GsonRequest<ContactsListResponse>(Method.POST, url, cls, reqWhat, responseListener);
    request.addHeader("Access-token", apiMgr.getAccessToken());
    request.addHeader("Duid", apiMgr.getDuid());
    request.addHeader("x-sc-appId", apiMgr.getAppId());
    if (timeoutOverride != null) {
      request.setTimeout(timeoutOverride.getTimeout(), timeoutOverride.getRetris(),
          timeoutOverride.getBackoffMult());
    }
    ContactsListRequest contactsReq = new ContactsListRequest(contacts);
    request.setBody(contactsReq);
    RequestQueue queue = RequestManager.getRequestQueue();
    queue.add(request);
    return true;
  }

  /**
   *  Use this method to create a new contact to the specified server.
   *  If you want do the transaction on the separate thread, please check {@code
   *  createContactList(apiMgr, contacts, reqWhat, listener);}
   *
   * @param apiMgr Instance of {@code SsfClient}
   * @param contacts a contact list to be created @see ContactRequest
   * @return ContactResponse which is returned from the server.
   * @throws ContactException If invalid inputs provided.
   * @throws InterruptedException Interruption while the thread was waiting.
   * @throws ExecutionException If the computation of the task threw an exception
   */
  public static ContactsListResponse createContactList(SsfClient apiMgr,
      List<ContactRequestInfo> contacts) throws ContactException, InterruptedException,
      ExecutionException {
    return createContactList(apiMgr, contacts, null);
  }

  /**
   *  Use this method to create a new contact to the specified server.
   *  If you want do the transaction on the separate thread, please check {@code
   *  createContactList(apiMgr, contacts, reqWhat, listener);}
   *
   * @param apiMgr Instance of {@code SsfClient}
   * @param contacts a contact list to be created @see ContactRequest
   * @param timeoutOverride instance of {@code ConnectTimeout} used for the server request
   * @return ContactResponse which is returned from the server.
   * @throws ContactException If invalid inputs provided.
   * @throws InterruptedException Interruption while the thread was waiting.
   * @throws ExecutionException If the computation of the task threw an exception
   */
  public static ContactsListResponse createContactList(SsfClient apiMgr,
      List<ContactRequestInfo> contacts, ConnectTimeout timeoutOverride) throws ContactException,
      InterruptedException, ExecutionException {
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      throw new ContactException(ContactServerResultCode.MAIN_THREAD_NOT_ALLOWED, MAIN_THREAD_NOT_ALLOWED);
    }
    checkSsfClientValidity(apiMgr);
    String apiServerUrl = apiMgr.getApiServerUrl();
    Builder uriBuilder =
        Uri.parse(apiServerUrl).buildUpon().appendEncodedPath(CREATE_CONTACT_LIST_PATH);
    String url = uriBuilder.build().toString();
    Class<ContactsListResponse> cls = ContactsListResponse.class;
    RequestFuture<ContactsListResponse> future = RequestFuture.newFuture();
    GsonRequest<ContactsListResponse> request =
        new GsonRequest<ContactsListResponse>(Method.POST, url, cls, -1,
            new ContactResponseListener<ContactsListResponse>(future, ContactsListResponse.class));
    request.addHeader("Access-token", apiMgr.getAccessToken());
    request.addHeader("Duid", apiMgr.getDuid());
    request.addHeader("x-sc-appId", apiMgr.getAppId());
    if (timeoutOverride != null) {
      request.setTimeout(timeoutOverride.getTimeout(), timeoutOverride.getRetris(),
          timeoutOverride.getBackoffMult());
    }
    ContactsListRequest contactsReq = new ContactsListRequest(contacts);
    request.setBody(contactsReq);
    RequestQueue queue = RequestManager.getRequestQueue();
    queue.add(request);
    SsfResult res = future.get();
    if (res == null) {
      throw new ContactException(ContactServerResultCode.NETWORK_ERROR, "Internal Sdk Error");
    }
    if (res.resultCode != ContactServerResultCode.SUCCEEDED) {
      throw new ContactException(res);
    }
    return (ContactsListResponse) res;
  }

  /**
   * Use this method to update a contact list from the specified server.
   * If you want do the transaction on the same thread, please check {@code
   * updateContactList(apiMgr, contacts)}
   * @param apiMgr Instance of {@code SsfClient}
   * @param contacts A List of the contacts which is required to be updated
   * @param reqWhat An user defined field which can be used to identify the {@code SsfListener}
   * instance
   * @param listener An implementation of {@code SsfListener} which can be used to get the result
   * from the operation.
   * <ul>
   *   <li>If 'contacts' or 'eventListener' is null then {@code
   * java.lang.IllegalArgumentException} will be thrown.</li>
   *   <li>Transaction Result would return to {@code onResultReceivedFromServer callback}</li>
   * </ul>
   * @return <code> true </code> if request is successfully delivered to local queue, otherwise
   * <code> false </code>
   */
  public static boolean updateContactList(SsfClient apiMgr, List<ContactRequestInfo> contacts,
      int reqWhat, SsfListener listener) {
    return updateContactList(apiMgr, contacts, reqWhat, listener, null);
  }

  /**
   * Use this method to update a contact list from the specified server.
   * If you want do the transaction on the same thread, please check {@code
   * updateContactList(apiMgr, contacts)}
   * @param apiMgr Instance of {@code SsfClient}
   * @param contacts A List of the contacts which is required to be updated
   * @param reqWhat An user defined field which can be used to identify the {@code SsfListener}
   * instance
   * @param listener An implementation of {@code SsfListener} which can be used to get the result
   * from the operation.
   * <ul>
   *   <li>If 'contacts' or 'eventListener' is null then {@code
   * java.lang.IllegalArgumentException} will be thrown.</li>
   *   <li>Transaction Result would return to {@code onResultReceivedFromServer callback}</li>
   * </ul>
   * @param timeoutOverride instance of {@code ConnectTimeout} used for the server request
   * @return <code> true </code> if request is successfully delivered to local queue, otherwise
   * <code> false </code>
   */
  public static boolean updateContactList(SsfClient apiMgr, List<ContactRequestInfo> contacts,
      int reqWhat, SsfListener listener, ConnectTimeout timeoutOverride) {
    checkSsfClientListnerValidity(apiMgr, listener);
    if (contacts == null) {
      throw new IllegalArgumentException(INPUT_NULL + " ContactRequest has null value");
    }
    String apiServerUrl = apiMgr.getApiServerUrl();
    Builder uriBuilder =
        Uri.parse(apiServerUrl).buildUpon().appendEncodedPath(UPDATE_READ_CONTACT_LIST_PATH);
    String url = uriBuilder.build().toString();
    Class<ContactsListResponse> cls = ContactsListResponse.class;
    ResponseListener<ContactsListResponse> responseListener =
        new ContactResponseListener<ContactsListResponse>(listener);
    GsonRequest<ContactsListResponse> request =
        new GsonRequest<ContactsListResponse>(Method.POST, url, cls, reqWhat, responseListener);
    request.addHeader("Access-token", apiMgr.getAccessToken());
    request.addHeader("Duid", apiMgr.getDuid());
    request.addHeader("x-sc-appId", apiMgr.getAppId());
    if (timeoutOverride != null) {
      request.setTimeout(timeoutOverride.getTimeout(), timeoutOverride.getRetris(),
          timeoutOverride.getBackoffMult());
    }
    ContactsListRequest contactsReq = new ContactsListRequest(contacts);
    request.setBody(contactsReq);
    RequestQueue queue = RequestManager.getRequestQueue();
    queue.add(request);
    return true;
  }

  /**
   *  Use this method to update a contact list from the specified server.
   *  If you want do the transaction on the separate thread, please check {@code
   *  updateContactList(apiMgr, contacts, reqWhat, listener);}
   *
   * @param apiMgr Instance of {@code SsfClient}
   * @param contact A List of the contacts which is required to be updated
   * @return ContactResponse which is returned from the server.
   * @throws ContactException If invalid inputs provided.
   * @throws InterruptedException Interruption while the thread was waiting.
   * @throws ExecutionException If the computation of the task threw an exception
   */
  public static ContactsListResponse updateContactList(SsfClient apiMgr,
      List<ContactRequestInfo> contact) throws ContactException, InterruptedException,
      ExecutionException {
    return updateContactList(apiMgr, contact, null);
  }

  /**
   *  Use this method to update a contact list from the specified server.
   *  If you want do the transaction on the separate thread, please check {@code
   *  updateContactList(apiMgr, contacts, reqWhat, listener);}
   *
   * @param apiMgr Instance of {@code SsfClient}
   * @param contacts A List of the contacts which is required to be updated
   * @param timeoutOverride instance of {@code ConnectTimeout} used for the server request
   * @return ContactResponse which is returned from the server.
   * @throws ContactException If invalid inputs provided.
   * @throws InterruptedException Interruption while the thread was waiting.
   * @throws ExecutionException If the computation of the task threw an exception
   */
  public static ContactsListResponse updateContactList(SsfClient apiMgr,
      List<ContactRequestInfo> contacts, ConnectTimeout timeoutOverride) throws ContactException,
      InterruptedException, ExecutionException {
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      throw new ContactException(ContactServerResultCode.MAIN_THREAD_NOT_ALLOWED, MAIN_THREAD_NOT_ALLOWED);
    }
    checkSsfClientValidity(apiMgr);
    if (contacts == null) {
      throw new IllegalArgumentException(INPUT_NULL + " ContactRequest has null value");
    }
    String apiServerUrl = apiMgr.getApiServerUrl();
    Builder uriBuilder =
        Uri.parse(apiServerUrl).buildUpon().appendEncodedPath(UPDATE_READ_CONTACT_LIST_PATH);
    String url = uriBuilder.build().toString();
    Class<ContactsListResponse> cls = ContactsListResponse.class;
    RequestFuture<ContactsListResponse> future = RequestFuture.newFuture();
    GsonRequest<ContactsListResponse> request =
        new GsonRequest<ContactsListResponse>(Method.POST, url, cls, -1,
            new ContactResponseListener<ContactsListResponse>(future, ContactsListResponse.class));
    request.addHeader("Access-token", apiMgr.getAccessToken());
    request.addHeader("Duid", apiMgr.getDuid());
    request.addHeader("x-sc-appId", apiMgr.getAppId());
    if (timeoutOverride != null) {
      request.setTimeout(timeoutOverride.getTimeout(), timeoutOverride.getRetris(),
          timeoutOverride.getBackoffMult());
    }
    ContactsListRequest contactsReq = new ContactsListRequest(contacts);
    request.setBody(contactsReq);
    RequestQueue queue = RequestManager.getRequestQueue();
    queue.add(request);
    SsfResult res = future.get();
    if (res == null) {
      throw new ContactException(ContactServerResultCode.NETWORK_ERROR, "Internal Sdk Error");
    }
    if (res.resultCode != ContactServerResultCode.SUCCEEDED) {
      throw new ContactException(res);
    }
    return (ContactsListResponse) res;
  }

  /**
   * Deleting a contact list is not implemented yet; this always returns <code> false </code>.
   * @param apiMgr Instance of {@code SsfClient}
   * @param contacts A List of the contacts which is required to be deleted
   * @param reqWhat An user defined field which can be used to identify the {@code SsfListener}
   * instance
   * @param listener An implementation of {@code SsfListener} which can be used to get the result
   * from the operation.
   * @return <code> false </code>
   * @CodeNotReady
   */
  private static boolean deleteContactList(SsfClient apiMgr, List<ContactRequestInfo> contacts,
      int reqWhat, SsfListener listener) {
    return false;
  }

  /**
   * Deleting a contact list is not implemented yet; this always returns <code> null </code>.
   *
   * @param apiMgr Instance of {@code SsfClient}
   * @param contacts A List of the contacts which is required to be deleted
   * @return <code> null </code>
   * @CodeNotReady
   */
  private static ContactsListResponse deleteContactList(SsfClient apiMgr,
      List<ContactRequestInfo> contacts) {
    return null;
  }

  /**
   * Use this method to get contacts' changes from the specified server. If the supplied
   * {@code isPolling} is true, then a valid timestamp is required as well This will return the
   * changes from the contact list of the requested timestamp * If the supplied {@code isPolling}
   * is false, then the whole contact list will be returned
   * If you want do the transaction on the same thread, please check {@code
   * readContactList(apiMgr, isPolling)}.
   *
   * @param apiMgr Instance of {@code SsfClient}
   * @param isPolling Flag to fetch as a poll if true. Otherwise fetches the contact list from
   * the user
   * @param timeStamp Unix timestamp (in milli seconds)
   * @param reqWhat An user defined field which can be used to identify the {@code SsfListener}
   * instance
   * @param listener An implementation of {@code SsfListener} which can be used to get the result
   * from the operation. This listener will be called in any case to notify the result of the
   * transaction. In the listener, result code will be {@code ResultCode#SUCCESS} if the transaction
   * is successful
   * @return <code> true </code> if request is successfully delivered to local queue, otherwise
   * <code> false </code>
   */
  public static boolean readContactList(SsfClient apiMgr, boolean isPolling, Long timeStamp,
      int reqWhat, SsfListener listener) {
    return readContactList(apiMgr, isPolling, timeStamp, reqWhat, listener, null);
  }

  /**
   * Use this method to get contacts' changes from the specified server. If the supplied
   * {@code isPolling} is true, then a valid timestamp is required as well This will return the
   * changes from the contact list of the requested timestamp * If the supplied {@code isPolling}
   * is false, then the whole contact list will be returned
   * If you want do the transaction on the same thread, please check {@code
   * readContactList(apiMgr, isPolling)}.
   *
   * @param apiMgr Instance of {@code SsfClient}
   * @param isPolling Flag to fetch as a poll if true. Otherwise fetches the contact list from
   * the user
   * @param timeStamp Unix timestamp (in milli seconds)
   * @param reqWhat An user defined field which can be used to identify the {@code SsfListener}
   * instance
   * @param listener An implementation of {@code SsfListener} which can be used to get the result
   * from the operation. This listener will be called in any case to notify the result of the
   * transaction. In the listener, result code will be {@code ResultCode#SUCCESS} if the transaction
   * is successful
   * @param timeoutOverride instance of {@code ConnectTimeout} used for the server request
   * @return <code> true </code> if request is successfully delivered to local queue, otherwise
   * <code> false </code>
   */
  public static boolean readContactList(SsfClient apiMgr, boolean isPolling, Long timeStamp,
      int reqWhat, SsfListener listener, ConnectTimeout timeoutOverride) {
    checkSsfClientListnerValidity(apiMgr, listener);
    String apiServerUrl = apiMgr.getApiServerUrl();
    Builder uriBuilder;
    if (isPolling) {
      uriBuilder = Uri.parse(apiServerUrl).buildUpon().appendEncodedPath(
          UPDATE_READ_CONTACT_LIST_PATH);
      if (timeStamp < 0) { // should have a valid timestamp
        throw new IllegalArgumentException(INPUT_NULL
            + " Timestamp parameter should not have negative value timestamp = " + timeStamp);
      }
      uriBuilder = uriBuilder.appendEncodedPath(POLLING_TIMESTAMP_PATH).appendQueryParameter(
          "tt", String.valueOf(timeStamp));
    } else {
      uriBuilder = Uri.parse(apiServerUrl).buildUpon().appendEncodedPath(
          UPDATE_READ_CONTACT_LIST_PATH);
    }
    String url = uriBuilder.build().toString();
    Class<ContactReadResponse> cls = ContactReadResponse.class;
    ResponseListener<ContactReadResponse> responseListener =
        new ContactResponseListener<ContactReadResponse>(listener);
    GsonRequest<ContactReadResponse> request =
        new GsonRequest<ContactReadResponse>(Method.GET, url, cls, reqWhat, responseListener);
    request.addHeader("Access-token", apiMgr.getAccessToken());
    request.addHeader("Duid", apiMgr.getDuid());
    request.addHeader("x-sc-appId", apiMgr.getAppId());
    if (timeoutOverride != null) {
      request.setTimeout(timeoutOverride.getTimeout(), timeoutOverride.getRetris(),
          timeoutOverride.getBackoffMult());
    }
    RequestQueue queue = RequestManager.getRequestQueue();
    queue.add(request);
    return true;
  }

  /**
   * Use this method to read contacts from the specified server. If the supplied {@code isPolling}
   * is true, then a valid timestamp is required as well This will return the changes from the
   * contact list of the requested timestamp * If the supplied {@code isPolling} is false, then
   * the whole contact list will be returned.
   * If you want do the transaction on the separate thread, please check {@code
   * readContactList(apiMgr, isPolling, reqWhat, listener);}.
   *
   * @param apiMgr Instance of {@code SsfClient}
   * @param isPolling Flag to fetch as a poll if true. Otherwise fetches the contact list from
   * the user
   * @param timeStamp Unix timestamp (in milli seconds)
   * @return ContactReadResponse which is returned from the server.
   * @throws ContactException If invalid inputs provided.
   * @throws InterruptedException Interruption while the thread was waiting.
   * @throws ExecutionException If the computation of the task threw an exception
   */
  public static ContactReadResponse readContactList(SsfClient apiMgr, boolean isPolling, Long timeStamp)
      throws ContactException, InterruptedException, ExecutionException {
    return readContactList(apiMgr, isPolling, timeStamp, null);
  }

  /**
   * Use this method to read contacts from the specified server. If the supplied {@code isPolling}
   * is true, then a valid timestamp is required as well This will return the changes from the
   * contact list of the requested timestamp * If the supplied {@code isPolling} is false, then
   * the whole contact list will be returned.
   * If you want do the transaction on the separate thread, please check {@code
   * readContactList(apiMgr, isPolling, reqWhat, listener);}.
   *
   * @param apiMgr Instance of {@code SsfClient}
   * @param isPolling Flag to fetch as a poll if true. Otherwise fetches the contact list from
   * the user
   * @param timeStamp Unix timestamp (in milli seconds)
   * @param timeoutOverride instance of {@code ConnectTimeout} used for the server request
   * @return ContactReadResponse which is returned from the server.
   * @throws ContactException If invalid inputs provided.
   * @throws InterruptedException Interruption while the thread was waiting.
   * @throws ExecutionException If the computation of the task threw an exception
   */
  public static ContactReadResponse readContactList(SsfClient apiMgr, boolean isPolling, Long timeStamp,
       ConnectTimeout timeoutOverride) throws ContactException, InterruptedException,
      ExecutionException {
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      throw new ContactException(ContactServerResultCode.MAIN_THREAD_NOT_ALLOWED, MAIN_THREAD_NOT_ALLOWED);
    }
    checkSsfClientValidity(apiMgr);
    String apiServerUrl = apiMgr.getApiServerUrl();
    Builder uriBuilder;
    if (isPolling) {
      uriBuilder = Uri.parse(apiServerUrl).buildUpon().appendEncodedPath(
          UPDATE_READ_CONTACT_LIST_PATH);
      if (timeStamp < 0) { // should have a valid timestamp
        throw new IllegalArgumentException(INPUT_NULL
            + " Timestamp parameter should not have negative value timestamp = " + timeStamp);
      }
      uriBuilder.appendEncodedPath(POLLING_TIMESTAMP_PATH).appendQueryParameter("tt",
          String.valueOf(timeStamp));
    } else {
      uriBuilder = Uri.parse(apiServerUrl).buildUpon().appendEncodedPath(
          UPDATE_READ_CONTACT_LIST_PATH);
    }
    String url = uriBuilder.build().toString();
    Class<ContactReadResponse> cls = ContactReadResponse.class;
    RequestFuture<ContactReadResponse> future = RequestFuture.newFuture();
    GsonRequest<ContactReadResponse> request =
        new GsonRequest<ContactReadResponse>(Method.GET, url, cls, -1,
            new ContactResponseListener<ContactReadResponse>(future, ContactReadResponse.class));
    request.addHeader("Access-token", apiMgr.getAccessToken());
    request.addHeader("Duid", apiMgr.getDuid());
    request.addHeader("x-sc-appId", apiMgr.getAppId());
    if (timeoutOverride != null) {
      request.setTimeout(timeoutOverride.getTimeout(), timeoutOverride.getRetris(),
          timeoutOverride.getBackoffMult());
    }
    RequestQueue queue = RequestManager.getRequestQueue();
    queue.add(request);
    SsfResult res = future.get();
    if (res == null) {
      throw new ContactException(ContactServerResultCode.NETWORK_ERROR, "Internal Sdk Error");
    }
    if (res.resultCode != ContactServerResultCode.SUCCEEDED) {
      throw new ContactException(res);
    }
    return (ContactReadResponse) res;
  }

  /**
   * Use this method to search contact from the specified server.
   * If you want do the transaction on the separate thread, please check {@code
   * searchContact(apiMgr,duid,keyword)};
   *
   * @param apiMgr Instance of {@code SsfClient}
   * @param duid device id
   * @param keyword Search the contact for keyword
   * @param contactToken Contact token sent in the request header
   * @param reqWhat An user defined field which can be used to identify the {@code SsfListener}
   * instance
   * @param listener {@code SsfListener} which is a callback class for asynchronous operation.
   * ContactSearchResponse.NewContactInfo provide the contact detail.
   * <ul>
   *   <li>If 'duid' or 'keyword' is null then {@code java.lang.IllegalArgumentException} will
   * be thrown.</li>
   *   <li>Transaction Result would return to {@code onResultReceivedFromServer callback}</li>
   * </ul>
   * @return <code> true </code> if request is successfully delivered to local queue, otherwise
   * <code> false </code>
   */
  public static boolean searchContact(SsfClient apiMgr, String duid, String keyword,
      String contactToken, int reqWhat, SsfListener listener) {
    return searchContact(apiMgr, duid, keyword, contactToken, reqWhat, listener, null);
  }

  /**
   * Use this method to search contact from the specified server.
   * If you want do the transaction on the separate thread, please check {@code
   * searchContact(apiMgr,duid,keyword)};
   *
   * @param apiMgr Instance of {@code SsfClient}
   * @param duid device id
   * @param keyword search the contact for keyword
   * @param contactToken Contact token sent in the request header
   * @param reqWhat An user defined field which can be used to identify the {@code SsfListener}
   * instance
   * @param listener {@code SsfListener} which is a callback class for asynchronous operation.
   * ContactSearchResponse.NewContactInfo provide the contact detail.
   * <ul>
   *   <li>If 'duid' or 'keyword' is null then {@code java.lang.IllegalArgumentException} will
   * be thrown.</li>
   *   <li>Transaction Result would return to {@code onResultReceivedFromServer callback}</li>
   * </ul>
   * @param timeoutOverride instance of {@code ConnectTimeout} used for the server request
   * @return <code> true </code> if request is successfully delivered to local queue, otherwise
   * <code> false </code>
   */
  public static boolean searchContact(SsfClient apiMgr, String duid, String keyword,
      String contactToken, int reqWhat, SsfListener listener, ConnectTimeout timeoutOverride) {
    checkSsfClientListnerValidity(apiMgr, listener);
    if (TextUtils.isEmpty(duid)) { // should have a valid duid
      throw new IllegalArgumentException(INPUT_NULL
          + " duid parameter should not have null or empty value duid = " + duid);
    }
    if (TextUtils.isEmpty(keyword)) {
      throw new IllegalArgumentException(INPUT_NULL
          + " keyword parameter should not have null or empty value keyword = " + keyword);
    }
    if (TextUtils.isEmpty(contactToken)) { // should have a valid contactToken
      throw new IllegalArgumentException(
          INPUT_NULL
              + " Contact Token parameter should not have null or empty value contactToken = "
              + contactToken);
    }
    String apiServerUrl = apiMgr.getApiServerUrl();
    Builder uriBuilder =
        Uri
            .parse(apiServerUrl)
            .buildUpon()
            .appendEncodedPath(SEARCH_CONTACT_PATH)
            .appendQueryParameter("duid", duid)
            .appendQueryParameter("keyword", keyword);
    String url = uriBuilder.build().toString();
    Class<ContactSearchResponse> cls = ContactSearchResponse.class;
    ResponseListener<ContactSearchResponse> responseListener = new ContactResponseListener<ContactSearchResponse>(listener);
    GsonRequest<ContactSearchResponse> request =
        new GsonRequest<ContactSearchResponse>(Method.GET, url, cls, reqWhat, responseListener);
    request.addHeader("Access-token", apiMgr.getAccessToken());
    request.addHeader("Duid", apiMgr.getDuid());
    request.addHeader("x-sc-appId", apiMgr.getAppId());
    request.addHeader("contact-token", contactToken);
    if (timeoutOverride != null) {
      request.setTimeout(timeoutOverride.getTimeout(), timeoutOverride.getRetris(),
          timeoutOverride.getBackoffMult());
    }
    RequestQueue queue = RequestManager.getRequestQueue();
    queue.add(request);
    return true;
  }

  /**
   * Use this method to search contact from the specified server.
   * If you want do the transaction on the separate thread, please check {@code
   * searchContact(apiMgr,duid,keyword)};
   *
   * @param apiMgr Instance of {@code SsfClient}
   * @param duid device id
   * @param keyword Search the contact for keyword
   * @param contactToken Contact token sent in the request header
   * @return CONTACT_SEARCH_RESPONSE which is returned from the server.
   * @throws ContactException If invalid inputs provided.
   * @throws InterruptedException Interruption while the thread was waiting.
   * @throws ExecutionException If the computation of the task threw an exception
   */

  public static ContactSearchResponse searchContact(SsfClient apiMgr, String duid, String keyword,
      String contactToken) throws ContactException, InterruptedException, ExecutionException {
    return searchContact(apiMgr, duid, keyword, contactToken, null);
  }

  /**
   * Use this method to search contact from the specified server.
   * If you want do the transaction on the separate thread, please check {@code
   * searchContact(apiMgr,duid,keyword)};
   *
   * @param apiMgr Instance of {@code SsfClient}
   * @param duid device id
   * @param keyword Search the contact for keyword
   * @param contactToken Contact token sent in the request header
   * @param timeoutOverride instance of {@code ConnectTimeout} used for the server request
   * @return CONTACT_SEARCH_RESPONSE which is returned from the server.
   * @throws ContactException If invalid inputs provided.
   * @throws InterruptedException Interruption while the thread was waiting.
   * @throws ExecutionException If the computation of the task threw an exception
   */

  public static ContactSearchResponse searchContact(SsfClient apiMgr, String duid, String keyword,
      String contactToken, ConnectTimeout timeoutOverride) throws ContactException, InterruptedException,
      ExecutionException {
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      throw new ContactException(ContactServerResultCode.MAIN_THREAD_NOT_ALLOWED, MAIN_THREAD_NOT_ALLOWED);
    }
    checkSsfClientValidity(apiMgr);
    if (TextUtils.isEmpty(duid)) { // should have a valid duid
      throw new IllegalArgumentException(INPUT_NULL
          + " duid parameter should not have null or empty value duid = " + duid);
    }
    if (TextUtils.isEmpty(keyword)) {
      throw new IllegalArgumentException(INPUT_NULL
          + " keyword parameter should not have null or empty value keyword = " + keyword);
    }
    if (TextUtils.isEmpty(contactToken)) { // should have a valid contactToken
      throw new IllegalArgumentException(
          INPUT_NULL
              + " Contact Token parameter should not have null or empty value contactToken = "
              + contactToken);
    }
    String apiServerUrl = apiMgr.getApiServerUrl();
    Builder uriBuilder =
        Uri
            .parse(apiServerUrl)
            .buildUpon()
            .appendEncodedPath(SEARCH_CONTACT_PATH)
            .appendQueryParameter("duid", duid)
            .appendQueryParameter("keyword", keyword);
    String url = uriBuilder.build().toString();
    Class<ContactSearchResponse> cls = ContactSearchResponse.class;
    RequestFuture<ContactSearchResponse> future = RequestFuture.newFuture();
    GsonRequest<ContactSearchResponse> request =
        new GsonRequest<ContactSearchResponse>(Method.GET, url, cls, -1,
            new ContactResponseListener<ContactSearchResponse>(future, ContactSearchResponse.class));
    request.addHeader("Access-token", apiMgr.getAccessToken());
    request.addHeader("Duid", apiMgr.getDuid());
    request.addHeader("x-sc-appId", apiMgr.getAppId());
    request.addHeader("contact-token", contactToken);
    if (timeoutOverride != null) {
      request.setTimeout(timeoutOverride.getTimeout(), timeoutOverride.getRetris(),
          timeoutOverride.getBackoffMult());
    }
    RequestQueue queue = RequestManager.getRequestQueue();
    queue.add(request);
    SsfResult res = future.get();
    if (res == null) {
      throw new ContactException(ContactServerResultCode.NETWORK_ERROR, "Internal Sdk Error");
    }
    if (res.resultCode != ContactServerResultCode.SUCCEEDED) {
      throw new ContactException(res);
    }
    return (ContactSearchResponse) res;
  }

  /**
   * Use this method to get contact token from the specified server.
   * If you want do the transaction on the separate thread, please check {@code
   * getContactToken(apiMgr, type, reqWhat, listener);}
   *
   * @param apiMgr Instance of {@code SsfClient}
   * @param type token type sent in the request header, must be positive
   * @param reqWhat An user defined field which can be used to identify the {@code SsfListener}
   * instance
   * @param listener An implementation of {@code SsfListener} which can be used to get the result
   * from the operation. This listener will be called in any case to notify the result of
   * the transaction. In the listener , result code will be {@code ResultCode#SUCCESS}
   * if the transaction is successful
   * <ul>
   *   <li>If 'type' or 'eventListener' is 0 or negative then {@code
   * java.lang.IllegalArgumentException} will be thrown.</li>
   *   <li>Transaction Result would return to {@code onResultReceivedFromServer callback}</li>
   * </ul>
   * @return <code> true </code> if request is successfully delivered to local queue, otherwise
   * <code> false </code>
   */

  public static boolean getContactToken(SsfClient apiMgr, int type, int reqWhat, SsfListener listener) {
    return getContactToken(apiMgr, type, reqWhat, listener, null);

  }

  /**
   * Use this method to get contact token from the specified server.
   * If you want do the transaction on the separate thread, please check {@code
   * getContactToken(apiMgr, type, reqWhat, listener);}
   *
   * @param apiMgr Instance of {@code SsfClient}
   * @param type token type sent in the request header, must be positive
   * @param reqWhat An user defined field which can be used to identify the {@code SsfListener}
   * instance
   * @param listener An implementation of {@code SsfListener} which can be used to get the result
   * from the operation. This listener will be called in any case to notify the result of
   * the transaction. In the listener , result code will be {@code ResultCode#SUCCESS}
   * if the transaction is successful
   * <ul>
   *   <li>If 'type' or 'eventListener' is 0 or negative then {@code
   * java.lang.IllegalArgumentException} will be thrown.</li>
   *   <li>Transaction Result would return to {@code onResultReceivedFromServer callback}</li>
   * </ul>
   * @param timeoutOverride instance of {@code ConnectTimeout} used for the server request
   * @return <code> true </code> if request is successfully delivered to local queue, otherwise
   * <code> false </code>
   */

  public static boolean getContactToken(SsfClient apiMgr, int type, int reqWhat,
      SsfListener listener, ConnectTimeout timeoutOverride) {
    checkSsfClientListnerValidity(apiMgr, listener);
    if (type <= 0) {
      throw new IllegalArgumentException(INPUT_NULL
          + " type parameter should not be 0 or negative = " + type);
    }
    String apiServerUrl = apiMgr.getApiServerUrl();
    Builder uriBuilder = Uri.parse(apiServerUrl).buildUpon().appendEncodedPath(CONTACT_TOKEN_PATH);
    String url = uriBuilder.build().toString();
    Class<GetContactTokenResponse> cls = GetContactTokenResponse.class;
    ResponseListener<GetContactTokenResponse> responseListener =
        new ContactResponseListener<GetContactTokenResponse>(listener);
    GsonRequest<GetContactTokenResponse> request =
        new GsonRequest<GetContactTokenResponse>(Method.GET, url, cls, reqWhat, responseListener);
    request.addHeader("Access-token", apiMgr.getAccessToken());
    request.addHeader("Duid", apiMgr.getDuid());
    request.addHeader("x-sc-appId", apiMgr.getAppId());
    request.addHeader("type", Integer.toString(type));
    if (timeoutOverride != null) {
      request.setTimeout(timeoutOverride.getTimeout(), timeoutOverride.getRetris(),
          timeoutOverride.getBackoffMult());
    }
    RequestQueue queue = RequestManager.getRequestQueue();
    queue.add(request);
    return true;

  }


  /**
   * Use this method to get contact token from the specified server.
   * If you want do the transaction on the separate thread, please check {@code
   * getContactToken(apiMgr, type, reqWhat, listener);}
   *
   * @param apiMgr Instance of {@code SsfClient}
   * @param type token type sent in the request header, must be positive
   * @return CONTACTTOKENRESPONSE which is returned from the server.
   * @throws ContactException If invalid inputs provided.
   * @throws InterruptedException Interruption while the thread was waiting.
   * @throws ExecutionException If the computation of the task threw an exception
   */
  public static GetContactTokenResponse getContactToken(SsfClient apiMgr, int type)
      throws ContactException, InterruptedException, ExecutionException {
    return getContactToken(apiMgr, type, null);
  }

  /**
   * Use this method to get contact token from the specified server.
   * If you want do the transaction on the separate thread, please check {@code
   * getContactToken(apiMgr, type, reqWhat, listener);}
   *
   * @param apiMgr Instance of {@code SsfClient}
   * @param type token type sent in the request header, must be positive
   * @param timeoutOverride instance of {@code ConnectTimeout} used for the server request
   * @return CONTACTTOKENRESPONSE which is returned from the server.
   * @throws ContactException If invalid inputs provided.
   * @throws InterruptedException Interruption while the thread was waiting.
   * @throws ExecutionException If the computation of the task threw an exception
   */
  public static GetContactTokenResponse getContactToken(SsfClient apiMgr, int type, ConnectTimeout timeoutOverride)
      throws ContactException, InterruptedException, ExecutionException {
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      throw new ContactException(ContactServerResultCode.MAIN_THREAD_NOT_ALLOWED, MAIN_THREAD_NOT_ALLOWED);
    }
    checkSsfClientValidity(apiMgr);
    if (type <= 0) {
      throw new IllegalArgumentException(INPUT_NULL
          + " type parameter should not be 0 or negative = " + type);
    }
    String apiServerUrl = apiMgr.getApiServerUrl();
    Builder uriBuilder = Uri.parse(apiServerUrl).buildUpon().appendEncodedPath(CONTACT_TOKEN_PATH);
    String url = uriBuilder.build().toString();
    Class<GetContactTokenResponse> cls = GetContactTokenResponse.class;
    RequestFuture<GetContactTokenResponse> future = RequestFuture.newFuture();
    GsonRequest<GetContactTokenResponse> request =
        new GsonRequest<GetContactTokenResponse>(Method.GET, url, cls, -1,
            new ContactResponseListener<GetContactTokenResponse>(future, GetContactTokenResponse.class));
    request.addHeader("Access-token", apiMgr.getAccessToken());
    request.addHeader("Duid", apiMgr.getDuid());
    request.addHeader("x-sc-appId", apiMgr.getAppId());
    request.addHeader("type", Integer.toString(type));
    if (timeoutOverride != null) {
      request.setTimeout(timeoutOverride.getTimeout(), timeoutOverride.getRetris(),
          timeoutOverride.getBackoffMult());
    }
    RequestQueue queue = RequestManager.getRequestQueue();
    queue.add(request);
    SsfResult res = future.get();
    if (res == null) {
      throw new ContactException(ContactServerResultCode.NETWORK_ERROR, "Internal Sdk Error");
    }
    if (res.resultCode != ContactServerResultCode.SUCCEEDED) {
      throw new ContactException(res);
    }
    return (GetContactTokenResponse) res;
  }

  private static void checkSsfClientValidity(SsfClient ssfClient) {
    if (ssfClient == null || ssfClient.validateInstance()) {
      throw new IllegalArgumentException("SsfClient instance cannot be null");
    }
  }

  private static void checkSsfClientListnerValidity(SsfClient ssfClient, SsfListener listener) {
    if (ssfClient == null || ssfClient.validateInstance()) {
      throw new IllegalArgumentException("SsfClient instance cannot be null");
    }
    if (listener == null) {
      throw new IllegalArgumentException(INPUT_NULL + " SsfListner has null value");
    }
  }

  public static void setApiVersion(int apiVersion) {

    if (apiVersion == CONTACT_API_VERSION_1) {
      CREATE_CONTACT_LIST_PATH = CREATE_CONTACT_LIST_PATH_V1;
      UPDATE_READ_CONTACT_LIST_PATH = UPDATE_READ_CONTACT_LIST_PATH_V1;
    }
    if (apiVersion == CONTACT_API_VERSION_2) {
      CREATE_CONTACT_LIST_PATH = CREATE_CONTACT_LIST_PATH_V2;
      UPDATE_READ_CONTACT_LIST_PATH = UPDATE_READ_CONTACT_LIST_PATH_V2;
    }

  }

}
