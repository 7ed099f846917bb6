// Stand-in for klinker's link_builder Link (the library is not served): a piece of text that
// LinkBuilder makes clickable, and how it looks.
package com.klinker.android.link_builder;

public class Link {
    public interface OnClickListener {
        void onClick(String clickedText);
    }

    public interface OnLongClickListener {
        void onLongClick(String clickedText);
    }

    private final String text;
    private float highlightAlpha = .2f;
    private boolean underlined = true;
    private boolean bold;
    private OnClickListener clickListener;

    public Link(String text) {
        this.text = text;
    }

    /** Alpha of the link colour laid over the text while it is pressed. */
    public Link setHighlightAlpha(float highlightAlpha) {
        this.highlightAlpha = highlightAlpha;
        return this;
    }

    public Link setUnderlined(boolean underlined) {
        this.underlined = underlined;
        return this;
    }

    public Link setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public Link setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /** Not kept: TouchableMovementMethod here reports taps only. */
    public Link setOnLongClickListener(OnLongClickListener longClickListener) {
        return this;
    }

    public String getText() {
        return text;
    }

    public float getHighlightAlpha() {
        return highlightAlpha;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public boolean isBold() {
        return bold;
    }

    public OnClickListener getClickListener() {
        return clickListener;
    }
}
