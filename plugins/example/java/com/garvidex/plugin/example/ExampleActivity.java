/*
 * Builds one TextView with a fixed greeting from the plugin base class's getContext() and makes it
 * the whole content view when the activity is created.
 */
package com.garvidex.plugin.example;

import android.os.Bundle;
import android.widget.TextView;

import com.garvidex.plugin.framework.activity.BasePluginActivity;

/** The example plugin's launcher: shows one line of text in the host's ProxyActivity. */
public class ExampleActivity extends BasePluginActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TextView text = new TextView(getContext());
        text.setText("Hello from the example plugin");
        setContentView(text);
    }
}
