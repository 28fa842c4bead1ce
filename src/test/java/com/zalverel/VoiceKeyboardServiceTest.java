/*
 * Drives the real keyboard through VoiceKeyboardRun's Robolectric host. Each test sets the field's
 * text, hands the keyboard a phrase as the recognizer's result, and checks the field and the
 * status line. Phrases said after sayOn reuse the same field, so each assertion starts from the
 * text the previous one left.
 */
package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.inputmethod.InputMethodInfo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoiceKeyboardServiceTest {

    private final VoiceKeyboardRun keyboard = new VoiceKeyboardRun();

    /**
     * start binds a new service and field each time. setText writes straight into the field, so
     * only the phrase goes through LocalCommandProcessor.
     */
    private String sayOn(String text, String phrase) {
        keyboard.start().field.setText(text);
        return keyboard.say(phrase);
    }

    @Test
    public void hostFindsTheKeyboardThroughTheManifest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Queries services for the input-method action as Android does. Exactly one must answer,
        // and its meta-data must name SettingsActivity.
        List<ResolveInfo> found = context.getPackageManager()
                .queryIntentServices(new Intent("android.view.InputMethod"), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        InputMethodInfo info = new InputMethodInfo(context, found.get(0));
        assertEquals("com.zalverel/.VoiceKeyboardService", info.getId());
        assertEquals("com.zalverel.SettingsActivity", info.getSettingsActivity());
    }

    @Test
    public void dictatesWithMarksAndEmojis() {
        assertEquals("ola, tudo bem?", sayOn("", "ola virgula tudo bem interrogacao"));
        // The field ends in '?', not whitespace, so the emoji gets a space before it. The status
        // shows only the emoji.
        assertEquals("ola, tudo bem? 🔥", keyboard.say("emoji de fogo"));
        assertEquals("🔥", keyboard.status());
        // tapSpeak starts listening again, so the intent checked is the one listen builds.
        assertEquals("pt-BR", keyboard.tapSpeak().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }

    @Test
    public void appendSpacesOnlyBetweenWords() {
        // The field already ends in a space, so none is added. The comma on the next line joins
        // 'mundo' directly.
        assertEquals("ola mundo", sayOn("ola ", "mundo"));
        assertEquals("ola mundo, tudo", keyboard.say("virgula tudo"));
        assertEquals("ola mundo, tudo!", keyboard.say("exclamacao"));
        // The piece starts with a line break, which counts as whitespace, so no space goes before
        // it.
        assertEquals("ola mundo, tudo!\nfim", keyboard.say("nova linha fim"));
    }

    @Test
    public void sendFiresTheEditorActionAndKeepsTheText() {
        // The text stays 'oi', and the field's listener counts one editor action.
        assertEquals("oi", sayOn("oi", "enviar mensagem"));
        assertEquals(1, keyboard.editorActions);
        assertEquals("Enviando.", keyboard.status());
    }

    @Test
    public void clearEmptiesTheField() {
        assertEquals("", sayOn("oi tudo bem", "apaga tudo"));
    }

    @Test
    public void deletesTheLastWord() {
        assertEquals("ola", sayOn("ola mundo ", "apaga a ultima palavra"));
    }

    @Test
    public void deletesTheLastSentence() {
        assertEquals("Oi.", sayOn("Oi. Tudo bem?", "apaga a ultima frase"));
    }

    @Test
    public void deletesAWordOrReportsItMissing() {
        assertEquals("bom dia\n\namarela", sayOn("bom dia casa\n\namarela", "apaga a palavra casa"));
        // 'ama' occurs only inside 'amarela', and the text is expected to stay unchanged.
        assertEquals("bom dia\n\namarela", keyboard.say("apaga a palavra ama"));
        assertEquals("Não encontrei a palavra ama no texto.", keyboard.status());
    }

    @Test
    public void replacesAWordOrReportsItMissing() {
        // The capitalized 'Casa' is kept and the blank line survives the whole-text replace.
        assertEquals("Casa e\n\nLar!", sayOn("Casa e\n\ncasa!", "troca casa por Lar"));
        assertEquals("Casa e\n\nLar!", keyboard.say("troca gato por cão"));
        assertEquals("Não encontrei gato no texto.", keyboard.status());
    }

    @Test
    public void nothingHeardOrAnErrorLeavesTheText() {
        // A phrase that is only a space counts as nothing heard.
        assertEquals("oi", sayOn("oi", " "));
        assertEquals("Não entendi nenhuma fala.", keyboard.status());
        // ERROR_NO_MATCH reaches onError, which shows its number as is.
        keyboard.tapSpeak().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("oi", keyboard.field.getText().toString());
        assertEquals("Erro no reconhecimento de voz (7).", keyboard.status());
    }

    @Test
    public void dictionarySavedInSettingsIsAppliedAndShownAgain() {
        // The settings screen saves when paused, and the keyboard rereads the dictionary on each
        // result, so 'joao' becomes 'João'.
        VoiceKeyboardRun.typeDictionary("João;WhatsApp");
        assertEquals("João chegou", sayOn("", "joao chegou"));
        // A new settings screen reloads the saved text unchanged. The microphone is not granted in
        // the host, so the screen asks for it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("João;WhatsApp", VoiceKeyboardRun.dictionaryField(settings).getText().toString());
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
    }
}
