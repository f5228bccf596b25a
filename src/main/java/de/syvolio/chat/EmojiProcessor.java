package de.syvolio.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiProcessor {

    private final static Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * Both maps are built together by ensureLoaded and stay null until its first call.
     */
    private static HashMap<Pattern, Integer> patternMap = null;
    private static ArrayList<HashMap<Pattern, Integer>> spanGroups = null;

    public static Spannable replaceWithEmoji(String input, Context context) {
        Spannable spannable = spannableFactory.newSpannable(input);
        ensureLoaded();
        for (Map.Entry<Pattern, Integer> set : patternMap.entrySet()) {
            // The category pattern is a quick check. The per-emoji patterns run only when it finds
            // a match.
            if (set.getKey().matcher(spannable).find()) {
                //remove the previous applied span so the new one can be added and no span is applied twice
                for (Map.Entry<Pattern, Integer> set2 : spanGroups.get(set.getValue()).entrySet()) {
                    Matcher matcher = set2.getKey().matcher(spannable);

                    while (matcher.find()) {
                        boolean change = true;
                        //check whether the span to be applied is not contained within the span we already found so that only the larger span is used
                        for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                            if (spannable.getSpanStart(span) >= matcher.start() && spannable.getSpanEnd(span) <= matcher.end()) {
                                spannable.removeSpan(span);
                            } else {
                                change = false;
                                //if we have found a larger one we dont change the old one and we ignore the smaller one
                                break;
                            }
                        }
                        if (change) {
                            // INCLUSIVE_INCLUSIVE stretches the span over text inserted at either
                            // edge.
                            spannable.setSpan(new ImageSpan(context, set2.getValue()), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
        }
        return spannable;
    }

    public static void ensureLoaded() {
        if (patternMap == null) {
            patternMap = new HashMap<>();
            spanGroups = new ArrayList<>();

            for (Category category : Category.values()) {
                if (category.getIndex() != 0) {
                    // The value is the slot in spanGroups that holds this category's emoji
                    // patterns.
                    patternMap.put(Pattern.compile(category.getPattern()), category.getIndex() - 1);
                    // add(i, x) throws when i exceeds the size, so indexes must be consecutive
                    // from 1.
                    spanGroups.add(category.getIndex() - 1, new HashMap<>());
                }
            }

            for (Emoji emoji : Emoji.values()) {
                // quote makes the unicode text match literally, never as regex syntax.
                spanGroups.get(emoji.getCategory().getIndex() - 1).put(Pattern.compile(Pattern.quote(emoji.getUnicode())), emoji.getPrimaryResId());
            }
        }
    }

    /**
     * Wraps the text without adding any emoji spans.
     */
    public static Spannable toSpannable(String pre) {
        return spannableFactory.newSpannable(pre);
    }
}
