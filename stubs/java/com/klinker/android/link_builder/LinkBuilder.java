// Stand-in for klinker's link_builder LinkBuilder (the library is not served): puts a
// ClickableSpan over every occurrence of each Link's text in a TextView's current text.
package com.klinker.android.link_builder;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LinkBuilder {
    private final TextView textView;
    private final List<Link> links = new ArrayList<>();

    private LinkBuilder(TextView textView) {
        this.textView = textView;
    }

    public static LinkBuilder on(TextView textView) {
        return new LinkBuilder(textView);
    }

    public LinkBuilder addLinks(List<Link> links) {
        this.links.addAll(links);
        return this;
    }

    public void build() {
        SpannableString text = new SpannableString(textView.getText());
        String plain = text.toString();
        int linkColor = textView.getLinkTextColors().getDefaultColor();
        // Each pass overwrites the TextView's highlight colour, so the last link with non-empty
        // text sets the alpha for all links, unlike the library, where each pressed link is
        // highlighted with its own alpha.
        for (Link link : links) {
            if (link.getText() == null || link.getText().isEmpty())
                continue;
            for (int start = plain.indexOf(link.getText()); start >= 0; start = plain.indexOf(link.getText(), start + 1))
                text.setSpan(new LinkSpan(link), start, start + link.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A TextView has one highlight colour for its pressed link; the links here share one alpha.
            textView.setHighlightColor(Color.argb(Math.round(link.getHighlightAlpha() * 255),
                    Color.red(linkColor), Color.green(linkColor), Color.blue(linkColor)));
        }
        textView.setText(text);
        textView.setMovementMethod(TouchableMovementMethod.getInstance());
    }

    private static class LinkSpan extends ClickableSpan {
        private final Link link;

        LinkSpan(Link link) {
            this.link = link;
        }

        @Override
        public void onClick(View widget) {
            if (link.getClickListener() != null)
                link.getClickListener().onClick(link.getText());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(link.isUnderlined());
            ds.setFakeBoldText(link.isBold());
        }
    }
}
