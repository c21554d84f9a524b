package net.caldetra.mea.util;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.Stack;

/**
 * Html.TagHandler for the list tags Html.fromHtml does not handle itself: items of ordered lists get their
 * number, items of unordered lists a bullet, each item starts on a new line.
 */
public class HtmlTagHandler implements Html.TagHandler {

    /**
     * for each open list: -1 for an unordered list, otherwise the number of the last item
     */
    private Stack<Integer> mLists = new Stack<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul")) {
            if (opening) {
                mLists.push(-1);
            } else if (!mLists.isEmpty()) {
                mLists.pop();
                ensureNewLine(output);
            }
        } else if (tag.equalsIgnoreCase("ol")) {
            if (opening) {
                mLists.push(0);
            } else if (!mLists.isEmpty()) {
                mLists.pop();
                ensureNewLine(output);
            }
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                ensureNewLine(output);
                StringBuilder indent = new StringBuilder();
                for (int i = 1; i < mLists.size(); i++) {
                    indent.append("    ");
                }
                if (!mLists.isEmpty() && mLists.peek() >= 0) {
                    int number = mLists.pop() + 1;
                    mLists.push(number);
                    output.append(indent).append(String.valueOf(number)).append(". ");
                } else {
                    output.append(indent).append("\u2022 ");
                }
            } else {
                ensureNewLine(output);
            }
        }
    }

    private void ensureNewLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
