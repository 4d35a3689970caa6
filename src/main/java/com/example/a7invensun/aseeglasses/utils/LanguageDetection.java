/*
 * A lifecycle observer that, on its owner's ON_CREATE, reads the first system locale. It sets the
 * app language through LocaleHelper to "zh" when the country is CN and to "en" otherwise. It
 * releases its context on ON_DESTROY.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LanguageDetection implements LifecycleObserver {
    private Context context;

    public LanguageDetection(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(){
        String countryCode = "CN";
        Locale locale;
        // From API 24 the first entry of the user's locale list is used; older versions fall back
        // to the default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String currentCountryCode = locale.getCountry();

        // Only the country code decides the language; for example, a TW or US locale gets "en".
        if (countryCode.equals(currentCountryCode)  ||  "CN".equals(currentCountryCode)){
            countryCode = "zh";
        }else {
            countryCode = "en";
        }
        updateViews(context,countryCode);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestory(){
        // Releases the context so the observer no longer keeps the destroyed owner reachable.
        context = null;
    }

    private void updateViews(Context context , String language){
        LocaleHelper.setLocale(context, language);
    }
}
