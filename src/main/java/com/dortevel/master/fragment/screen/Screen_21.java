/*
 * Shows the screen's components as a vertical form, submits the form and uploads files picked for
 * file-browser rows. setScreenData and updateView fill `componentList` into a `ComponentAdapter`.
 * `getData` posts the form as JSON and shows a blocking wait dialog, which `result` later
 * dismisses. `fileBrowser` launches a picker whose request code is the file type (12 to 15).
 * `uploadFile` then checks network, size and extension on a worker thread before
 * `uploadFileToServer` sends a multipart POST. On HTTP 200 the file name is written into the row
 * at `fileBrowserPosition`.
 */
package com.dortevel.master.fragment.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.activity.FilePickerActivity;
import com.dortevel.master.base.ApiUrls;
import com.dortevel.master.base.BaseScreen2;
import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.util.AppUtils;
import com.dortevel.master.widget.FWBrowser;
import com.dortevel.master.widget.FWRecyclerView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class Screen_21 extends BaseScreen2 {

    String json;
    LinearLayoutManager linearLayoutManager;
    FWRecyclerView linearList;
    ComponentAdapter listRecyclerAdapter;

    /**
     * Reused by every alert on this screen; each alert overwrites the message and button, then
     * stores its dialog in `appCompatDialog`.
     */
    AlertDialog.Builder builder;
    AppCompatDialog appCompatDialog;


    /**
     * Adapter position of the row that receives the uploaded file name; -1 means no row has been
     * chosen.
     */
    public int fileBrowserPosition = -1;
    /**
     * Component id of the first list entry, refreshed by setScreenData and updateView; stays -1
     * while the list is empty.
     */
    public int firstComponentId = -1;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        mView = layoutInflater.inflate(R.layout.screen_21, viewGroup, false);
        builder = new AlertDialog.Builder(getActivity());

        linearList = (FWRecyclerView)mView.findViewById(R.id.linearlist);

        setScreenData();

        return mView;
    }

    /**
     * Loads components into `componentList` through `getScreenComponent`, then attaches a vertical
     * layout manager and a new adapter over that same list. If any step throws, the list is
     * emptied and the main activity is asked to show this screen again with forward navigation.
     */
    private void setScreenData() {
        try {
            getScreenComponent();
            this.linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            this.listRecyclerAdapter = new ComponentAdapter(getActivity(), componentList, this.linearList);
            this.linearList.setLayoutManager(this.linearLayoutManager);

            // Guarded because the list can be empty, and reading index 0 would throw.
            if (componentList.size() > 0) {
                this.firstComponentId = componentList.get(0).component.componentId;
            }

            this.linearList.setHasFixedSize(false);
            this.linearList.setAdapter(this.listRecyclerAdapter);
            this.linearList.getMyJson();
        } catch (Exception e) {
            // An emptied list is the state that updateView treats as needing a full setScreenData
            // rebuild.
            if (componentList.size() > 0) {
                componentList.clear();
            }
            AppGlobals.getInstance().mainActivity.showScreen(this, ActionHandler.NavigationMode.SCREEN_NAVIGATION_FORWARD.ordinal(), true);
        }

    }

    /**
     * With components already shown, loads more by passing the current count as the second
     * argument and appends them. For example, five shown rows give loadComponents(screenId, 5,
     * false), and the result is added after them. An empty list rebuilds the screen instead.
     */
    @Override
    public void updateView() {
        super.updateView();

        if (componentList.size() != 0) {
            componentList.addAll(AppGlobals.getInstance().screenManager.loadComponents(this.screenId, componentList.size(), false));
            this.firstComponentId = componentList.get(0).component.componentId;
            // The adapter is pointed at the same list object, so notifyDataSetChanged redraws the
            // appended rows.
            this.listRecyclerAdapter.components = componentList;
            this.listRecyclerAdapter.notifyDataSetChanged();
        } else {
            setScreenData();
        }
    }

    /**
     * Hides the keyboard first; when nothing has focus, getCurrentFocus is null and the exception
     * is only logged. When online, serializes every component's value with AppUtils.getFormJson,
     * sends it through dataFetcher.sendDynamicForm and shows a non-cancelable wait dialog.
     * `result` is what dismisses that dialog. When offline, only a toast is shown.
     */
    public void getData(){

        try {
            MainActivity mainActivity = AppGlobals.getInstance().mainActivity;
            ((InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AppUtils.isNetworkAvailable(AppGlobals.getInstance().mainActivity)){
            JSONObject formJson = AppUtils.getFormJson((ArrayList)this.componentList);
            AppGlobals.getInstance().dataFetcher.sendDynamicForm(screenId, formJson.toString());

            // A fresh builder is used, so the wait dialog does not inherit the OK button or
            // message set on the shared builder by the file alerts.
            builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.pls_wait));
            builder.setMessage(getResources().getString(R.string.sending_feedback));
            builder.setCancelable(false);
            appCompatDialog = builder.create();
            appCompatDialog.show();
        }else {
            Toast.makeText(AppGlobals.getInstance().mainActivity, getResources().getString(R.string.on_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the type code to a MIME filter: 13 is image, 14 is audio, 15 is video and 12 is any
     * file. Any other value leaves the filter empty. Below Android M no runtime permission check
     * is made. The type code doubles as the request code, so the returned result can be matched to
     * its type.
     */
    public void fileBrowser(int selectedPagePosition) {
        String mime = "";
        String title = "";

        switch (selectedPagePosition) {
            case 13:
                mime = "image/*";
                title = "Select image";
                break;
            case 14:
                mime = "audio/*";
                title = "Select audio";
                break;
            case 15:
                mime = "video/*";
                title = "Select video";
                break;
            // Type 12 needs no chooser title because it opens FilePickerActivity directly instead
            // of a system picker.
            case 12:
                mime = "*/*";
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || AppGlobals.getInstance().permissionHelper.checkPermission(3, selectedPagePosition)) {
            Intent intent;
            if (selectedPagePosition == 12) {
                intent = new Intent(getActivity(), FilePickerActivity.class);
                // Started through the activity, so the result arrives in the activity's
                // onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(intent, 12);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(mime);
                getActivity().startActivityForResult(intent, selectedPagePosition);
            } else {
                intent = new Intent();
                intent.setType(mime);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                getActivity().startActivityForResult(Intent.createChooser(intent, title), selectedPagePosition);
            }
        }
    }

    /**
     * Status 1 means the form was accepted: a toast is shown and the screen goes back. Any other
     * value keeps the user here with a network-issue toast. This must only follow getData, because
     * it dismisses the wait dialog that getData created.
     */
    public void result( int status){
        appCompatDialog.dismiss();
        if (status == 1 ){
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.form_submitted), Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_issue), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false for files larger than 2097152 bytes (2 MB) and posts the alert to the UI
     * thread, since this runs on the upload worker thread. For example, a 3,000,000-byte file
     * fails the check. A path that does not exist has length 0 and passes.
     */
    private boolean checkFileSize(String fileName){
        boolean isSizeOk = true;

        File file = new File(fileName);
        int file_size = Integer.parseInt(String.valueOf(file.length()));

        if (file_size > 2097152){

            isSizeOk = false;

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    builder.setMessage("File size should be less than 2MB");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    appCompatDialog = builder.create();
                    appCompatDialog.show();

                }
            });
        }

        return isSizeOk;
    }

    /**
     * The network check runs on the caller's thread; the size and extension checks and the upload
     * run on a new thread. Type 13 accepts jpg, png, gif and jpeg, type 14 accepts mp3, type 15
     * accepts mp4, flv and avi, and type 12 accepts anything. Any other type does nothing.
     */
    public void uploadFile(final String fileName, final int type) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            new Thread(new Runnable() {
                public void run() {
                    if (checkFileSize(fileName)) {

                        String exten = AppUtils.getFileExtension(fileName);

                        if (type == 13) {
                            byte extensionIndex = -1;
                            // The hash code narrows the candidate and equals confirms it, so
                            // matching is case-sensitive and "PNG" is rejected. An unmatched
                            // extension leaves extensionIndex at -1 and reaches the default alert.
                            switch (exten.hashCode()) {
                                case 102340:
                                    if (exten.equals("gif")) {
                                        extensionIndex = 2;
                                        break;
                                    }
                                    break;
                                case 105441:
                                    if (exten.equals("jpg")) {
                                        extensionIndex = 0;
                                        break;
                                    }
                                    break;
                                case 111145:
                                    if (exten.equals("png")) {
                                        extensionIndex = 1;
                                        break;
                                    }
                                    break;
                                case 3268712:
                                    if (exten.equals("jpeg")) {
                                        extensionIndex = 3;
                                        break;
                                    }
                                    break;
                            }
                            switch (extensionIndex) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    uploadFileToServer(fileName);
                                    return;
                                default:
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            builder.setMessage("Please select .jpg, .png or .gif file.");
                                            builder.setCancelable(false);
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                }
                                            });
                                            appCompatDialog = builder.create();
                                            appCompatDialog.show();

                                        }
                                    });
                                    return;
                            }
                        } else if (type == 14) {
                            // Compared ignoring case, so "MP3" is accepted here, unlike in the
                            // image and video checks.
                            if (exten.equalsIgnoreCase("mp3")) {
                                uploadFileToServer(fileName);
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        builder.setMessage("Please select .mp3 file.");
                                        builder.setCancelable(false);
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        });
                                        appCompatDialog = builder.create();
                                        appCompatDialog.show();
                                    }
                                });
                            }
                        } else if (type == 15) {
                            byte extensionIndex = -1;
                            // Same dispatch as the image check: the hash narrows the case, equals
                            // confirms it, and anything else stays -1.
                            switch (exten.hashCode()) {
                                case 96980:
                                    if (exten.equals("avi")) {
                                        extensionIndex = 2;
                                        break;
                                    }
                                    break;
                                case 101488:
                                    if (exten.equals("flv")) {
                                        extensionIndex = 1;
                                        break;
                                    }
                                    break;
                                case 108273:
                                    if (exten.equals("mp4")) {
                                        extensionIndex = 0;
                                        break;
                                    }
                                    break;
                            }
                            switch (extensionIndex) {
                                case 0:
                                case 1:
                                case 2:
                                    uploadFileToServer(fileName);
                                    return;
                                default:
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            builder.setMessage("Please select .mp4, .avi or .flv file.");
                                            builder.setCancelable(false);
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                }
                                            });
                                            appCompatDialog = builder.create();
                                            appCompatDialog.show();

                                        }
                                    });
                                    return;
                            }
                        } else if (type == 12) {
                            uploadFileToServer(fileName);
                        }
                    }
                }
            }).start();
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created on the UI thread at the start of each upload and dismissed either directly on
     * success or through dismissProgressDialog.
     */
    ProgressDialog progressDialog;
    /**
     * Last HTTP status received; it stays 0 until an upload gets a response and is returned by
     * uploadFileToServer.
     */
    int serverResponseCode = 0;

    /**
     * Called on the worker thread from uploadFile. It posts a progress dialog and returns 0 if the
     * path is not a regular file. Otherwise it POSTs to DYNAMIC_BASE_URL plus "upload.php/index"
     * with boundary "*****": an opening boundary, a part header with field name "filename" and the
     * full path as filename, a blank line, the file bytes, then the closing boundary. On an
     * exception it returns the previous status.
     */
    public int uploadFileToServer(final String fileName) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Uploading file");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
        File sourceFile = new File(fileName);

        if (!sourceFile.isFile()) {
            dismissProgressDialog();
            return 0;
        }

        try {
            FileInputStream fileInputStream = new FileInputStream(sourceFile);
            URL url = new URL(ApiUrls.DYNAMIC_BASE_URL + "upload.php/index");
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
            // The full local path is also sent as a request header.
            conn.setRequestProperty("uploaded_file", fileName);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            String boundary = "*****";
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"filename\";filename=\"" + fileName + "\"" + lineEnd);
            dos.writeBytes(lineEnd);

            // Chunk size is the number of bytes available, capped at 1048576 (1 MiB).
            int bufferSize = Math.min(fileInputStream.available(), 1048576);

            byte[] buffer = new byte[bufferSize];

            for (int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                 bytesRead > 0;
                 bytesRead = fileInputStream.read(buffer, 0, bufferSize)){

                dos.write(buffer, 0, bufferSize);

                // Recomputed after each read. When available reports the remaining bytes, a
                // 1,500,000-byte file reads 1,048,576 bytes, then 451,424, then asks for 0. That
                // final read returns 0 and ends the loop.
                bufferSize = Math.min(fileInputStream.available(), 1048576);
            }

            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            // getResponseCode completes the request and blocks until the server answers.
            serverResponseCode = conn.getResponseCode();
            Log.i("uploadFile", "HTTP Response is : " + conn.getResponseMessage() + ": " + serverResponseCode);

            // Only HTTP 200 fills the row; any other status shows the error toast.
            if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        setValueInFileComponent(fileName);
                    }
                });
            }else {
                dismissProgressDialog();
                showErrorToast();
            }

            fileInputStream.close();
            dos.flush();
            dos.close();
            return serverResponseCode;
        } catch (MalformedURLException e) {
            dismissProgressDialog();
            {
                e.printStackTrace();
                showErrorToast();
                Log.e("Upload file to server", "error: " + e.getMessage(), e);

            }
        } catch (Exception e) {
            dismissProgressDialog();
            {
                e.printStackTrace();
                showErrorToast();
            }
        }
        return serverResponseCode;
    }

    // The dialog is made on the UI thread (posted at the start of the upload), so it is dismissed
    // there too, once it exists.
    private void dismissProgressDialog() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    // Uploads run on a worker thread, so the toast is posted to the UI thread.
    private void showErrorToast() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), " Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Takes the text after the last slash, so "/sdcard/Download/cv.pdf" becomes "cv.pdf". It shows
     * that name in the row's text field and stores it as the FWBrowser form value. A
     * NullPointerException from a missing view inside the row is ignored.
     */
    private void setValueInFileComponent(String fileName) {
        View view = linearList.findViewHolderForAdapterPosition(fileBrowserPosition).itemView;
        try {
            ((TextView) view.findViewById(R.id.edttext)).setText(fileName.substring(fileName.lastIndexOf("/") + 1));
            ((FWBrowser) view.findViewById(R.id.button_text)).formComponent.formComponentValue = fileName.substring(fileName.lastIndexOf("/") + 1);
        } catch (NullPointerException e) {
        }
    }
}
