package io.radiobox.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Screen sizes, layout helpers and small text helpers. Layout code scales from a 1080x1920
 * reference screen, and the bar heights and the unit size here do the same from the screen width.
 */
public class Utils {
    private static String searchQuery = "";

    public static int getWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Base size of texts and icons: 150 px on a 1080 px wide screen.
     */
    public static float getUnitSize(Context context) {
        return getWidthPixels(context) * 150 / 1080f;
    }

    public static float getActionHeight(Context context) {
        return getWidthPixels(context) * 150 / 1080f;
    }

    public static float getTabHeight(Context context) {
        return getWidthPixels(context) * 180 / 1080f;
    }

    public static int getPlayBarHeight(Context context) {
        return getWidthPixels(context) * 180 / 1080;
    }

    /**
     * Read from the layout params, so it works before the view is laid out.
     */
    public static int getBottom(View view) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return lp.topMargin + lp.height;
    }

    public static int getRight(View view) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return lp.leftMargin + lp.width;
    }

    /**
     * Distance of the view's left edge from the parent's right edge, for views aligned right.
     */
    public static int getLeft(View view) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return lp.rightMargin + lp.width;
    }

    public static int getTopMargin(View view) {
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
    }

    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public static void setViewTopMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin = margin;
        view.setLayoutParams(lp);
    }

    public static void setViewBottomMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.bottomMargin = margin;
        view.setLayoutParams(lp);
    }

    /**
     * A one pixel grey divider for vertical LinearLayouts.
     */
    public static View getLine(Context context) {
        View line = new View(context);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(Color.rgb(224, 224, 224));
        return line;
    }

    public static Typeface getMediumFont(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static void setImageFromWeb(String url, ImageView imageView, Context context) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Light status bar icons, for the app's dark status bar.
     */
    public static void statusBarLightIconColorChange(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Dark status bar icons, used by car mode.
     */
    public static void statusBarDarkIconColorChange(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void showDialogMessage(Context context, int iconId, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(getStringFromRes(context, io.radiobox.R.string.OK), null);
        if (iconId != 0) {
            builder.setIcon(iconId);
        }
        if (!isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    public static String getStringFromRes(Context context, int id) {
        return context.getResources().getString(id);
    }

    /**
     * Null, empty and blank texts are empty.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    /**
     * The items an adapter holds now, in order: the rows that show, which a filter may narrow, so
     * that a tapped row plays its own station.
     */
    public static <T> List<T> shownItems(ArrayAdapter<T> adapter) {
        List<T> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows;
    }

    public static String firstLetterToUpper(String text) {
        if (isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Splits the time from date1 to date2 into days, hours, minutes, seconds and milliseconds:
     * 125 seconds give 2 minutes and 5 seconds.
     */
    public static Map<TimeUnit, Long> computeDiff(Date date1, Date date2) {
        long rest = date2.getTime() - date1.getTime();
        Map<TimeUnit, Long> result = new LinkedHashMap<>();
        TimeUnit[] units = {TimeUnit.DAYS, TimeUnit.HOURS, TimeUnit.MINUTES, TimeUnit.SECONDS, TimeUnit.MILLISECONDS};
        for (TimeUnit unit : units) {
            long value = unit.convert(rest, TimeUnit.MILLISECONDS);
            result.put(unit, value);
            rest -= unit.toMillis(value);
        }
        return result;
    }

    public static String getStringDate(long time) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static void setSearchQuery(String query) {
        searchQuery = query;
    }

    public static String getSearchQuery() {
        return searchQuery;
    }
}
