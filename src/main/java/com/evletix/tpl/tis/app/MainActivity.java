package com.evletix.tpl.tis.app;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: the Cordova host that loads the web side, whose calls reach the plugins in config.xml.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
