/*
 * The input method that Android starts. Its view, built in code, is a button that starts Android's
 * SpeechRecognizer for pt-BR and a status line. The first phrase heard, the field's whole text and
 * the custom dictionary saved by SettingsActivity go to LocalCommandProcessor.process, and the
 * Result is applied to the field through the current InputConnection.
 */
package com.zalverel;

import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.List;

public class VoiceKeyboardService extends InputMethodService implements RecognitionListener {

    // SharedPreferences file and key of the custom dictionary, written by SettingsActivity.
    static final String PREFS = "voice_keyboard";
    static final String DICTIONARY = "custom_dictionary";

    private SpeechRecognizer recognizer;
    private TextView status;

    @Override
    public View onCreateInputView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button speak = new Button(this);
        speak.setText("Falar");
        speak.setOnClickListener(v -> listen());
        status = new TextView(this);
        layout.addView(speak);
        layout.addView(status);
        return layout;
    }

    private void listen() {
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(this);
            recognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        recognizer.startListening(intent);
        status.setText("Ouvindo...");
    }

    @Override
    public void onResults(Bundle results) {
        List<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        ExtractedText extracted = ic.getExtractedText(new ExtractedTextRequest(), 0);
        String text = extracted == null || extracted.text == null ? "" : extracted.text.toString();
        String dictionary = getSharedPreferences(PREFS, MODE_PRIVATE).getString(DICTIONARY, "");
        LocalCommandProcessor.Result result = LocalCommandProcessor.process(
                heard == null || heard.isEmpty() ? "" : heard.get(0), text, dictionary);
        switch (result.action) {
            case "send":
                if (!sendDefaultEditorAction(false)) sendKeyChar('\n');
                break;
            case "clear":
            case "replace_all":
                ic.setSelection(0, text.length());
                ic.commitText(result.text, 1);
                break;
            case "append":
                // One space before the piece, unless the field is empty or ends in whitespace, or
                // the piece starts with whitespace or a mark that joins the preceding word.
                boolean joined = text.isEmpty() || Character.isWhitespace(text.charAt(text.length() - 1))
                        || result.text.matches("(?s)[\\s,.!?;:].*");
                ic.setSelection(text.length(), text.length());
                ic.commitText((joined ? "" : " ") + result.text, 1);
                break;
        }
        status.setText(result.feedback);
    }

    @Override
    public void onError(int error) {
        status.setText("Erro no reconhecimento de voz (" + error + ").");
    }

    @Override
    public void onDestroy() {
        if (recognizer != null) recognizer.destroy();
        super.onDestroy();
    }

    @Override public void onReadyForSpeech(Bundle params) {}
    @Override public void onBeginningOfSpeech() {}
    @Override public void onRmsChanged(float rmsdB) {}
    @Override public void onBufferReceived(byte[] buffer) {}
    @Override public void onEndOfSpeech() {}
    @Override public void onPartialResults(Bundle partialResults) {}
    @Override public void onEvent(int eventType, Bundle params) {}
}
