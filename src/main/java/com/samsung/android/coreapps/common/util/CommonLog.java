package com.samsung.android.coreapps.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.common.util.sdl.SystemPropertiesRef;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * this class wraps log class of Android to save running history for each Thread
 * and so for better understanding of behavior of application & to find actual
 * cause of exception.
 */
public class CommonLog {
    // TAG to our app
    private static final String TAG = "CoreApps";

    /**
     * Enabling flags for E, D, I, W, V log levels respectively
     */
    private static boolean E_FLAG  = true;
    private static boolean D_FLAG  = true;
    private static boolean I_FLAG  = true;
    private static boolean W_FLAG  = true;
    private static boolean V_FLAG  = true;

    /**
     * Const. for different log levels[int]
     */
    private static final int ERROR   = 1;
    private static final int WARN    = 2;
    private static final int INFO    = 3;
    private static final int DEBUG   = 4;
    private static final int VERBOSE = 5;

    private static final String mShipBuild = SystemPropertiesRef.get("ro.product_ship");
    private static String key = null;
    private static final String HEX = "0123456789ABCDEF";
    private static final int LIMIT = 1000;

    private static final Object ENC_SYNC = new Object();
    private static final Object DEC_SYNC = new Object();
    private static String PKG_STORE     = "com.samsung.android.coreapps";
    private static Cipher mEncCipher = null;
    private static Cipher mDecCipher = null;

    static {
        try {
            mEncCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            mDecCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            String encryptedKey = "BF498BB9CC1BCD0D689831CCEBCB77FF9830A036CE082C7E12D7FA46A4F787AFB4E0312BD98A16033A5EDEF1F3C7FE377C8040AC32590F3F7C2233639C0A03B8716121C28E9F2B86D704ABF5FDA0890ECC7B8DFA3C4CF04F74D33E5C1C0CFFE1074840A2077F54E0BB84087B5C3C3158";
            getKey(encryptedKey);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "getInstance, NoSuchAlgorithmException");
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, "getInstance, NoSuchPaddingException");
        }
    }

    public static class LogLevel {
        public static final int ERROR = 6;
        public static final int WARN = 5;
        public static final int DEBUG = 3;
        public static final int INFO =4 ;
        public static final int VERBOSE =2;
    }

    /**
     * Key generation from given key for Encryption & Decryption
     * @param password the reversed, encrypted key
     */
    private static void getKey(String password) {
        if (key == null)
        {
            StringBuffer s = new StringBuffer();
            s.append(password);
            String encryptedKey = s.reverse().toString();
            String strPname = PKG_STORE;
            int len = strPname.length();
            String pname = strPname.substring(len - 16, len);
            String endcryptAck = null;
            try {
                endcryptAck = DC(encryptedKey, pname);
            } catch (Exception e) {
                Log.e("AESUtil", e.toString());
            }
            key = endcryptAck;
        }

    }

    /**
     * Decrypts the encrypted string and returns the decrypted result & if
     * decryption fails then same encrypted string will be returned
     *
     * @param encrypted
     *            the encrpted string
     * @param key
     *            the key
     * @return the decrypted string
     */
    public static String DC(String encrypted, String key) {
        if ((encrypted == null) || (encrypted.length() == 0)){
            return encrypted;
        }

        if (key == null){
            return null;
        }

        synchronized (DEC_SYNC) {

            try {
                Cipher ciper = mDecCipher;
                if (ciper == null) {
                    ciper = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    mDecCipher = ciper;
                }

                byte[] raw = new byte[16];
                byte[] pw = key.getBytes("UTF-8");
                System.arraycopy(pw, 0, raw, 0, pw.length > raw.length ? raw.length : pw.length);
                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(raw);
                ciper.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
                byte[] encryptedData = toByte(encrypted);
                byte[] results = ciper.doFinal(encryptedData);

                return new String(results, "UTF-8");
            } catch (Exception ex) {
                Log.e(TAG, "DC(encrypted, key), Exception");
                return encrypted;
            }
        }
    }

    /**
     * Encrypts input string and returns the encrypted result & if encryption
     * fails then an empty string will be returned
     *
     * @param cleartext
     *            the clear text
     * @return the encrypted string
     */
    public static String EC(String cleartext) {

        if ((cleartext == null) || (cleartext.length() == 0)){
            return cleartext;
        }

        if (key == null){
            return null;
        }

        synchronized (ENC_SYNC) {
            String ret = "";
            try {
                Cipher ciper = mEncCipher;
                if (ciper == null) {
                    ciper = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    mEncCipher = ciper;
                }
                byte[] raw = new byte[16];
                byte[] pw = key.getBytes("UTF-8");
                System.arraycopy(pw, 0, raw, 0, pw.length > raw.length ? raw.length : pw.length);

                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(raw);
                ciper.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
                byte[] encryptedData = ciper.doFinal(cleartext.getBytes("UTF-8"));
                ret = toHex(encryptedData);
            } catch (Exception ex) {
                Log.e(TAG, "EC(cleartext), Exception");
            }

            return ret;
        }
    }

    /**
     * Convert the given bytes to HEX string and return
     *
     * @param buf
     *            the byte array to convert to HEX
     * @return the hex string corresponding to given array of bytes
     * */
    public static String toHex(byte[] buf) {
        if (buf == null){
            return "";
        }

        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++){
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    public static final boolean ENG_VER;

    private static boolean SHIP_BUILD = false;

    /**
     * initialize the Logger for filtering the logs
     */
    public static void setLevel(boolean e, boolean d, boolean i, boolean w, boolean v) {
        E_FLAG = e;
        D_FLAG = d;
        I_FLAG = i;
        W_FLAG = w;
        V_FLAG = v;
    }

    /**
     * Loads the log level from the properties file and sets the level flags.
     */
    public static void init(Context ctx)  {
        Properties props = new Properties();
        String fileName = "coreapps_custom.properties";
        FileInputStream fi = null;
        try {
            if (!ENG_VER && SHIP_BUILD) {
                secD(TAG, "USER BINARY");
                try {
                    fi = new FileInputStream(new File(Environment
                            .getExternalStorageDirectory(), fileName));
                    props.load(fi);
                } catch (Exception e) {
                    secD(TAG, "Custom properties file not found. - " + e.toString());
                    secD(TAG, "Initializing default... ");
                    InputStream is = ctx.getAssets().open("log/user.properties");
                    try {
                        props.load(is);
                    } finally {
                        CommonUtils.closeSilently(is);
                    }
                } finally {
                    CommonUtils.closeSilently(fi);
                }
            } else {
                secD(TAG, "ENG BINARY");
                InputStream is = null;
                try {
                    is = ctx.getAssets().open("log/eng.properties");
                    props.load(is);
                } finally {
                    CommonUtils.closeSilently(is);
                }
            }

            int logLevel = Integer.parseInt(props.getProperty("loglevel"));
            secD(TAG, "Logging level is: " + logLevel);
            if (logLevel >= ERROR && logLevel <= VERBOSE) {
                setLevel(false, false, false, false, false);
            }

            switch (logLevel) {
                case VERBOSE:
                    V_FLAG = true;
                case DEBUG:
                    D_FLAG = true;
                    VolleyLog.DEBUG = true;
                case INFO:
                    I_FLAG = true;
                case WARN:
                    W_FLAG = true;
                case ERROR:
                    E_FLAG = true;
                    break;
                default:
                    secD(TAG, "Not a valid log level.");
                    break;
            }

            if ( (!SEC_LOG && SHIP_BUILD)) {
                VolleyLog.DEBUG = false;
                V_FLAG = false;
                D_FLAG = false;
            }

            if (SHIP_BUILD) {
                VolleyLog.DEBUG = false;
            }

        } catch (Exception ex) {
            secD(TAG, "Error in initializing logger. " + ex.toString());
        }
    }

    public static String getStringFromThrowable(Throwable th) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        th.printStackTrace(ps);
        String ret = baos.toString();
        return ret;
    }

    public static boolean SEC_LOG;
    static {
        try {
            Class.forName("android.util.secutil.Log");
            SEC_LOG = true;
        } catch (Exception e) {
            SEC_LOG = false;
        }
        secD(TAG, "SEC_LOG - " + SEC_LOG);
        ENG_VER = DeviceUtils.isEngBinary();
        // Ship build is flagged by the "ro.product_ship" system property
        SHIP_BUILD = "true".equalsIgnoreCase(mShipBuild);
    }

    /**
     * {@literal E [Error] log } of the stack trace, logged when the E flag is
     * {@literal TRUE}.
     *
     * @param t
     *            the throwable whose stack trace is logged
     */
    public static final void e(Throwable t, String tag) {
        String msg = getStringFromThrowable(t);
        if (E_FLAG) {
            log(ERROR, msg, tag);
        }
    }

    public static final void e(String subTag, Throwable t, String tag) {
        String msg = getStringFromThrowable(t);
        if (E_FLAG) {
            log(ERROR, subTag, msg, tag);
        }
    }

    public static final void e(Throwable t, String tag, Object me) {

        String msg = getStringFromThrowable(t);
        if (E_FLAG) {
            log(ERROR, msg, tag);
        }
    }

    public static final void e(String subTag, Throwable t, String tag, Object me) {

        String msg = getStringFromThrowable(t);
        if (E_FLAG) {
            log(ERROR, subTag, msg, tag);
        }
    }

    /**
     * E [Error] log message, logged when the E flag is TRUE.
     *
     * @param msg
     *            string contains details of the error
     */
    public static final void e(String msg, String tag) {
        if (E_FLAG) {
            log(ERROR, msg, tag);
        }
    }

    /**
     * E [Error] log message, logged when the E flag is TRUE.
     *
     * @param msg
     *            string contains details of the error
     */
    public static final void e(String subTag, String msg, String tag) {
        if (E_FLAG) {
            log(ERROR, subTag, msg, tag);
        }
    }

    /**
     * E [Error] log with details & instance reference of the object from which
     * this method is called, logged when the E flag is TRUE.
     *
     * @param msg
     *            string contains details of log to display
     * @param me
     *            object reference from where method being called
     */
    public static final void e(String msg, String tag, Object me) {
        if (E_FLAG) {
            log(ERROR, msg, tag, me);
        }
    }

    /**
     * E [Error] log with details & instance reference of the object from which
     * this method is called, logged when the E flag is TRUE.
     *
     * @param msg
     *            string contains details of log to display
     * @param me
     *            object reference from where method being called
     */
    public static final void e(String subTag, String msg, String tag,
            Object me) {
        if (E_FLAG) {
            log(ERROR, subTag, msg, tag, me);
        }
    }

    /**
     * {@literal D [Debug] log} message, logged when the D flag is
     * {@literal TRUE}.
     *
     * @param msg
     *            string contains details of log to display
     */
    public static final void d(String msg, String tag) {
        if (D_FLAG) {
            log(DEBUG, msg, tag);
        }
    }

    /**
     * {@literal D [Debug] log} message, logged when the D flag is
     * {@literal TRUE}.
     *
     * @param msg
     *            string contains details of log to display
     */
    public static final void d(String subTag, String msg, String tag) {
        if (D_FLAG) {
            log(DEBUG, subTag, msg, tag);
        }
    }

    /**
     * {@literal D [Debug] log} with details & instance reference of the object
     * from which this method is called, logged when the D flag is
     * {@literal TRUE}.
     *
     * @param msg
     *            string contains details of log to display
     * @param me
     *            object reference from where method being called
     */
    public static final void d(String msg, String tag, Object me) {
        if (D_FLAG) {
            log(DEBUG, msg, tag, me);
        }
    }

    /**
     * {@literal D [Debug] log} with details & instance reference of the object
     * from which this method is called, logged when the D flag is
     * {@literal TRUE}.
     *
     * @param msg
     *            string contains details of log to display
     * @param me
     *            object reference from where method being called
     */
    public static final void d(String subTag, String msg, String tag,
            Object me) {
        if (D_FLAG) {
            log(DEBUG, subTag, msg, tag, me);
        }
    }

    /**
     * {@literal I [Info] log } message, logged when the I flag is
     * {@literal TRUE}.
     *
     * @param msg
     *            string contains details of message to display
     */
    public static final void i(String msg, String tag) {
        if (I_FLAG) {
            log(INFO, msg, tag);
        }
    }

    /**
     * {@literal I [Info] log } message, logged when the I flag is
     * {@literal TRUE}.
     *
     * @param msg
     *            string contains details of message to display
     */
    public static final void i(String subTag, String msg, String tag) {
        if (I_FLAG) {
            log(INFO, subTag, msg, tag);
        }
    }

    /**
     * {@literal I [Info] log } message, logged when the I flag is
     * {@literal TRUE}.
     *
     * @param msg
     *            string contains details of message to display
     */
    public static final void i(String msg, String tag, Object me) {
        if (I_FLAG) {
            log(INFO, msg, tag, me);
        }
    }

    /**
     * {@literal I [Info] log } message, logged when the I flag is
     * {@literal TRUE}.
     *
     * @param msg
     *            string contains details of message to display
     */
    public static final void i(String subTag, String msg, String tag,
            Object me) {
        if (I_FLAG) {
            log(INFO, subTag, msg, tag, me);
        }
    }

    /**
     * {@literal W [Warn] log } message, logged when the W flag is
     * {@literal TRUE}.
     *
     * @param msg
     *            warning message
     */
    public static final void w(String msg, String tag) {
        if (W_FLAG) {
            log(WARN, msg, tag);
        }
    }

    /**
     * {@literal W [Warn] log } message, logged when the W flag is
     * {@literal TRUE}.
     *
     * @param msg
     *            warning message
     */
    public static final void w(String subTag, String msg, String tag) {
        if (W_FLAG) {
            log(WARN, subTag, msg, tag);
        }
    }

    /**
     * {@literal W [Warn] log } message, logged when the W flag is
     * {@literal TRUE}.
     *
     * @param msg
     *            warning message
     */
    public static final void w(String msg, String tag, Object me) {
        if (W_FLAG) {
            log(WARN, msg, tag, me);
        }
    }

    /**
     * {@literal W [Warn] log } message, logged when the W flag is
     * {@literal TRUE}.
     *
     * @param msg
     *            warning message
     */
    public static final void w(String subTag, String msg, String tag, Object me) {
        if (W_FLAG) {
            log(WARN, subTag, msg, tag, me);
        }
    }

    /**
     * {@literal V [Verbose] log} message, logged when the V flag is
     * {@literal TRUE}.
     *
     * @param msg string contains details of log to display
     */
    public static final void v(String msg, String tag) {
        if (V_FLAG) {
            log(VERBOSE, msg, tag);
        }
    }

    /**
     * {@literal V [Verbose] log} message, logged when the V flag is
     * {@literal TRUE}.
     *
     * @param msg string contains details of log to display
     */
    public static final void v(String subTag, String msg, String tag) {
        if (V_FLAG) {
            log(VERBOSE, subTag, msg, tag);
        }
    }

    /**
     * {@literal V [Verbose] log} message, logged when the V flag is
     * {@literal TRUE}.
     *
     * @param msg string contains details of log to display
     */
    public static final void v(String msg, String tag, Object me) {
        if (V_FLAG) {
            log(VERBOSE, msg, tag, me);
        }
    }

    /**
     * {@literal V [Verbose] log} message, logged when the V flag is
     * {@literal TRUE}.
     *
     * @param msg string contains details of log to display
     */
    public static final void v(String subTag, String msg, String tag, Object me) {
        if (V_FLAG) {
            log(VERBOSE, subTag, msg, tag, me);
        }
    }

    /**
     * WTF log message, logged regardless of the level flags. This method
     * should be triggered in case of critical error.
     *
     * @param msg
     *            string contains details of message to display
     */
    public static final void wtf(String msg, String tag) {
        StringBuilder logData = new StringBuilder();

        // Adding more details to logs
        logData.append("[" + Thread.currentThread().getId() + "]");
        logData.append("[" + tag + "] ");
        logData.append(msg);
        if (CommonLog.SEC_LOG && CommonLog.SHIP_BUILD) {
            android.util.secutil.Log.wtf(TAG, logData.toString());
        } else {
            Log.wtf(TAG, logData.toString());
        }

         if (CommonFeature.DEBUG_LOG) {
         }
    }

    /**
     * WTF log message, logged regardless of the level flags. This method
     * should be triggered in case of critical error.
     *
     * @param msg
     *            string contains details of message to display
     */
    public static final void wtf(String subTag, String msg, String tag) {
        StringBuilder logData = new StringBuilder();

        // Adding more details to logs
        logData.append("[" + subTag + "]");
        logData.append("[" + Thread.currentThread().getId() + "]");
        logData.append("[" + tag + "] ");
        logData.append(msg);
        if (CommonLog.SEC_LOG && CommonLog.SHIP_BUILD) {
            android.util.secutil.Log.wtf(TAG, logData.toString());
        } else {
            Log.wtf(TAG, logData.toString());
        }

         if (CommonFeature.DEBUG_LOG) {
         }
    }

    /**
     * Encryption log message, logged when the I flag is {@literal TRUE}.
     *
     * @param msg
     *            string contains details of message to display
     */
    public static final void enc(String subTag, String msg, String tag) {

        if (I_FLAG) {
            encryptLog(DEBUG, subTag, tag, msg);
        }
    }

    /**
     * Logs the message in chunks; on non-eng builds each chunk is encrypted.
     *
     * @param level
     *      	the priority passed to Log.println
     * @param subTag
     *      	the sub tag of the log message
     * @param tag
     *      	the owner of the log message
     * @param msg
     *      	the message of the log
     */
    private static void encryptLog(int level, String subTag, String tag, String msg) {
        StringBuilder logData = new StringBuilder();

        // Adding more details to logs
        logData.append("[" + subTag + "]");
        logData.append("[" + Thread.currentThread().getId() + "]");
        logData.append("[" + tag + "] ");
        logData.append(msg);

        // Logging in chunks of 1000
        for ( int i =0 ; i < logData.length() ; i = i + LIMIT ) {

            String outputString;
            if (i+ LIMIT > logData.length()) {
                outputString = logData.substring(i, logData.length());
            }
            else {
                outputString = logData.substring(i, i + LIMIT);
            }
            if(ENG_VER){
                if (SHIP_BUILD) {
                    secI(TAG, outputString);
                } else {
                    Log.println(level, TAG, outputString);
                }
            }else{
                if (SHIP_BUILD) {
                    secI(TAG, ("([" + EC(outputString) + "])"));
                } else {
                    Log.println(level, TAG, ("([" + EC(outputString) + "])"));
                }
            }
        }
    }

    private static void log(int level, String msg, String tag) {
        StringBuilder logData = new StringBuilder();

        // Adding more details to logs
        logData.append("[" + Thread.currentThread().getId() + "]");
        logData.append("[" + tag + "] ");
        logData.append(msg);

        switch (level) {
            case ERROR:
                secE(TAG, logData.toString());
                break;
            case WARN:
                secW(TAG, logData.toString());
                break;
            case INFO:
                secI(TAG, logData.toString());
                break;
            case DEBUG:
                secD(TAG, logData.toString());
                break;
            case VERBOSE:
                secV(TAG, logData.toString());
                break;
        }

        if (CommonFeature.DEBUG_LOG) {
        }
    }

    private static void log(int level, String subTag, String msg, String tag) {
        StringBuilder logData = new StringBuilder();

        // Adding more details to logs
        logData.append("[" + subTag + "]");
        logData.append("[" + Thread.currentThread().getId() + "]");
        logData.append("[" + tag + "] ");
        logData.append(msg);

        switch (level) {
            case ERROR:
                secE(TAG, logData.toString());
                break;
            case WARN:
                secW(TAG, logData.toString());
                break;
            case INFO:
                secI(TAG, logData.toString());
                break;
            case DEBUG:
                secD(TAG, logData.toString());
                break;
            case VERBOSE:
                secV(TAG, logData.toString());
                break;
        }

        if (CommonFeature.DEBUG_LOG) {
        }
    }

    private static void log(int level, String msg, String tag, Object me) {
        StringBuilder logData = new StringBuilder();

        // Adding more details to logs
        logData.append("[" + Thread.currentThread().getId() + "]");
        logData.append("[" + tag + "-" + Integer.toHexString(System.identityHashCode(me)) + "] ");
        logData.append(msg);

        switch (level) {
            case ERROR:
                secE(TAG, logData.toString());
                break;
            case WARN:
                secW(TAG, logData.toString());
                break;
            case INFO:
                secI(TAG, logData.toString());
                break;
            case DEBUG:
                secD(TAG, logData.toString());
                break;
            case VERBOSE:
                secV(TAG, logData.toString());
                break;
        }

        if (CommonFeature.DEBUG_LOG) {
        }
    }

    private static void log(int level, String subTag, String msg, String tag,
            Object me) {
        StringBuilder logData = new StringBuilder();

        // Adding more details to logs
        logData.append("[" + subTag + "]");
        logData.append("[" + Thread.currentThread().getId() + "]");
        logData.append("[" + tag + "-" + Integer.toHexString(System.identityHashCode(me)) + "] ");
        logData.append(msg);

        switch (level) {
            case ERROR:
                secE(TAG, logData.toString());
                break;
            case WARN:
                secW(TAG, logData.toString());
                break;
            case INFO:
                secI(TAG, logData.toString());
                break;
            case DEBUG:
                secD(TAG, logData.toString());
                break;
            case VERBOSE:
                secV(TAG, logData.toString());
                break;
        }

        if (CommonFeature.DEBUG_LOG) {
        }
    }

    private static void secE(String tag,  String message) {
        if (CommonLog.SEC_LOG && CommonLog.SHIP_BUILD) {
            android.util.secutil.Log.secE(tag, message);
        } else {
            Log.e(tag, message);
        }
    }

    private static void secD(String tag,  String message) {
        if (CommonLog.SEC_LOG && CommonLog.SHIP_BUILD) {
            android.util.secutil.Log.secD(tag, message);
        } else {
            Log.d(tag, message);
        }
    }

    private static void secI(String tag,  String message) {
        if (CommonLog.SEC_LOG && CommonLog.SHIP_BUILD) {
            android.util.secutil.Log.secI(tag, message);
        } else {
            Log.i(tag, message);
        }
    }

    private static void secW(String tag,  String message) {
        if (CommonLog.SEC_LOG && CommonLog.SHIP_BUILD) {
            android.util.secutil.Log.secW(tag, message);
        } else {
            Log.w(tag, message);
        }
    }

    private static void secV(String tag,  String message) {
        if (CommonLog.SEC_LOG && CommonLog.SHIP_BUILD) {
            android.util.secutil.Log.secV(tag, message);
        } else {
            Log.v(tag, message);
        }
    }

    public static File saveLog(Context context) {
        File file = null;
        String fileName;
        FileOutputStream outputStream = null;
        SimpleDateFormat tempDate = new SimpleDateFormat("yyyyMMddHHmm");
        String cuurentTime = tempDate.format(System.currentTimeMillis());
        fileName = "coreapps_" + cuurentTime + ".txt";
        try {
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(GET_LOG(context).getBytes());
            outputStream.close();
            file = new File(context.getFilesDir(), fileName);
            if (file.exists())
                return file;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeSilently(outputStream);
        }
        return null;
    }

    /**
     * Retrieves the Device Information, which includes Brand, Manufacturer,
     * Device Model and Application Information, such as Version Name and Version
     * Code and also the Logs.
     *
     * @param context
     *            the context
     * @return String
     */
    public static final String GET_LOG(Context context) {
        return GET_LOG_BY_TYPE(context, null);
    }

    public static final String GET_LOG_BY_TYPE(Context context, String TAG) {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String sdkVer = Build.VERSION.SDK;
        String appVerName = "";
        int appVerCode = 0;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                appVerName = pm.getPackageInfo(context.getPackageName(),
                        PackageManager.GET_SIGNATURES).versionName;
                appVerCode = pm.getPackageInfo(context.getPackageName(),
                        PackageManager.GET_SIGNATURES).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        String[] LOGCAT_CMD;
        String information = "Brand: " + brand + "\n" +
                "Manufacturer: " + manufacturer + "\n" +
                "Model: " + model + "\n" +
                "API Version: " + sdkVer + "\n" +
                "Application Version Name: " + appVerName + "\n" +
                "Application Version Code: " + appVerCode + "\n";
        if (TAG == null) {
            LOGCAT_CMD = new String[] {
                    "logcat", "-d", "-v", "time"
            };
        } else {
            LOGCAT_CMD = new String[] {
                    "logcat", "-d", "-v", "time", TAG + ":V", "*:S"
            };
        }
        Process logcatProc = null;
        try {
            logcatProc = Runtime.getRuntime().exec(LOGCAT_CMD);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        BufferedReader reader = null;
        String lineSeparatoer = System.getProperty("line.separator");
        String line = null;
        StringBuilder strOutput = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()));
            strOutput.append("---------------------------------------------------------------\n");
            strOutput.append(information);
            strOutput.append("---------------------------------------------------------------\n");
            while ((line = reader.readLine()) != null) {
                strOutput.append(line);
                strOutput.append(lineSeparatoer);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeSilently(reader);
            logcatProc.destroy();
        }

        return strOutput.toString();

    }

    /**
     * Append the log message to a daily log file on non-ship builds
     *
     * @param msg
     * @param tag
     */
    public static final void writeToFile(String msg, String tag) {

        if (SHIP_BUILD) {
            return;// no log saving on ship builds
        }

        File loggingFile = new File("/sdcard/log/CoreApps");
        FileOutputStream fos = null;
        try {
            if (!loggingFile.isDirectory()) {
                loggingFile.mkdirs();
            }

            File loggingFileDir = new File(loggingFile.getPath());
            if (loggingFileDir != null) {
                String[] list = loggingFileDir.list();
                if (list != null && list.length > 5 && loggingFile != null) {
                    Arrays.sort(list);
                    File f = new File(loggingFile.getPath(), list[0]);
                    f.delete();
                }
            }
            SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd");
            String day = tempDate.format(System.currentTimeMillis());

            File usageLogFile = new File(loggingFile, "log-" + day + ".log");
            if (!usageLogFile.exists()) {
                usageLogFile.createNewFile();
            }
            fos = new FileOutputStream(usageLogFile, true);
            tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String currentTime = tempDate.format(System.currentTimeMillis());
            String log = currentTime + " : [" + Thread.currentThread().getId() + "][" + tag + "] "
                    + msg + "\n";
            fos.write(log.getBytes());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String debugStr(String str) {
        if(D_FLAG || TextUtils.isEmpty(str))
            return str;

        int lgth = str.length();
        if(lgth > 4)
            str = "XXXX..." + str.substring(lgth-4, lgth);
        else
            str = "XXXX";

        return str;
    }

}
