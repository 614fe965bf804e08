/*
 * Shows a chat-style feedback conversation and lets the signed-in user send text or a gallery
 * image into it. onIntent creates the FeedbackAgent and its default Conversation, then copies the
 * login user's contact details into the agent's UserInfo. onInitViews reads that conversation, so
 * it relies on onIntent having run first. Each send adds a user reply, redraws the adapter and
 * calls sync, whose listener redraws again when developer replies arrive. Picked images are
 * decoded, downscaled and written as JPEG on an AsyncTask before the image reply is added.
 */
package com.obrinor.app.business.setting;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.utils.DisplayUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.image.b;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;
import com.umeng.fb.util.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FeedbackActivity extends BaseToolBarActivity implements View.OnClickListener {
    /**
     * The adapter is built from this conversation's reply list in onInitViews, and every reply
     * added here is followed by notifyDataSetChanged so the list shows it.
     */
    private Conversation mComversation;
    private FeedbackAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EditText contentEdt;
    private ImageView addPhotoImg;
    private TextView sendTv;
    private FeedbackAgent agent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_obrinor_feedback);
        // Translucent status bars arrived in KitKat (API 19), so older versions skip the call.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(false);
        }
    }

    /**
     * Rewrites the agent's contact map from loginUser when it is missing or stale: the update runs
     * if there is no UserInfo or contact map, if a non-empty email or mobile is not among the
     * map's values, or if the uname string is not. For example, an empty email and a stored mobile
     * still trigger it when the uname is absent. Existing entries stay and only the four keys are
     * overwritten; updateUserInfo runs on a new thread so the caller does not wait for the upload.
     */
    private void checkUserInfo() {
        UserInfo info = agent.getUserInfo();
        if (info == null || info.getContact() == null
                || !(TextUtils.isEmpty(loginUser.email) || info.getContact().containsValue(loginUser.email))
                || !(TextUtils.isEmpty(loginUser.mobile) || info.getContact().containsValue(loginUser.mobile))
                || !info.getContact().containsValue(String.valueOf(loginUser.getUname()))
                ) {
            if (info == null) {
                info = new UserInfo();
            }
            Map<String, String> contact = info.getContact();
            if (contact == null) {
                contact = new HashMap<String, String>();
            }
            contact.put("email", loginUser.email);
            contact.put("phone", loginUser.mobile);
            contact.put("name", loginUser.nickname);
            contact.put("uname", String.valueOf(loginUser.getUname()));
            info.setContact(contact);
            info.setAgeGroup(1);
            // Any sex value other than 1 is reported as female.
            info.setGender(loginUser.getSex() == 1 ? "male" : "female");
            agent.setUserInfo(info);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    agent.updateUserInfo();
                }
            }).start();
        }
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        // Creates the agent and default conversation that onInitViews, sync and the click handlers
        // all use.
        agent = new FeedbackAgent(activity);
        mComversation = agent.getDefaultConversation();
        checkUserInfo();
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        contentEdt = (EditText) findViewById(R.id.content_edt);
        addPhotoImg = (ImageView) findViewById(R.id.add_photo);
        sendTv = (TextView) findViewById(R.id.send_tv);
        // Depends on mComversation set in onIntent; the adapter keeps this reply list for the life
        // of the screen.
        adapter = new FeedbackAdapter(activity, mComversation.getReplyList());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        smoothToBottom();
    }

    private void smoothToBottom() {
        // The guard avoids scrolling to position -1 when the conversation has no replies yet.
        if (adapter.getItemCount() > 0)
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.setMiddleText(R.string.umeng_fb_feedback);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        sendTv.setOnClickListener(this);
        addPhotoImg.setOnClickListener(this);
        contentEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Keeps exactly one of the two buttons visible: any text shows send, an empty field
            // shows the photo picker. Each check only looks at the view being shown, so repeated
            // calls in the same state do nothing.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    if (sendTv.getVisibility() != View.VISIBLE) {
                        sendTv.setVisibility(View.VISIBLE);
                        addPhotoImg.setVisibility(View.GONE);
                    }
                } else {
                    if (addPhotoImg.getVisibility() != View.VISIBLE) {
                        addPhotoImg.setVisibility(View.VISIBLE);
                        sendTv.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Pull-to-refresh starts a sync; the spinner is cleared only in onReceiveDevReply.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sync();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_tv:
                // The text is read before the field is cleared; clearing fires afterTextChanged
                // with an empty field, which brings the photo button back. Empty input adds no
                // reply and starts no sync.
                String content = contentEdt.getText().toString();
                contentEdt.getEditableText().clear();
                if (!TextUtils.isEmpty(content)) {
                    mComversation.addUserReply(content);
                    adapter.notifyDataSetChanged();
                    // No empty-list guard is needed here because a reply was just added, so the
                    // count is at least 1.
                    recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                    sync();
                }
                break;
            case R.id.add_photo:
                // Opens the gallery picker; request code 1 is the one onActivityResult checks.
                Intent pickIntent =
                        new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, 1);
                break;
        }
    }

    private void sync() {
        // Sends pending user replies and fetches developer replies through the conversation. Only
        // onReceiveDevReply touches the UI: it stops the refresh spinner, redraws the list and
        // scrolls to the end.
        mComversation.sync(new SyncListener() {
            public void onSendUserReply(List<Reply> list) {
            }

            public void onReceiveDevReply(List<Reply> list) {
                refreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
                smoothToBottom();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful gallery pick (request 1) that returned data.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && null != data) {
            String[] name = data.getDataString().split("/");

            // The photo is saved and sent only when b.a returns true for the picked Uri.
            if (b.a(this, data.getData())) {
                sendPhoto(data.getData(), getFileName());
            }
        }
    }

    private String getFileName() {
        // A random UUID after "R" gives each picked image its own name, used both for the saved
        // file and in the image reply.
        return "R" + UUID.randomUUID().toString();

    }

    private void sendPhoto(final Uri uri,final String fileName) {
        // Decoding and writing run off the main thread in doInBackground; onPostExecute runs on
        // the main thread, so the conversation and adapter are only changed there.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return savePic(activity, uri, fileName);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // A failed save adds no reply and starts no sync.
                if (!aBoolean) {
                    return;
                }
                // Empty text with the file name and the "image_reply" content type, which
                // FeedbackAdapter switches on to show a picture instead of text.
                mComversation.addUserReply("", fileName,
                        "image_reply", -1);
                adapter.notifyDataSetChanged();
                smoothToBottom();
                sync();
            }
        }.execute();

    }

    /**
     * Returns false when an exception is thrown, and then deletes the file. If no bitmap
     * could be decoded, no file is created and false is returned.
     */
    private static boolean savePic(Context context, Uri uri, String fileName) {
        boolean once = true;
        // The output file is whatever path c.b returns for this context and file name.
        String path = c.b(context, fileName);
        File file = new File(path);
        FileOutputStream out = null;

        Bitmap bmp = null;
        try {
            // Decodes a downsampled copy first, then createBmp may halve it again and recycle the
            // intermediate bitmap.
            bmp = createBmp(getBitmap(context, uri));
            if (bmp == null) {
                return false;
            }
            out = new FileOutputStream(file);
            if (bmp != null) {
                // JPEG at quality 80 on the 0–100 scale.
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        } catch (Exception e) {
            once = false;
            file.delete();
            e.printStackTrace();
        } finally {
            // Recycling in finally frees the pixel memory on success and failure alike; the file
            // has already been written by then.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return once;
    }

    /**
     * Two-pass decode: the first pass sets inJustDecodeBounds to read only the size, which
     * consumes the stream, so it is reopened for the real decode. The sample size is the longer
     * image side divided by the longer screen side, rounded down; e.g. 4000x3000 on a 1920x1080
     * screen gives 2, about 2000x1500. The decoder rounds it down to a power of two, so 3 acts as
     * 2. Images no longer than the screen decode at full size, and unreadable bounds (-1) return
     * null. Being static synchronized, decodes run one at a time.
     */
    private synchronized static Bitmap getBitmap(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        InputStream in = resolver.openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        Bitmap bitmap = null;
        if (options.outWidth != -1 && options.outHeight != -1) {
            int max = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
            int screenSise = getSize();
            int inSimpleSize = max > screenSise ? max / screenSise : 1;

            options.inJustDecodeBounds = false;
            options.inSampleSize = inSimpleSize;
            in = resolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        }
        return bitmap;
    }

    /**
     * The longer screen side in pixels as DisplayUtil reports it, so the cap is the same in
     * portrait and landscape.
     */
    private static int getSize() {
        return DisplayUtil.getScreenHeight() > DisplayUtil.getScreenWidth() ? DisplayUtil.getScreenHeight() : DisplayUtil.getScreenWidth();
    }

    /**
     * Halves both sides when the pixel data exceeds 15 MB, computed as rowBytes times height
     * divided by 1024 twice with integer truncation. An ARGB_8888 2000x2000 bitmap gives
     * 16,000,000 bytes, truncated to 15, so it is kept; 2048x2048 gives 16 and becomes 1024x1024.
     * The source is recycled only when a scaled copy was made, so callers must use only the
     * returned bitmap. Null in gives null out.
     */
    public static Bitmap createBmp(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap newbmp = bitmap;
        int bmpHeight = bitmap.getHeight();
        int imgSize = bitmap.getRowBytes() * bitmap.getHeight() / 1024 / 1024;
        if (imgSize > 15) {
            int bmpWidth = bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(0.5f, 0.5f);
            newbmp = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return newbmp;
    }


}
