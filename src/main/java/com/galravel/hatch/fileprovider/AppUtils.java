/*
 * Static helpers that probe the device and this app: whether a package answers a search intent,
 * whether a locale reads right to left, the platform level, and whether a full-screen gesture
 * navigation setting is on. There is also a launcher for an activity inside this app. The helpers
 * that touch the package manager, start an activity or use reflection catch any exception, print
 * its stack trace and fall back to false or to doing nothing. No call order is needed, since the
 * class only holds static data filled once at class load.
 */
package com.galravel.hatch.fileprovider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AppUtils {
    private static final Set<String> rtlLanguages;

    static {
        Set<String> languages = new HashSet<>();
        languages.add("ar"); //Arabic
        languages.add("dv"); // Divehi
        languages.add("fa"); //Persian
        languages.add("ha"); //Hausa
        languages.add("he"); // Hebrew
        languages.add("iw"); //Hebrew
        languages.add("ji"); //Yiddish
        languages.add("ps"); //Pashto, Pushto
        languages.add("ur"); //Urdu
        languages.add("yi"); //Yiddish
        rtlLanguages = Collections.unmodifiableSet(languages);
    }

    private static LinkedList<String> browserPackages = new LinkedList<>();

    static {
        browserPackages.add("com.mi.globalbrowser");
        browserPackages.add("com.android.chrome");
    }

    public static boolean isXiaomiDiscoverInstalled(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEARCH);
            intent.setPackage("com.xiaomi.discover");
            // Asks the package manager for activities in that one package that handle
            // ACTION_SEARCH; a package that is not installed yields an empty list, so the method
            // returns false.
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
            if (activities != null && activities.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return false;

    }

    private static boolean matchesPackage(ResolveInfo resolveInfo, String packageName) {
        if (resolveInfo == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null && resolveInfo.activityInfo.packageName.equals(packageName)) {
            return true;
        }

        return false;
    }


    public static boolean isRtlLocale(Locale locale) {
        // Direction comes from the platform's locale data, so an Arabic locale gives true; a null
        // locale returns false before the lookup is reached.
        return locale != null && TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

    public static void launchScore(Context context, String uri) {
        try {
            String pkgName = context.getPackageName();
            // The action is this app's package name plus ".action.SCORE", and the intent is pinned
            // to that package, so only an activity of this app can receive it; if none matches,
            // the exception is printed and swallowed.
            Intent intent = new Intent(pkgName + ".action.SCORE");
            intent.setPackage(pkgName);
            intent.putExtra("uri", uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNougatOrLater() {
        // N is API level 24, so this is true from Android 7.0 upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isForceFsgNavBar(Context context) {

        try {
            Class globalClass = Class.forName("android.provider.MiuiSettings$Global");
            Field field = globalClass.getDeclaredField("FORCE_FSG_NAV_BAR");
            Method getBoolean = globalClass.getDeclaredMethod("getBoolean", ContentResolver.class, String.class);
            // Reads the static FORCE_FSG_NAV_BAR key through reflection and passes it to that
            // class's getBoolean(ContentResolver, String); because the field is static, the
            // argument given to field.get is ignored. Any failure, such as the class not existing
            // on the device, goes to the catch.
            return (Boolean) getBoolean.invoke(globalClass.newInstance(), context.getContentResolver(), field.get(field.getName()));
        } catch (Exception e) {
            // The fallback is true only when the manufacturer string matches exactly and the
            // global setting navigationbar_is_min is 1; a missing setting reads as 0, giving
            // false.
            e.printStackTrace();
            // Not MIUI: fall back to Huawei's navigation bar setting
           return  Build.MANUFACTURER.equals("HUAWEI")?
                    (Settings.Global.getInt(context.getContentResolver(),
                            "navigationbar_is_min",0)!=1?false:true):false;
        }

    }
}
