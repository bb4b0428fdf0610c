/*
 * A clickable text span that, when tapped, replaces its TextView's text with the fully formatted
 * message, without the length cut formatText applies.
 */
package de.weldetia.stashcat.model;

import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

class ShowMoreSpan extends ClickableSpan {
    final MessageItemModel messageModel;

    ShowMoreSpan(MessageItemModel messageModel) {
        this.messageModel = messageModel;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // The span is only ever placed in a TextView's text, so the widget is cast to one.
        TextView text = (TextView) widget;
        text.setText(messageModel.formatText(widget.getContext(), text, true));
    }
}
