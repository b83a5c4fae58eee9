/*
 * Inflates its own layout into this row and routes clicks: the send button hands the typed text to
 * an InputListener, the attachment button calls an AttachmentsListener. Either listener may be
 * unset, in which case its click does nothing.
 */
package com.evvabex.healthy.ui.chatroom.chatview.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evvabex.healthy.R;

/**
 * The chat's input row: a text field, an attachment button and a send button.
 */
public class MessageInput extends LinearLayout implements View.OnClickListener {

    /** Called on send; returning true clears the input. */
    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    private final EditText messageInput;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this view, so the children found below belong to it.
        LayoutInflater.from(context).inflate(R.layout.view_message_input, this, true);
        messageInput = findViewById(R.id.messageInput);
        findViewById(R.id.messageSendButton).setOnClickListener(this);
        findViewById(R.id.attachmentButton).setOnClickListener(this);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    public EditText getInputEditText() {
        return messageInput;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.messageSendButton) {
            CharSequence input = messageInput.getText();
            // Text that is empty or only whitespace is ignored and kept; otherwise the field is
            // cleared only when the listener accepts it by returning true.
            if (input.toString().trim().length() > 0 && inputListener != null && inputListener.onSubmit(input)) {
                messageInput.setText("");
            }
        } else if (attachmentsListener != null) {
            // Only the attachment button reaches here, as the two buttons are the only views given
            // this listener.
            attachmentsListener.onAddAttachments();
        }
    }
}
