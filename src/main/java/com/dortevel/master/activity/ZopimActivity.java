/*
 * Chat screen that sets up the chat API with the key from the intent, themes the toolbar, then
 * resumes the current chat or starts a new one if it has ended. ChatSession wraps the chat API and
 * its data source, and ChatViewImpl wraps the screen's views; ChatPresenterImpl links the two, and
 * the activity acts as its action handler. Later callbacks forward to the presenter: back and up
 * presses, files picked through Belvedere, and the camera permission result. The presenter is
 * destroyed with the activity.
 */
package com.dortevel.master.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.chat.ChatContract;
import com.dortevel.master.chat.ChatPresenterImpl;
import com.dortevel.master.chat.ChatSession;
import com.dortevel.master.chat.ChatViewImpl;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.util.AppUtils;
import com.zendesk.belvedere.BelvedereResult;
import com.zopim.android.sdk.api.ChatApi;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.util.BelvedereProvider;

import java.util.ArrayList;
import java.util.List;

public class ZopimActivity extends AppCompatActivity implements ActionHandler {

    private ChatContract.ChatPresenter chatPresenter;

    ImageView cameraButton;
    ImageView galleryButton;
    FloatingActionButton sendButton;
    EditText inputText;
    ProgressBar progressBar;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zopim);

        // The launching intent must carry extras: ZOPIM_KEY is the key passed to init, and
        // SCREEN_NAME becomes the toolbar title.
        String zopimKey = getIntent().getExtras().getString("ZOPIM_KEY");
        String title = getIntent().getExtras().getString("SCREEN_NAME");
        // init has to run before resume or start below, which use the initialized API.
        ZopimChatApi.init(zopimKey);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(AppUtils.parseColor(AppGlobals.getInstance().preferences.getThemeColor()));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Views, session and presenter are set up on every create; after a restore (e.g. a rotation)
        // the chat that is still running is resumed.
        if (chatPresenter == null) {

            cameraButton = (ImageView)findViewById(R.id.chat_camera_btn);
            galleryButton = (ImageView)findViewById(R.id.chat_gallery_btn);
            sendButton = (FloatingActionButton) findViewById(R.id.chat_send_btn);
            inputText = (EditText)findViewById(R.id.chat_input);
            progressBar = (ProgressBar)findViewById(R.id.chat_progressbar);
            recyclerView = (RecyclerView)findViewById(R.id.chat_recycler);

            // Handed to ChatViewImpl as one list, in this order.
            ArrayList<View> views = new ArrayList<>();
            views.add(cameraButton);
            views.add(galleryButton);
            views.add(sendButton);
            views.add(inputText);
            views.add(progressBar);
            views.add(recyclerView);

            ChatApi chatApi = ZopimChatApi.resume(this);

            // An ended chat cannot be resumed, so a new one is started in its place.
            if (chatApi.hasEnded()) {
                chatApi = ZopimChatApi.start(this);
            }

            final ChatSession chatSession = new ChatSession(chatApi, ZopimChatApi.getDataSource(), getApplicationContext());
            final ChatContract.ChatView chatView = new ChatViewImpl(views, getApplicationContext());

            // Presenter and view refer to each other: the view is given to the presenter's
            // constructor, and the presenter is set on the view afterwards.
            chatPresenter = new ChatPresenterImpl(chatSession, chatView);
            chatView.setPresenter(chatPresenter);

            chatPresenter.setActionHandler(this);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the presenter's work along with the activity.
        chatPresenter.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Belvedere turns the returned camera or gallery result into files. On success the result
        // is cast to a list of BelvedereResult and sent as chat attachments.
        BelvedereProvider.INSTANCE.getInstance(this).getFilesFromActivityOnResult(requestCode, resultCode, data, new com.zendesk.belvedere.BelvedereCallback() {
            @Override public void success(Object result) {
                onResultsSelected((List<BelvedereResult>) result);
            }

            public void onResultsSelected(List<BelvedereResult> results) {
                chatPresenter.sendAttachments(results);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the press first, then the presenter is told about it.
        super.onBackPressed();
        chatPresenter.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                super.onBackPressed();
                chatPresenter.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the camera request is handled: a grant opens the camera, and a denial or a
            // cancelled request (empty results) shows a toast. Every request code is still passed
            // to the superclass.
            case ChatViewImpl.CAMERA_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permission was granted
                    ChatViewImpl.openCamera();
                } else { // permission denied
                    Toast.makeText(this, "Cant open camera as you denied the permission", Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
