/*
 * Static helpers for Android screens: text checks and lenient parsing, base conversion, dp/sp to
 * pixel conversion, dialog and button styling, hiding the keyboard and launching activities. The
 * methods hold no state. Several build on each other: isEmptyString backs indexOfString,
 * isEmptyEditText and splitPipeList, dpToPx backs setMargins, and capitalize backs getDeviceName.
 * Arguments that have no null check shown must not be null.
 */
package com.dalvanix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalvanix.snipergmtccgps.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Upper-cases only the first character, so "samsung" gives "Samsung". Null or empty input
     * gives "", and a line that already starts upper-case comes back unchanged.
     */
    public static String capitalize(String line) {
        if (line == null || line.length() == 0) {
            return "";
        }
        char first = line.charAt(0);
        if (Character.isUpperCase(first)) {
            return line;
        } else {
            return Character.toUpperCase(first) + line.substring(1);
        }
    }
    /**
     * Style header of dialog that can show any message
     */
    public static void styleDialogTitle(Activity activity,Dialog dialog, boolean isMessage) {
        // Framework view ids are looked up by name. A name that does not resolve gives 0, and the
        // null checks below then skip that part.
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null)
            divider.setBackgroundColor(dialog.getContext().getResources().getColor(R.color.header_bg));

        // isMessage picks the alert dialog title id instead of the plain dialog title id. The
        // activity is only needed for the typeface.
        int textViewId = dialog.getContext().getResources().getIdentifier(isMessage ? "android:id/alertTitle" : "android:id/title", null, null);
        TextView tv = (TextView) dialog.findViewById(textViewId);
        if (tv != null) {
            tv.setTextColor(dialog.getContext().getResources().getColor(R.color.header_bg));
            TypefaceUtils.applyTypefaceToTextView(activity,tv);
        }

    }

    public static void toggleButtonState(Context context, View v) {
        Button btn = (Button) v;

        // Compares drawable constant states to tell whether the button currently shows the
        // bordered background; v must be a Button or the cast throws. The tag records the new
        // state: 1 after switching to blue, 0 after switching back.
        if (btn.getBackground().getConstantState()
                .equals(ContextCompat.getDrawable(context
                        , R.drawable.white_green_border).getConstantState())) {
            btn.setBackgroundResource(R.color.blue);
            btn.setTag(1);
            btn.setTextColor(ContextCompat.getColor(context,R.color.white));
        } else {
            btn.setTag(0);
            btn.setBackgroundResource(R.drawable.white_green_border);
            btn.setTextColor(ContextCompat.getColor(context,R.color.black));
        }
    }

    public static int dpToPx(Context context, int dp) {
        // applyDimension multiplies dp by the display density and the cast truncates, so 10 dp at
        // density 2.625 gives 26.25, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
        );
    }

    public static String decimalToHex(String value) {
        // Parses base 10 and prints base 16, so "255" gives "ff". toHexString treats the long as
        // unsigned, so "-1" gives "ffffffffffffffff". Non-numeric input throws
        // NumberFormatException.
        return Long.toHexString(Long.parseLong(value));
    }

    public static float dpToPxFloat(Resources r, float dp) {
        // Adds 0.5 so a later int cast rounds instead of truncating: 10 dp at density 1.5 returns
        // 15.5, which casts to 16.
        return (dp * r.getDisplayMetrics().density) + 0.5f;
    }

    public static int indexOfString(String array[], String value) {
        // A null or blank value yields 0, the first index, without searching. Otherwise the result
        // is the first match, or -1 when absent.
        if(isEmptyString(value, true))
        {
            return 0;
        }
        else
        {
            return Arrays.asList(array).indexOf(value);
        }
    }

    public static ArrayList<Integer> nonDigitIndexes(String name)
    {
        ArrayList<Integer> result = new ArrayList<>();
        String cur;
        // Each character is tested on its own, so "ab12c" gives [0, 1, 4]. A null name throws.
        for (int i =0 ;i<name.length();i++)
        {
            cur = "" + name.charAt(i);
            if(!TextUtils.isDigitsOnly(cur))
            {
                result.add(i);
            }
        }
        return result;
    }

    public static String extractDigits(String input) {
        // Keeps only ASCII digits, so "+1 (555)" gives "1555".
        return input.replaceAll("[^0-9]", "");
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive. A model that already starts with the maker name is
        // returned alone; otherwise the maker is prepended with a space.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static int getNavigationBarHeight(Activity activity) {
        int heightDifference = 0;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics gives the usable height without system decorations and getRealMetrics gives
        // the full height. Both calls fill the same metrics object, so the first height must be
        // read before the second call overwrites it.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;

        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int realHeight = displayMetrics.heightPixels;

        // Returns 0 whenever the real height is not larger.
        if (realHeight > displayHeight)
        {
            heightDifference = realHeight - displayHeight;
        }
        return heightDifference;
    }

    public static String getStringRes(Activity activity, int resId) {
        return activity.getString(resId);
    }

    public static String getStringByName(Context context, String stringValue) {
        try {
            String packageName = context.getPackageName();
            // Resolves a string resource by its name at runtime. An unknown name (id 0) or any
            // exception falls back to returning the name itself.
            int resId = context.getResources().getIdentifier(stringValue, "string", packageName);
            if (resId != 0) {
                return context.getString(resId);
            }
        } catch (Exception ignored) {
        }
        return stringValue;
    }

    public static String hexToDecimal(String value) {
        // Inverse of decimalToHex: "ff" gives "255". Non-hex text or values beyond the long range
        // throw NumberFormatException.
        return String.valueOf(Long.parseLong(value, 16));
    }

    @SuppressWarnings("ConstantConditions")
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE );
            // The decor view's window token works whichever view holds focus. Failures, including
            // a missing service, are logged rather than thrown.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    public static boolean isEmptyEditText(EditText editText, boolean trim) {
        // A null field counts as empty.
        if (editText != null) {
            String text = editText.getText().toString();
            return isEmptyString(text, trim);
        }
        return true;
    }

    public static boolean isEmptyString(String text, boolean trim) {
        // With trim set to true, whitespace-only text such as "  " counts as empty.
        return text == null || (trim ? text.trim() : text).length() == 0;
    }

    public static boolean isValidEmail(final String email) {
        String EMAIL_PATTERN = "[a-zA-Z0-9._-]+@[a-z]+\\.[a-z]+";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static boolean isValidPhone(Activity activity, String value) {
        // Only the length is checked, so any 10-character string passes. Null throws.
        return value.length() == 10;
    }

    public static double parseDoubleOrZero(String input) {
        double temp;
        try {
            // Any failure, including null or malformed text, yields 0. Note that "NaN" parses and
            // is returned as NaN.
            temp = Double.parseDouble(input);
        } catch (Exception e) {
            temp = 0;
        }
        return temp;
    }

    public static int parseIntOrZero(String value) {
        int result;
        try {
            // Decimals such as "12.5" and values past the int range such as "3000000000" both
            // yield 0.
            result = Integer.parseInt(value);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    public static void setMargins(Context context, View view, int left, int top, int right, int bottom) {
        left = AppUtils.dpToPx(context, left);
        top = AppUtils.dpToPx(context, top);
        right = AppUtils.dpToPx(context, right);
        bottom = AppUtils.dpToPx(context, bottom);
        // New LinearLayout params replace the view's existing ones, so its width and height both
        // become match_parent; the margins passed in are in dp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(left, top, right, bottom);
        view.setLayoutParams(lp);
    }

    public static float spToPx(Resources r, float sp) {
        // scaledDensity includes the user's font size setting. No rounding is applied.
        return sp*r.getDisplayMetrics().scaledDensity;
    }

    public static String[] splitPipeList(String value) {
        // The pipe is escaped because split takes a regex: "a|b" gives ["a", "b"] and a blank
        // value gives an empty array. Trailing empty items are dropped, so "a|b|" also gives two
        // items.
        return AppUtils.isEmptyString(value, true) ? new String[0] : value.split("\\|");
    }

    public static void startActivity(Activity activity,Class targetActivity, boolean clearFlags, boolean finish){
        Intent intent = new Intent(activity, targetActivity);
        if(clearFlags){
            // CLEAR_TOP removes the activities above an existing instance of the target.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
        if(finish)
            activity.finish();
    }
}
