/*
 * Turns plain message text into a Spannable in which recognised smiley codes are overlaid by
 * ImageSpans. getPattern must run before checkMessage. It builds a pre-pattern filter for every
 * group except id 0, plus a map per group from each ESmiley's literal parse code to its drawable
 * id. checkMessage then tries only the code patterns of the groups whose pre-pattern occurs in the
 * text.
 */
package de.cytelin.secom.smiley;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {

    private static final Spannable.Factory spannableFactory = Spannable.Factory
            .getInstance();

    /**
     * Both maps stay null until getPattern runs; smileyPattern is indexed by group id minus one.
     */
    public static HashMap<Pattern, Integer> smileyPrePattern = null;
    public static ArrayList<HashMap<Pattern, Integer>> smileyPattern = null;

    /**
     * Wraps the text without searching it for smileys.
     */
    public static Spannable getStringToSpannable(String message) {
        return spannableFactory.newSpannable(message);
    }

    public static Spannable checkMessage(String message, Context context) {
        Spannable spannable = spannableFactory.newSpannable(message);
        for (Map.Entry<Pattern, Integer> preEntry : smileyPrePattern.entrySet()) {
            Matcher preMatcher = preEntry.getKey().matcher(spannable);
            if (preMatcher.find()) {
                for (Map.Entry<Pattern, Integer> entry : smileyPattern.get(
                        preEntry.getValue().intValue()).entrySet()) {
                    Matcher matcher = entry.getKey().matcher(spannable);
                    while (matcher.find()) {
                        boolean set = true;
                        // Existing image spans in the match's range decide the result. A span
                        // lying wholly inside the match, say 2–4 within a match at 1–5, is a
                        // shorter code and is removed so the longer one wins. A span reaching past
                        // the match, say 0–3 against a match at 2–4, means a longer code already
                        // covers the text, so nothing is set. For nested codes this gives the same
                        // result whatever order the HashMap yields.
                        for (ImageSpan span : spannable.getSpans(
                                matcher.start(), matcher.end(),
                                ImageSpan.class)) {
                            if (spannable.getSpanStart(span) >= matcher
                                    .start()
                                    && spannable.getSpanEnd(span) <= matcher
                                    .end()) {
                                spannable.removeSpan(span);
                            } else {
                                set = false;
                                break;
                            }
                        }
                        if (set) {
                            spannable.setSpan(
                                    new ImageSpan(context, entry.getValue()
                                            .intValue()), matcher.start(),
                                    matcher.end(),
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
        }
        return spannable;
    }

    public static void getPattern() {
        if (smileyPrePattern == null) {
            smileyPrePattern = new HashMap<Pattern, Integer>();
            smileyPattern = new ArrayList<HashMap<Pattern, Integer>>();

            for (ESmileyGroup smiley : ESmileyGroup.values()) {
                // Ids 1 upward fill indices 0 upward, and values() follows id order, so each add
                // at that index appends to the list.
                if (smiley.getId() != 0) {
                    smileyPrePattern.put(Pattern.compile(smiley.getPrePattern()), smiley.getId() - 1);
                    smileyPattern.add(smiley.getId() - 1, new HashMap<Pattern, Integer>());
                }
            }

            for (ESmiley smiley : ESmiley.values()) {
                // Pattern.quote makes each parse code match literally, so regex characters inside
                // a code are not treated as syntax.
                smileyPattern.get(smiley.getGroup().getId() - 1).put(Pattern.compile(Pattern.quote(smiley.getParseCode())), smiley.getRessourceId());
            }

        }
    }
}
