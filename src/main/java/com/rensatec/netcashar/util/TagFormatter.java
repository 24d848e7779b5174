package com.rensatec.netcashar.util;

import android.text.TextUtils;

/**
 * Utility class that replaces the style tags in a text with their open and close strings.
 */
public class TagFormatter {

    private static String replaceTag(String input, Tag tag) {
        return !TextUtils.isEmpty(input) ? input.replace("[" + tag.getTagName() + "]", tag.getOpenTag())
                .replace("[/" + tag.getTagName() + "]", tag.getCloseTag()) : input;
    }

    public static String applyAllTags(String input) {
        return applyTags(input, Tag.values());
    }

    public static String applyTags(String input, Tag[] tags) {
        if (tags != null) {
            for (Tag tag : tags) {
                input = replaceTag(input, tag);
            }
        }
        return input;
    }

    public enum Tag {
        /*
         * Each tag has its tagName and the openTag and closeTag strings that replace
         * "[tagName]" and "[/tagName]".
         */
        LNK02("lnk02", "<font color='#006EC1'><b>", "</b></font>"),
        BOLD01("bold01","<b>", "</b>");

        private String tagName;
        private String openTag;
        private String closeTag;

        Tag(String tagName, String openTag, String closeTag) {
            this.tagName = tagName;
            this.openTag = openTag;
            this.closeTag = closeTag;
        }

        public String getCloseTag() {
            return closeTag;
        }

        public String getOpenTag() {
            return openTag;
        }

        public String getTagName() {
            return tagName;
        }
    }
}
