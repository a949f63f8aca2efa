/*
 * Static helpers for an Android app, covering screen size and dp/px conversion, locale-aware
 * number, price, date and duration text, device and app details joined into a user-agent string,
 * Java-serialized map files, folder and file sizes, image download and toast or dialog messages.
 * The class holds no mutable state, only constants and a fixed currency list. Some helpers build
 * on each other: getUserAgent joins getAppVersion, getAndroidVersion and getDeviceName, and
 * getAppBuildTime passes seconds from getSecondsForMilliSeconds into
 * getDisplayStringFromTimestamp. Timestamps are Unix seconds held in an int.
 */
package com.calvetro.pricepirates.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Both URL formats take the language code through their single %s placeholder when passed to
     * String.format.
     */
    public static final String URL_PRIVACY_FORMAT = "https://apps.pricecompare.example/account/?action=show-data-privacy&language=%s&just-content=1";
    public static final String URL_EULA_FORMAT = "https://apps.pricecompare.example/account/?action=show-eula&language=%s&just-content=1";
    public static final String APP_IDENTIFIER_WATCHLIST = "YOUR_WATCHLIST_APP_ID";

    /**
     * Says which panes a tablet split view shows: search results, watchlist, or both together.
     */
    public enum UITabletSplitViewVisibleType {
        UITabletSplitViewVisibleTypeSearchresults,
        UITabletSplitViewVisibleTypeWatchlist,
        UITabletSplitViewVisibleTypeBoth
    }

    /**
     * getStringForUIFormFactor gives a label for each value except UIFormFactorUnknown, which
     * yields an empty string.
     */
    public enum UIFormFactor {
        UIFormFactorUnknown,
        UIFormFactorHandset,
        UIFormFactorTablet,
        UIFormFactorDesktop,
        UIFormFactorTV,
        UIFormFactorHeadset
    }

    /**
     * Works out the diagonal in inches as the hypotenuse of width and height, each divided by
     * densityDpi. For example, 1080x1920 px at 480 dpi gives 2.25 and 4.0 inches, so sqrt(5.0625 +
     * 16) ≈ 4.59. The method returns 0 when any step throws, and also when the reflective calls
     * fail, because width and height then stay 0.
     */
    public static double getScreenSizeInInch(Context c) {
        double screenInches = 0;
        int width = 0, height = 0;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        try {
            // getRealMetrics exists from API 17 and reports the full display, including system
            // bars. Older versions read the raw size through reflection, while getMetrics still
            // supplies densityDpi.
            if (Build.VERSION.SDK_INT > 16) {
                display.getRealMetrics(dm);
                width = dm.widthPixels;
                height =  dm.heightPixels;
            } else {
                display.getMetrics(dm);
                // If either method is missing, getMethod throws and the outer catch returns 0.
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                try {
                    width = (Integer) mGetRawW.invoke(display);
                    height = (Integer) mGetRawH.invoke(display);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            screenInches = Math.sqrt(Math.pow((double) width/dm.densityDpi, 2) + Math.pow((double) height/dm.densityDpi, 2));
        } catch(Exception e) {
            e.printStackTrace();
        }
        return screenInches;
    }

    /**
     * Returns the digest as 32 lowercase hex characters. Signum 1 makes the BigInteger
     * non-negative, and %032X restores leading zero digits that the number drops, so a digest
     * starting with 0x0A still begins with "0a". The bytes come from the platform default charset.
     * The result is empty only if MD5 is unavailable, and a null input throws
     * NullPointerException.
     */
    public static String md5(String s) {
        String retVal = "";
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            BigInteger md5Data = null;
            md5.update(s.getBytes());
            md5Data = new BigInteger(1, md5.digest());
            retVal = String.format("%032X", md5Data).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Any failure to read the package info leaves the fallback "na".
     */
    public static String getAppVersion(Context context) {
        String strRet = "na";
        try {
            strRet = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception e){ }
        return strRet;
    }

    /**
     * lastUpdateTime is in milliseconds. It is turned into seconds, then shown as a date with
     * hours and minutes but no seconds, or "na" if lookup fails.
     */
    public static String getAppBuildTime(Context context) {
        String strRet = "na";
        try {
            long timestampMilliSeconds = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            strRet = getDisplayStringFromTimestamp(Utils.getSecondsForMilliSeconds(timestampMilliSeconds), true, false);
        }
        catch (Exception e){ }
        return strRet;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * If the model already starts with the manufacturer (case-sensitive), only the upper-cased
     * model is used, so duplicated brand names are avoided. Otherwise the result is
     * "MANUFACTURER/model", so a maker "Acme" with model "Tab X 2" becomes "ACME/Tab_X_2". The
     * result is at most 30 characters.
     */
    public static String getDeviceName() {
        String deviceName = "";
        String deviceManufacturer = android.os.Build.MANUFACTURER;
        String deviceModel = android.os.Build.MODEL;
        if (deviceModel.startsWith(deviceManufacturer)) {
            deviceName = deviceModel.toUpperCase().trim();
        } else {
            deviceName = deviceManufacturer.toUpperCase().trim() + "/" + deviceModel.trim();
        }
        // Removes every character outside printable ASCII, then collapses each run of whitespace
        // into a single underscore, so the name contains no spaces or non-ASCII characters.
        deviceName = deviceName.replaceAll("[^\\x20-\\x7E]", "").replaceAll("\\s+", "_");
        if (deviceName.length() > 30) {
            deviceName = deviceName.substring(0, 30).trim();
        }
        return deviceName;
    }

    /**
     * Produces "label/version;Android/release;device". The app label must be a string resource,
     * because it is read through labelRes.
     */
    public static String getUserAgent(Context context) {
        String userAgent = "";
        String appName = context.getString(context.getApplicationInfo().labelRes);
        String appVersion = getAppVersion(context);
        String androidOS = getAndroidVersion();
        String deviceName = getDeviceName();
        userAgent = String.format("%s/%s;Android/%s;%s", appName, appVersion, androidOS, deviceName);
        return userAgent;
    }

    /**
     * Currency symbols listed here follow the amount. Every other symbol goes before it.
     */
    private static String[] arrCurrenciesBehindPrice = {
            "€"
    };

    /**
     * Prints the price with two locale-aware decimals and appends "*" whenever a currency is
     * given. For example, 3.5f with "€" in a German locale gives "3,50 €*", and with "$" in an
     * English locale gives "$ 3.50*". A null or empty currency returns only the number, with no
     * asterisk.
     */
    public static String getStringFromAmountAndCurrency(float fltPrice, String strCurrency) {
        String strRet = "";

        if(strCurrency != null && !strCurrency.isEmpty()) {
            if(Arrays.asList(arrCurrenciesBehindPrice).contains(strCurrency)) {
                strRet = String.format("%s %s*", getDisplayStringFromNumber(fltPrice, 2), strCurrency);
            }
            else {
                strRet = String.format("%s %s*", strCurrency, getDisplayStringFromNumber(fltPrice, 2));
            }
        }
        else {
            strRet = getDisplayStringFromNumber(fltPrice, 2);
        }

        return strRet;
    }

    /**
     * Setting minimum and maximum fraction digits to the same value fixes the decimal count.
     * Grouping and separators follow the default locale, so 1234.5f with 2 digits in a US locale
     * gives "1,234.50".
     */
    public static String getDisplayStringFromNumber(float value, int decimalDigits) {
        Locale loc = Locale.getDefault();
        NumberFormat nf = NumberFormat.getNumberInstance(loc);
        nf.setMaximumFractionDigits(decimalDigits);
        nf.setMinimumFractionDigits(decimalDigits);
        DecimalFormat df = (DecimalFormat)nf;
        return df.format(value);
    }

    /**
     * The int is widened to float and printed with no decimals.
     */
    public static String getDisplayStringFromNumber(int value) {
        return getDisplayStringFromNumber(value, 0);
    }

    /**
     * Splits the seconds into days, hours, minutes and seconds, and keeps only the two or three
     * largest units. 90061 s gives 1 day, 1 h, 1 min and 1 s, shown as "1<txtDay> 1<txtHours>
     * 01<txtMinutes>". A negative input returns txtEnded unchanged.
     */
    public static String getDisplayStringForTimeLeft(long timeLeftSeconds, String txtEnded, String txtDays, String txtDay, String txtHours, String txtMinutes, String txtSeconds) {
        if (timeLeftSeconds >= 0) {
            int x = (int)timeLeftSeconds;
            int seconds = x % 60;
            x /= 60;
            int minutes = x % 60;
            x /= 60;
            int hours = x % 24;
            x /= 24;
            int days = x;

            // More than one day uses the plural label, and exactly one day uses the singular
            // label.
            if (days > 1) {
                txtEnded = String.format("%d%s %d%s %02d%s", days, txtDays, hours, txtHours, minutes, txtMinutes);
            }
            else if (days > 0) {
                txtEnded = String.format("%d%s %d%s %02d%s", days, txtDay, hours, txtHours, minutes, txtMinutes);
            }
            else if (hours > 0) {
                txtEnded = String.format("%d%s %02d%s", hours, txtHours, minutes, txtMinutes);
            }
            else if (minutes > 0) {
                txtEnded = String.format("%02d%s %02d%s", minutes, txtMinutes, seconds, txtSeconds);
            }
            else {
                // Under a minute, the seconds are shown without zero padding.
                txtEnded = String.format("%d%s", seconds, txtSeconds);
            }
        }
        return txtEnded;
    }

    /**
     * Builds the standard 36-character text form of a random UUID.
     */
    public static String createUUID() {
        return String.valueOf(UUID.randomUUID());
    }

    /**
     * Keeps the first maxWordCount pieces split on single spaces. Repeated spaces produce empty
     * pieces that still count as words, so "a  b" with limit 3 stays "a  b". A limit of 0 or less
     * gives an empty string.
     */
    public static String getShortenedStringFromString(String string, int maxWordCount) {
        StringBuilder sb = new StringBuilder();
        String[] arrStr = string.split(" ");
        for(int i = 0; i < arrStr.length && i < maxWordCount; i++) {
            if(sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(arrStr[i]);
        }
        return sb.toString();
    }

    /**
     * Trims each entry. A separator is added only once the builder has content, so leading blank
     * entries vanish without separators: ["", " a", "b "] with "," gives "a,b". A null separator
     * simply concatenates, and a null entry throws.
     */
    public static String getStringFromListWithSeparator(List<String> lst, String separator) {
        StringBuilder sb = new StringBuilder();
        for(String tmpStr : lst) {
            if(sb.length() > 0 && separator != null) {
                sb.append(separator);
            }
            sb.append(tmpStr.trim());
        }
        return sb.toString();
    }

    /**
     * Relaunches the package's launch activity with flags that clear the current task and back
     * stack. Every failure path, including exceptions, only logs an error and returns.
     */
    public static void restartAppForNewLayout(Context viewContext) {
        try {
            if(viewContext != null) {
                PackageManager pm = viewContext.getPackageManager();
                if(pm != null) {
                    Intent mStartActivity = pm.getLaunchIntentForPackage(viewContext.getPackageName());
                    if(mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        viewContext.startActivity(mStartActivity);
                    }
                    else {
                        Logger.e("Was not able to restart application, mStartActivity null");
                    }
                }
                else {
                    Logger.e("Was not able to restart application, PM null");
                }
            }
            else {
                Logger.e("Was not able to restart application, Context null");
            }
        }
        catch (Exception ex) {
            Logger.e("Was not able to restart application");
        }
    }

    /**
     * FEATURE_CAMERA refers to a camera facing away from the screen, so a device with only a front
     * camera reports false.
     */
    public static boolean isCameraAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Creates a new Gson with default settings on every call.
     */
    public static String getJSONString(Object o) {
        Gson gson = new Gson();
        return gson.toJson(o);
    }

    public static int getTimestampNow() {
        return getSecondsForMilliSeconds(System.currentTimeMillis());
    }

    /**
     * TimeUnit truncates, so 1999 ms gives 1 s. The value is then narrowed to int.
     */
    public static int getSecondsForMilliSeconds(long milliSeconds) {
        return (int)TimeUnit.MILLISECONDS.toSeconds(milliSeconds);
    }

    /**
     * Integer division counts only whole days, and Math.abs makes the argument order irrelevant. A
     * difference of 100000 s, in either direction, gives 1.
     */
    public static int getDaysBetween(int timestampStart, int timestampNow) {
        int diff = timestampNow - timestampStart;
        int oneDay = 60 * 60 * 24;
        return Math.abs(diff/oneDay);
    }

    /**
     * Switching on a null value throws NullPointerException.
     */
    public static String getStringForUIFormFactor(Utils.UIFormFactor uiformfactor) {
        String strRet = "";
        switch(uiformfactor) {
            case UIFormFactorHandset:
                strRet = "Handset";
                break;
            case UIFormFactorTablet:
                strRet = "Tablet";
                break;
            case UIFormFactorDesktop:
                strRet = "Desktop";
                break;
            case UIFormFactorTV:
                strRet = "TV";
                break;
            case UIFormFactorHeadset:
                strRet = "Headset";
                break;
        }
        return strRet;
    }

    /**
     * Multiplies seconds by 1000 for Calendar. German-language locales get "dd.MM.yyyy", and all
     * others get "MMM/dd/yyyy". An optional time part follows, with or without seconds.
     */
    public static String getDisplayStringFromTimestamp(long timestampSeconds, boolean withTimeComponent, boolean withSeconds) {
        Locale loc = Locale.getDefault();
        Calendar cal = Calendar.getInstance(loc);
        cal.setTimeInMillis(timestampSeconds * 1000);

        StringBuilder sb = new StringBuilder();
        // Only the language is compared, so German in any region gets the dotted form.
        if(loc.getLanguage().equalsIgnoreCase("de")) {
            sb.append("dd.MM.yyyy");
        } else {
            sb.append("MMM/dd/yyyy");
        }

        if(withTimeComponent) {
            if(withSeconds) {
                sb.append(" kk:mm:ss");
            } else {
                sb.append(" kk:mm");
            }
        }

        return DateFormat.format(sb.toString(), cal).toString();
    }

    /**
     * Writes the whole map with Java serialization, so every value must be Serializable. Any
     * failure is rethrown wrapped in a plain Exception. Closing the object stream also closes the
     * buffered and file streams beneath it.
     */
    public static void saveHashMapToFile(HashMap<String, Object> hm, File file) throws Exception {
        ObjectOutputStream oos = null;
        try {
            OutputStream buffer = new BufferedOutputStream(new FileOutputStream(file));
            oos = new ObjectOutputStream(buffer);
            oos.writeObject(hm);
            oos.flush();
        }
        catch (Exception ex) {
            throw new Exception(ex);
        }
        finally {
            if (oos != null) {
                oos.close();
            }
        }
    }

    /**
     * Reads a map written by saveHashMapToFile. The cast is unchecked, so a file holding another
     * type of object fails only later, when its entries are used.
     */
    public static HashMap<String, Object> loadHashMapFromFile(File file) throws Exception {
        ObjectInputStream ois = null;
        InputStream buffer = null;
        HashMap<String, Object> hm;
        try {
            buffer = new BufferedInputStream(new FileInputStream(file));
            ois = new ObjectInputStream(buffer);
            hm = (HashMap<String, Object>)ois.readObject();
        }
        catch (Exception ex) {
            throw new Exception(ex);
        }
        finally {
            // Closing the object stream closes the buffer as well. The buffer is closed on its own
            // only when the object stream was never created.
            if (ois != null) {
                ois.close();
            }
            else if (buffer != null) {
                buffer.close();
            }
        }
        return hm;
    }

    /**
     * Formats as HH:MM:SS, with hours not wrapped at 24. For example, 3725 s gives 1 h, 62 − 60 =
     * 2 min and 3725 − 3720 = 5 s, shown as "01:02:05".
     */
    public static String getDurationAsString(int seconds) {
        return String.format("%02d:%02d:%02d", TimeUnit.SECONDS.toHours(seconds),
                TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(seconds)),
                TimeUnit.SECONDS.toSeconds(seconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(seconds)));
    }

    /**
     * Adds file lengths recursively. listFiles returns null for a non-directory or an unreadable
     * folder, and such an entry adds 0.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return size;
        }
        for (File file : files) {
            if (file.isFile()) {
                size += file.length();
            }
            else {
                size += getFolderSize(file);
            }
        }
        return size;
    }

    /**
     * The exponent is floor(log1024(bytes)), so 1536 bytes gives 1, then 1536/1024 = 1.5, shown as
     * "1.5 KB". Zero or negative input gives "0" with no unit.
     */
    public static String getFileSizeAsString(long bytes) {
        String strRet = "0";
        if (bytes > 0) {
            String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
            int digitGroups = (int) (Math.log10(bytes)/Math.log10(1024));
            DecimalFormat df = new DecimalFormat("#,##0.#");
            strRet = df.format(bytes/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
        return strRet;
    }

    /**
     * The server setting: when the system property server.url is set (for example
     * http://127.0.0.1:8765), the scheme and host of the url are replaced by it, path and query
     * kept. Unset, the url is returned as it is.
     */
    public static String getServerURL(String url) {
        String serverURL = System.getProperty("server.url");
        if (serverURL == null || serverURL.isEmpty() || url == null || !url.contains("://"))
            return url;
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return serverURL.replaceAll("/+$", "") + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * Returns a buffered stream from the open connection, or null for an empty URL or an I/O
     * error. The caller must close the stream.
     */
    public static InputStream downloadImage(String url) {
        InputStream is = null;
        if(url != null && !url.isEmpty()) {
            try {
                URL u = new URL(url);
                HttpURLConnection conn = (HttpURLConnection)u.openConnection();
                // 30e3 is a double meaning 30,000 ms. The comparison guards the narrowing cast to
                // int.
                conn.setConnectTimeout(30e3 > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) 30e3);
                conn.setReadTimeout(30e3 > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) 30e3);
                is = new BufferedInputStream(conn.getInputStream());
            }
            catch(IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return is;
    }

    /**
     * Divides by xdpi/160, so at 320 xdpi the factor is 2 and 97 px becomes 48.5, rounded to 49
     * dp.
     */
    public static int getDpFromPx(Context context, int px) {
        float scaleFactor = getPixelScaleFactor(context);
        return Math.round(px / scaleFactor);
    }

    /**
     * With a factor of 2, 48 dp becomes 96 px.
     */
    public static int getPxFromDp(Context context, int dp) {
        float scaleFactor = getPixelScaleFactor(context);
        return Math.round(dp * scaleFactor);
    }

    private static float getPixelScaleFactor(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float scaleFactor = displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return scaleFactor;
    }

    /**
     * Both bounds are inclusive, so min 1 and max 6 calls nextInt(6) + 1 and returns 1 to 6. If
     * max is less than min, nextInt receives a bound of zero or less and throws
     * IllegalArgumentException.
     */
    public static int generateRandomInt(int min, int max) {
        Random r = new Random();
        return r.nextInt((1 + max) - min) + min;
    }

    /**
     * Builds numbered attribution notes for bundled libraries, then appends the license asset line
     * by line. If the asset cannot be read, only the notes are returned.
     */
    public static String getLicensesText(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("Copyright 2024 Sample Software Ltd.");
        sb.append("\n");
        sb.append("\n");
        sb.append("--------------------\n");
        sb.append("1) ");
        sb.append(String.format("Portions of this product includes %s which contains code by %s. Copyright %s (see %s below).",
            "RangeSeekBar", "Stephan Tittel and Yahoo Inc.", "2014 Stephan Tittel and Yahoo Inc.", "Apache License, Version 2.0"));
        sb.append("\n");
        sb.append("\n");
        sb.append("2) ");
        sb.append(String.format("Portions of this product includes %s which contains code by %s. Copyright %s (see %s below).",
            "Android-BitmapCache", "Chris Banes", "2011, 2012, 2013 Chris Banes", "Apache License, Version 2.0"));
        sb.append("\n");
        sb.append("\n");
        sb.append("3) ");
        sb.append(String.format("Portions of this product includes %s which contains code by %s. Copyright %s (see %s below).",
            "DiskLruCache", "Jake Wharton and The Android Open Source Project", "2012 Jake Wharton, 2011 The Android Open Source Project", "Apache License, Version 2.0"));
        sb.append("\n");
        sb.append("\n");
        sb.append("4) ");
        sb.append(String.format("Portions of this product includes %s which contains code by %s. Copyright %s (see %s below).",
            "ZXing", "the ZXing authors", "2014 ZXing authors", "Apache License, Version 2.0"));
        sb.append("\n");
        sb.append("\n");
        sb.append("5) ");
        sb.append(String.format("Portions of this product includes %s which contains code by %s. Copyright %s (see %s below).",
            "ZXing-Android-Embedded", "Ralf Kistner and the ZXing authors", "2015 Ralf Kistner and the ZXing authors", "Apache License, Version 2.0"));
        sb.append("\n");
        sb.append("\n");

        try {
            // The name must match the asset file exactly, because any failure here is silently
            // ignored.
            InputStream inputStream = context.getAssets().open("LICENSE_APACHE_2");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String tmpLine;
            while ((tmpLine = reader.readLine()) != null) {
                sb.append(tmpLine);
                sb.append("\n");
            }
            inputStream.close();
        }
        catch (Exception exc) {  }

        return sb.toString();
    }

    /**
     * LOLLIPOP is API 21, so this check and isAtLeastAPILevel21 always agree.
     */
    public static boolean isAtLeastAPILevelLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastAPILevel21() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Percent-encodes everything except unreserved characters, so a space becomes "%20", not "+".
     */
    public static String getUrlEncode(String urlPart) {
        return Uri.encode(urlPart);
    }

    /**
     * The whole value must match the platform email pattern. A null value throws
     * NullPointerException.
     */
    public static boolean isValidEmail(String value) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(value).matches();
    }

    /**
     * Fills the support email into the standard error text, then shows it as a long toast.
     */
    public static void showError(Context context) {
        String msg = String.format(context.getResources().getString(R.string.key_standard_error_text_format),
                context.getResources().getString(R.string.settings_support_email));

        showError(context, msg);
    }

    public static void showError(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * showTimeShort selects the short toast duration, and false gives the long one.
     */
    public static void showInfo(Context context, String msg, boolean showTimeShort) {
        Toast.makeText(context, msg, (showTimeShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG)).show();
    }

    public static void showInfo(Context context, int resId, boolean showTimeShort) {
        Toast.makeText(context, resId, (showTimeShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG)).show();
    }

    /**
     * Shows a dialog titled with the app name and a single OK button that only closes it. The back
     * key can also dismiss it.
     */
    public static void showInfoWithButton(Context context, int resourceId) {
        new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(resourceId).setCancelable(true).setPositiveButton(R.string.txt_okay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // do nothing
            }
        }).show();
    }

    /**
     * Shows the standard success text from resources.
     */
    public static void showSuccess(Context context, boolean showTimeShort) {
        String txt = context.getResources().getString(R.string.key_standard_success_text);
        Toast.makeText(context, txt, (showTimeShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG)).show();
    }
}
