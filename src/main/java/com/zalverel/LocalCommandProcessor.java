/*
 * Interprets one spoken utterance against the current text and returns a Result that says what to
 * do: send, clear, replace the whole text, append new text, or nothing. process matches a
 * lowercased, accent-free copy of the speech against fixed command phrases first, then against
 * delete and replace patterns, and otherwise turns the original speech into text to append. The
 * edit helpers split text into alternating word and whitespace tokens, compare each word with its
 * punctuation stripped and accents removed, and then tidy spacing before punctuation. All methods
 * are static and share no state.
 */
package com.zalverel;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalCommandProcessor {

    /**
     * For "replace_all" the text is the whole new content, for "append" it is only the new piece,
     * and for "send", "clear" and "none" it is empty.
     */
    public static class Result {
        public final String action;
        public final String text;
        public final String feedback;

        public Result(String action, String text, String feedback) {
            this.action = action;
            this.text = text;
            this.feedback = feedback;
        }
    }

    /**
     * Decomposes to NFD and strips the combining marks, so "Última" becomes "ultima"; null yields
     * "" so callers can compare without null checks.
     */
    public static String normalizeNoAccents(String text) {
        if (text == null) return "";
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFD);
        normalized = normalized.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return normalized.toLowerCase(Locale.ROOT).trim();
    }

    public static Result process(String speech, String currentText, String customDictionary) {
        // Blank speech is reported rather than appended as empty text.
        if (speech == null || speech.trim().isEmpty()) {
            return new Result("none", "", "Não entendi nenhuma fala.");
        }

        String originalSpeech = speech.trim();
        // Command matching uses this folded copy, while originalSpeech keeps casing and accents
        // for text that is written out.
        String say = normalizeNoAccents(originalSpeech);
        String text = currentText == null ? "" : currentText;

        if (say.equals("enviar") || say.equals("enviar mensagem") || say.equals("mandar mensagem") || say.equals("enviar agora") || say.equals("pesquisar agora")) {
            return new Result("send", "", "Enviando.");
        }

        if (say.equals("apaga tudo") || say.equals("apagar tudo") || say.equals("apague tudo") || say.equals("limpa tudo") ||
                say.equals("limpar tudo") || say.equals("limpe tudo") || say.equals("apaga o texto todo") || say.equals("apagar o texto todo")) {
            return new Result("clear", "", "Texto apagado por completo.");
        }

        if (say.equals("apaga a ultima palavra") || say.equals("apagar a ultima palavra") || say.equals("apaga ultima palavra") ||
                say.equals("apagar ultima palavra") || say.equals("apague a ultima palavra")) {
            // Trailing whitespace is removed first so it is not taken as the cut point, which is
            // the last space or line break; "ola mundo " gives "ola", and a single word gives "".
            String updated = text.replaceAll("\\s+$", "");
            int pos = Math.max(updated.lastIndexOf(' '), updated.lastIndexOf('\n'));
            updated = pos >= 0 ? updated.substring(0, pos) : "";
            return new Result("replace_all", updated, "Última palavra apagada.");
        }

        if (say.equals("apaga a ultima frase") || say.equals("apagar a ultima frase") || say.equals("apaga ultima frase") || say.equals("apagar ultima frase")) {
            // Trailing marks are stripped so the cut lands on the previous sentence's end: "Oi.
            // Tudo bem?" becomes "Oi. Tudo bem", the last '.' is at 2, and "Oi." is kept.
            String updated = text.replaceAll("[.!?\\s]+$", "");
            int last = Math.max(updated.lastIndexOf('.'), Math.max(updated.lastIndexOf('!'), updated.lastIndexOf('?')));
            updated = last >= 0 ? updated.substring(0, last + 1) : "";
            return new Result("replace_all", updated, "Última frase apagada.");
        }

        Pattern deleteWord = Pattern.compile("^(?:apaga|apagar|apague|remove|remover|remova|tira|tirar|tire)\\s+(?:a\\s+palavra\\s+|o\\s+trecho\\s+|palavra\\s+)?(.+)$");
        Matcher dw = deleteWord.matcher(say);
        // With blank text a delete command is not consumed here and falls through to the later
        // branches, which can end up appending the spoken words.
        if (dw.matches() && !text.trim().isEmpty()) {
            String target = dw.group(1).trim();
            if (!target.isEmpty()) {
                String updated = removeLastMatchingPhrase(text, target);
                // An unchanged text means no match, which is reported as "none" so the caller
                // leaves the text alone.
                if (!updated.equals(text)) {
                    return new Result("replace_all", updated, "Apaguei " + target + ".");
                }
                return new Result("none", "", "Não encontrei a palavra " + target + " no texto.");
            }
        }

        // The lazy target stops at the first " por " or " para " after it, so "troca casa por lar"
        // gives target "casa" and replacement "lar".
        Pattern replaceWord = Pattern.compile("^(?:troca|trocar|troque|substitui|substituir|substitua|muda|mudar|mude)\\s+(?:a\\s+palavra\\s+)?(.+?)\\s+(?:por|para)\\s+(.+)$");
        Matcher rw = replaceWord.matcher(say);
        if (rw.matches() && !text.trim().isEmpty()) {
            String target = rw.group(1).trim();
            String replacementOriginal = extractOriginalTailAfterPor(originalSpeech);
            // The group from the folded copy is only a fallback for when no replacement can be
            // recovered from the original speech.
            String replacement = replacementOriginal.isEmpty() ? rw.group(2).trim() : replacementOriginal;
            String updated = replaceLastMatchingPhrase(text, target, replacement);
            if (!updated.equals(text)) {
                return new Result("replace_all", updated, "Troquei " + target + " por " + replacement + ".");
            }
            return new Result("none", "", "Não encontrei " + target + " no texto.");
        }

        String result = applySpokenPunctuationAndEmojis(originalSpeech);
        result = applyCustomDictionary(result, customDictionary);
        return new Result("append", result, result);
    }

    // Keeps the replacement with its original casing and accents.
    private static String extractOriginalTailAfterPor(String original) {
        // Uses find, so the tail starts after the first " por " or " para " anywhere in the
        // original, matched case-insensitively.
        Pattern p = Pattern.compile("(?i)\\s+(?:por|para)\\s+(.+)$");
        Matcher m = p.matcher(original);
        if (m.find()) return m.group(1).trim();
        return "";
    }

    private static String removeLastMatchingPhrase(String text, String target) {
        // Zero-width splits around each whitespace character keep spaces as their own tokens, so
        // "Oi, mundo!" gives "Oi,", " ", "mundo!" and joining restores the text.
        String[] tokens = text.split("(?<=\\s)|(?=\\s)");
        String[] targetTokens = target.split("\\s+");

        // Scans from the end so the latest occurrence is removed; dropping the token leaves two
        // whitespace tokens side by side, which the cleanup below merges.
        if (targetTokens.length == 1) {
            for (int i = tokens.length - 1; i >= 0; i--) {
                String clean = tokens[i].replaceAll("^[\\p{Punct}]+|[\\p{Punct}]+$", "");
                if (normalizeNoAccents(clean).equals(targetTokens[0])) {
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < tokens.length; j++) {
                        if (j != i) sb.append(tokens[j]);
                    }
                    return sb.toString().replaceAll(" {2,}", " ").replaceAll(" *\n *", "\n").replaceAll("\\s+([,.!?;:])", "$1").trim();
                }
            }
        }

        // Multi-word targets, and single words with no whole-token match, are searched in the
        // folded text as whole words, so part of a longer word never matches; the offsets found are
        // then cut from the original text, shifted past the leading whitespace that the folding
        // trims, with the bounds check keeping them in range.
        String foldedText = normalizeNoAccents(text);
        Matcher m = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(target) + "(?![\\p{L}\\p{N}])").matcher(foldedText);
        int pos = -1;
        while (m.find(pos + 1)) pos = m.start();
        if (pos >= 0) pos += text.indexOf(text.trim());
        if (pos >= 0 && pos + target.length() <= text.length()) {
            String updated = text.substring(0, pos) + text.substring(Math.min(text.length(), pos + target.length()));
            return updated.replaceAll(" {2,}", " ").replaceAll(" *\n *", "\n").replaceAll("\\s+([,.!?;:])", "$1").trim();
        }
        return text;
    }

    private static String replaceLastMatchingPhrase(String text, String target, String replacement) {
        String[] tokens = text.split("(?<=\\s)|(?=\\s)");
        // Only single-word targets are handled; any other target returns the text unchanged, which
        // process reports as not found.
        String[] targetTokens = target.split("\\s+");

        if (targetTokens.length == 1) {
            for (int i = tokens.length - 1; i >= 0; i--) {
                String clean = tokens[i].replaceAll("^[\\p{Punct}]+|[\\p{Punct}]+$", "");
                if (normalizeNoAccents(clean).equals(targetTokens[0])) {
                    // Leading and trailing ASCII punctuation is kept around the replacement, so
                    // "casa!" with "lar" becomes "lar!".
                    String prefix = tokens[i].replaceAll("^([\\p{Punct}]*).*$", "$1");
                    String suffix = tokens[i].replaceAll("^.*?([\\p{Punct}]*)$", "$1");
                    tokens[i] = prefix + replacement + suffix;
                    StringBuilder sb = new StringBuilder();
                    for (String token : tokens) sb.append(token);
                    return sb.toString().replaceAll(" {2,}", " ").replaceAll("\\s+([,.!?;:])", "$1").trim();
                }
            }
        }
        return text;
    }

    private static String applySpokenPunctuationAndEmojis(String source) {
        // Runs on the original speech, so both accented and plain spellings are listed; (?i) folds
        // only ASCII letters.
        String result = source
                .replaceAll("(?i) *\\b(?:nova|pular) linha\\b *", "\n")
                .replaceAll("(?i)\\bponto final\\b", ".")
                .replaceAll("(?i)\\bponto de interrogacao\\b|\\bponto de interrogação\\b|\\binterrogacao\\b|\\binterrogação\\b", "?")
                .replaceAll("(?i)\\bponto de exclamacao\\b|\\bponto de exclamação\\b|\\bexclamacao\\b|\\bexclamação\\b", "!")
                .replaceAll("(?i)\\bvirgula\\b|\\bvírgula\\b", ",")
                .replaceAll("(?i)\\bdois pontos\\b", ":")
                .replaceAll("(?i)\\bemoji de risada\\b|\\bemoji rindo\\b", "😂")
                .replaceAll("(?i)\\bemoji de coracao\\b|\\bemoji de coração\\b", "❤️")
                .replaceAll("(?i)\\bemoji de joia\\b|\\bemoji joinha\\b", "👍")
                .replaceAll("(?i)\\bemoji de fogo\\b", "🔥")
                .replaceAll("(?i)\\bemoji sorrindo\\b", "😊");
        // Joins marks to the preceding word: "ola virgula tudo bem interrogacao" becomes "ola ,
        // tudo bem ?" and then "ola, tudo bem?". Only spaces are merged and trimmed, so the line
        // breaks, which took the spaces around them, stay.
        return result.replaceAll(" {2,}", " ")
                .replaceAll("\\s+([,.!?;:])", "$1")
                .replaceAll("^ +| +$", "");
    }

    private static String applyCustomDictionary(String source, String dictionary) {
        if (dictionary == null || dictionary.trim().isEmpty()) return source;
        // Entries are separated by commas, semicolons or newlines, and each entry is the spelling
        // to write out.
        String[] items = dictionary.split("[,;\n]+");
        String result = source;
        for (String item : items) {
            String correct = item.trim();
            // Entries of one character are skipped so single letters are not rewritten everywhere.
            if (correct.length() < 2) continue;
            String key = normalizeNoAccents(correct);
            // Re-tokenizes on each pass, so later entries see the result of earlier ones; an entry
            // containing a space never equals one token and so never applies.
            String[] tokens = result.split("(?<=\\s)|(?=\\s)");
            StringBuilder sb = new StringBuilder();
            for (String token : tokens) {
                String clean = token.replaceAll("^[\\p{Punct}]+|[\\p{Punct}]+$", "");
                if (normalizeNoAccents(clean).equals(key)) {
                    // Keeps the token's own punctuation, so with "João" in the dictionary "joao,"
                    // becomes "João,".
                    String prefix = token.replaceAll("^([\\p{Punct}]*).*$", "$1");
                    String suffix = token.replaceAll("^.*?([\\p{Punct}]*)$", "$1");
                    sb.append(prefix).append(correct).append(suffix);
                } else {
                    sb.append(token);
                }
            }
            result = sb.toString();
        }
        return result;
    }
}
