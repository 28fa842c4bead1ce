/*
 * The start, with Robolectric as the Android host: starts the real keyboard, binds it to a text
 * field, types -Ddicionario into the real settings screen when given, and hands the keyboard each
 * phrase of -Dfalas (separated by |) as what the recognizer heard, printing the field's text and
 * the status line. Run: mvn -q test -Dtest=VoiceKeyboardRun -Dfalas="ola virgula tudo bem|enviar"
 * The tests drive the keyboard through the same host.
 */
package com.zalverel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class VoiceKeyboardRun {
    EditText field;
    ViewGroup keyboard;
    int editorActions;

    VoiceKeyboardRun start() {
        field = new EditText(RuntimeEnvironment.getApplication());
        field.setOnEditorActionListener((view, action, event) -> {
            editorActions++;
            System.out.println("(ação do campo disparada)");
            return true;
        });
        VoiceKeyboardService service = Robolectric.setupService(VoiceKeyboardService.class);
        keyboard = (ViewGroup) service.onCreateInputView();
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        InputMethod method = service.onCreateInputMethodInterface();
        method.bindInput(new InputBinding(connection, null, 0, 0));
        method.startInput(connection, info);
        return this;
    }

    // Taps the speak button; the recognizer it started is returned to deliver what was heard.
    ShadowSpeechRecognizer tapSpeak() {
        keyboard.getChildAt(0).performClick();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    String say(String phrase) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(phrase)));
        tapSpeak().triggerOnResults(results);
        return field.getText().toString();
    }

    String status() {
        return ((TextView) keyboard.getChildAt(1)).getText().toString();
    }

    static EditText dictionaryField(Activity settings) {
        return (EditText) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
    }

    // Types the dictionary into the real settings screen and leaves it, as the user would.
    static void typeDictionary(String dictionary) {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        dictionaryField(settings.get()).setText(dictionary);
        settings.pause().stop().destroy();
    }

    @Test
    public void run() {
        start();
        String dictionary = System.getProperty("dicionario");
        if (dictionary != null) typeDictionary(dictionary);
        for (String phrase : System.getProperty("falas", "").split("\\|")) {
            System.out.println("\"" + phrase + "\" -> campo: \"" + say(phrase) + "\" | status: " + status());
        }
    }
}
