package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;

import com.zenbefen.android.util.CustomToast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Tells a usable server answer from an error. An error is an empty or non-JSON answer, or an object
 * with an ErrorCode (other than 0) or ErrorText, e.g. {"ErrorCode":"NO_LOGIN","ErrorText":"..."}.
 */
public class ValidateHelper {

    public static boolean isValidData(Context context, String data) {
        return isValidData(context, data, false);
    }

    /**
     * With showError, the answer's ErrorText is shown as a toast.
     */
    public static boolean isValidData(Context context, String data, boolean showError) {
        String error = getError(data);
        if (error != null && showError) {
            CustomToast.showToast(context, error, 0);
        }
        return error == null;
    }

    public static boolean isHogeValidData(Context context, String data) {
        return isValidData(context, data, false);
    }

    public static boolean isHogeValidData(Context context, String data, boolean showError) {
        return isValidData(context, data, showError);
    }

    /**
     * "success" for a usable answer, else the error text.
     */
    public static String getHogeValidData(Context context, String data) {
        String error = getError(data);
        return error == null ? "success" : error;
    }

    /**
     * As above, and "bind" when the server asks the user to bind a mobile number first; the
     * listener then takes the next step.
     */
    public static String getHogeValidData(Context context, String data, IValidateListener listener) {
        String error = getError(data);
        if (error == null) {
            return "success";
        }
        // getError gives the text, not the code, so the code is read again here; only an error
        // reaches this.
        if ("bind".equalsIgnoreCase(getErrorCode(data))) {
            if (listener != null) {
                listener.doNextAction();
            }
            return "bind";
        }
        return error;
    }

    public static void showFailureError(Activity activity, String error) {
        // error is the raw answer: its ErrorText is shown when it has one, else the answer as it
        // came.
        String text = getError(error);
        CustomToast.showToast(activity, text != null && text.length() > 0 ? text : error, 0);
    }

    /**
     * The error text of an answer, "" for an error without text, or null when it is usable.
     */
    private static String getError(String data) {
        if (data == null || data.trim().length() == 0) {
            return "";
        }
        try {
            Object value = new JSONTokener(data).nextValue();
            // Any array counts as usable, whatever it holds.
            if (value instanceof JSONArray) {
                return null;
            }
            if (!(value instanceof JSONObject)) {
                // A bare string, number, boolean or null is an error.
                return "";
            }
            JSONObject obj = (JSONObject) value;
            String code = obj.optString("ErrorCode", "");
            // ErrorCode "0" or none means no error unless an ErrorText key is present; that key
            // alone, even empty, makes it an error.
            if ((code.length() > 0 && !"0".equals(code)) || obj.has("ErrorText")) {
                // Without ErrorText the code is the text: {"ErrorCode":"5"} gives "5".
                return obj.optString("ErrorText", code);
            }
            return null;
        } catch (Exception e) {
            return "";
        }
    }

    private static String getErrorCode(String data) {
        try {
            // "" for no code, an array or broken text.
            return new JSONObject(data).optString("ErrorCode", "");
        } catch (Exception e) {
            return "";
        }
    }

    public interface IValidateListener {
        void doNextAction();
    }
}
