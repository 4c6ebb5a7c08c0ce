/*
 * Wires the chat screen's widgets. The list stacks from the bottom and shows each log entry as one
 * text row aligned by sender. The send button hands trimmed, non-empty text to the presenter, and
 * the camera and gallery buttons open the matching attachment picker on the host activity. The
 * last constructed instance is kept in a static field so the static openCamera() can reach it once
 * the camera permission is granted. destroy() clears that field only if it still points to this
 * instance.
 */
package com.dortevel.master.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.instappy.riyaz.tv.R;
import com.zendesk.belvedere.BelvedereIntent;
import com.zendesk.belvedere.BelvedereSource;
import com.zopim.android.sdk.model.ChatLog;
import com.zopim.android.sdk.util.BelvedereProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen's widgets, given in this order: camera button, gallery button, send button,
 * message input, progress bar, message list. The camera needs the CAMERA permission (request
 * code 12, answered in the activity, which then calls openCamera()).
 */
public class ChatViewImpl implements ChatContract.ChatView {

    /**
     * The activity's permission result must compare its request code against this same value
     * before calling openCamera().
     */
    public static final int CAMERA_PERMISSION_REQUEST = 12;

    /** The view on screen, for openCamera() after the permission is granted. */
    private static ChatViewImpl current;

    private final Context context;
    private final View cameraButton;
    private final View galleryButton;
    private final View sendButton;
    private final EditText inputText;
    private final ProgressBar progressBar;
    private final RecyclerView recyclerView;
    private final ChatAdapter adapter = new ChatAdapter();
    private ChatContract.ChatPresenter presenter;

    /**
     * views needs at least six entries in the documented order, with entries 3, 4 and 5 of the
     * cast types, or the constructor throws.
     */
    public ChatViewImpl(ArrayList<View> views, Context context) {
        this.context = context;
        cameraButton = views.get(0);
        galleryButton = views.get(1);
        sendButton = views.get(2);
        inputText = (EditText) views.get(3);
        progressBar = (ProgressBar) views.get(4);
        recyclerView = (RecyclerView) views.get(5);
        // Becomes the target of openCamera(); any later ChatViewImpl replaces it.
        current = this;

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Stacking from the end keeps a short log at the bottom of the list, next to the input
        // field.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permission is already granted, the camera opens at once; otherwise only
                // the request is made, and the camera waits for openCamera().
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openSource(BelvedereSource.Camera);
                } else {
                    ActivityCompat.requestPermissions(hostActivity(), new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                }
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSource(BelvedereSource.Gallery);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so text of only spaces counts as empty; for example, "  hi " is sent as
                // "hi".
                String message = inputText.getText().toString().trim();
                if (!message.isEmpty() && presenter != null) {
                    presenter.sendMessage(message);
                    // Cleared only after a message was handed to the presenter, so a tap made
                    // before setPresenter keeps the typed text.
                    inputText.setText("");
                }
            }
        });
    }

    /** Opens the camera for the chat on screen. */
    public static void openCamera() {
        if (current != null) {
            current.openSource(BelvedereSource.Camera);
        }
    }

    @Override
    public void setPresenter(ChatContract.ChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void updateChatLog(List<ChatLog> chatLog) {
        // Any log update, including the presenter's first one from its constructor, hides the
        // loading indicator.
        progressBar.setVisibility(View.GONE);
        // The adapter keeps the given list itself, not a copy, and then redraws every row.
        adapter.items = chatLog;
        adapter.notifyDataSetChanged();
        if (!chatLog.isEmpty()) {
            // Scrolls to the newest entry, so a size of 5 scrolls to position 4; an empty log is
            // skipped because position -1 does not exist.
            recyclerView.scrollToPosition(chatLog.size() - 1);
        }
    }

    @Override
    public void destroy() {
        if (current == this) {
            current = null;
        }
        presenter = null;
    }

    private void openSource(BelvedereSource source) {
        // Every picker intent whose source matches is opened, not just the first one found.
        for (BelvedereIntent intent : BelvedereProvider.INSTANCE.getInstance(context).getBelvedereIntents()) {
            if (intent.getSource() == source) {
                intent.open(hostActivity());
            }
        }
    }

    /** The activity the widgets belong to (results of pickers and permission requests go there). */
    private Activity hostActivity() {
        Context viewContext = cameraButton.getContext();
        // Unwraps context wrappers around the button's context until an Activity appears; for
        // example, a theme wrapper around the activity yields the activity.
        while (!(viewContext instanceof Activity) && viewContext instanceof ContextWrapper) {
            viewContext = ((ContextWrapper) viewContext).getBaseContext();
        }
        return (Activity) viewContext;
    }

    private static class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Holder> {

        List<ChatLog> items = new ArrayList<>();

        static class Holder extends RecyclerView.ViewHolder {
            final TextView message;

            Holder(View itemView) {
                super(itemView);
                message = (TextView) itemView.findViewById(R.id.chat_message);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ChatLog log = items.get(position);
            holder.message.setText(log.getMessage());
            // Visitor messages align to the end, agent messages to the start, and every other log
            // type is centred.
            switch (log.getType()) {
                case CHAT_MSG_VISITOR:
                    holder.message.setGravity(Gravity.END);
                    break;
                case CHAT_MSG_AGENT:
                    holder.message.setGravity(Gravity.START);
                    break;
                default:
                    holder.message.setGravity(Gravity.CENTER_HORIZONTAL);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
