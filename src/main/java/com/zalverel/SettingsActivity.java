/*
 * The keyboard's settings screen, built in code: one multi-line field with the custom dictionary
 * (entries separated by commas, semicolons or line breaks), loaded from SharedPreferences when the
 * screen opens and saved there when it is left. It also asks for the microphone, which the keyboard
 * service cannot ask for.
 */
package com.zalverel;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

public class SettingsActivity extends Activity {

    private EditText dictionary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dictionary = new EditText(this);
        dictionary.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        dictionary.setHint("Dicionário: João, WhatsApp");
        dictionary.setText(getSharedPreferences(VoiceKeyboardService.PREFS, MODE_PRIVATE)
                .getString(VoiceKeyboardService.DICTIONARY, ""));
        setContentView(dictionary);
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getSharedPreferences(VoiceKeyboardService.PREFS, MODE_PRIVATE).edit()
                .putString(VoiceKeyboardService.DICTIONARY, dictionary.getText().toString()).apply();
    }
}
