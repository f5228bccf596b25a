/*
 * Shows a chat's media full screen in one of two modes. With a non-zero picture id in the extras,
 * it loads the chat's picture rows into a cursor and moves it to the row whose _id matches. It
 * then pages through rows with open and close, and each row's "message" path goes to a parallel
 * picture loader. Otherwise it runs in local mode: a semicolon-joined list of file paths from the
 * extras is previewed in a grid, can grow through the camera or a content picker, and can shrink
 * through confirmation dialogs. sendData sends that list to the chat and then finishes. The
 * cursor, filePaths and currentFilePath are the shared state that the display, removal and send
 * methods all read.
 */
package de.cytelin.secom;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.syvolio.R;
import de.syvolio.callback.Session;
import de.syvolio.misc.OptionsDialog;
import de.cytelin.secom.adapter.ImagePreviewGridAdapter;
import de.cytelin.secom.basics.AndroidUtils;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.FileLocation;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.MediaSaver;
import de.cytelin.secom.basics.ParallelAsyncPictureLoader;
import de.cytelin.secom.customviews.HorizontalListView;
import de.cytelin.secom.customviews.TouchImageView;
import de.cytelin.secom.wrapper.cp2psl.Broadcast;
import de.cytelin.secom.wrapper.cp2psl.Chat;
import de.cytelin.secom.wrapper.cp2psl.Group;
import de.cytelin.secom.wrapper.cp2psl.IBroadcast;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.IGroup;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;

import java.io.FileNotFoundException;

/**
 * Implements Session so that open and close can page through the cursor, and acts as the
 * long-click listener of the picture view in local IMAGE mode.
 */
public class ImageViewActivity extends MainActivityClass implements Session, View.OnLongClickListener{
    /**
     * Decides how local files are sent: VIDEO sends only the current path as a video, IMAGE sends
     * every path as a picture, and MULTIPLE picks picture or video for each path with isImageFile.
     */
    public enum MediaType{ IMAGE,VIDEO, MULTIPLE }

    /**
     * onCreate reads these keys as string literals with the same values, so a change to a key must
     * also be made there.
     */
    public static final String EXTRA_MUC_ID = "mucId";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_MEDIA_TYPE = "mediaType";
    public static final String EXTRA_PIC_FILEPATH = "picFilepath";
    public static final String EXTRA_PIC_ID = "picId";
    /**
     * Joins the entries of filePaths, so a path that itself contains ';' would be split into two
     * entries.
     */
    public static final String PATH_SEPARATOR = ";";
    private TouchImageView pictureView;
    private ProgressBar progressBar;
    private ImageButton downloadButton;
    private ImageView downloadButtonBackground;
    /**
     * Static, so the target uri from the last camera launch is still set when onActivityResult
     * runs; it is read only for request code 200.
     */
    private static Uri cameraImageUri;
    private TextView counterView;
    private IChat chat;
    /**
     * _id of the row to open first in cursor mode; zero counts as no id and switches to local
     * mode.
     */
    private int picId;
    private boolean localMode = false;
    private MediaType mediaType = MediaType.IMAGE;
    /**
     * Path that local mode shows on resume and the only path a VIDEO send uses; tapping a grid
     * preview does not change it.
     */
    private String currentFilePath;
    /**
     * Semicolon-joined local paths, with new additions placed first; null in cursor mode until a
     * camera or picker result adds a path.
     */
    private String filePaths;
    /**
     * Chat picture rows, positioned on the row on screen; null in local mode and closed in
     * onDestroy.
     */
    Cursor cursor;
    /**
     * Loader for the picture on screen; showPicture cancels it before it starts the next one.
     */
    ParallelAsyncPictureLoader pictureLoader;
    private ImagePreviewGridAdapter imagePreviewGridAdapter;
    private TextView bottomCounterView;


    /** Starts the image capture and remembers the target uri. */
    private void startCameraCapture() {
        // onActivityResult accepts the camera result only while this uri is non-null.
        cameraImageUri = AndroidUtils.launchImageCapture(this, FileLocation.FileType.CHATPICTURE, null, "jpg");
    }

    /**
     * Reached from onActivityResult when the picked content cannot be resolved to a file.
     */
    private void showFileNotFoundDialog() {
        new OptionsDialog(this, getString(R.string.message_status_invalid), getString(R.string.message_file_not_found), getString(R.string.btn_ok)).show();
    }

    /**
     * Drops every entry equal to the picture view's tag, which showPicture sets to the path on
     * screen, e.g. "a;b;c" minus "b" gives "a;c". The first remaining entry becomes current, and
     * the grid, the picture and the bottom counter are refreshed; removing the last entry finishes
     * the activity.
     */
    private void removeImageAndUpdateCounter(View view, DialogInterface dialogInterface, int i){
        Object path = view.getTag();
        String newImagePathsString = "";
        for(String filePath : filePaths.split(PATH_SEPARATOR)){
            if(!filePath.equals(path)) {
                // The separator goes only before entries after the first, so the result never
                // starts with ';'.
                newImagePathsString += (newImagePathsString.length() == 0 ? "" : PATH_SEPARATOR) + filePath;
            }
        }
        filePaths = newImagePathsString;
        // An empty list means nothing is left to send, so the screen closes.
        if(!filePaths.isEmpty()) {
            String[] filePathSplitWithLimitOne = filePaths.split(PATH_SEPARATOR);
            currentFilePath = filePathSplitWithLimitOne[0];
            this.imagePreviewGridAdapter.setImagePaths(filePaths.split(PATH_SEPARATOR));
            showPicture(currentFilePath);
            setBottomCounter();
        } else finish();
    }

    /**
     * Same removal as removeImageAndUpdateCounter, used from onPictureClick, but it leaves the
     * bottom counter text unchanged.
     */
    private void removeImage(View view, DialogInterface dialogInterface, int i){
        Object path = view.getTag();
        String newImagePathsString = "";
        for(String filePath : filePaths.split(PATH_SEPARATOR)){
            if(!filePath.equals(path)) {
                newImagePathsString += (newImagePathsString.length() == 0 ? "" : PATH_SEPARATOR) + filePath;
            }
        }
        filePaths = newImagePathsString;
        if(!filePaths.isEmpty()) {
            String[] filePathSplitWithLimitOne = filePaths.split(PATH_SEPARATOR);
            currentFilePath = filePathSplitWithLimitOne[0];
            this.imagePreviewGridAdapter.setImagePaths(filePaths.split(PATH_SEPARATOR));
            showPicture(currentFilePath);
        } else finish();
    }

    /**
     * Shows the path stored in the "message" column of the current row; the cursor must be on a
     * valid row or the read throws.
     */
    private void showCurrentCursorItem() {
        Cursor cursor = this.cursor;
        showPicture(cursor.getString(cursor.getColumnIndexOrThrow("message")));
    }

    /**
     * Cancels any running load, tags the view with the path so the removal dialogs know which file
     * to drop, and starts a loader sized by the stored screen metrics. The counter is 1-based,
     * e.g. position 2 of 5 rows shows "3/5"; in local mode the cursor is null, so the counter is
     * left alone.
     */
    private void showPicture(String path) {
        ParallelAsyncPictureLoader parallelAsyncPictureLoader = this.pictureLoader;
        if (parallelAsyncPictureLoader != null) {
            parallelAsyncPictureLoader.cancel();
        }
        this.pictureView.setTag(path);
        this.pictureLoader = new ParallelAsyncPictureLoader(getApplicationContext(), this.pictureView, this.progressBar, path, MainBasicActivityClass.getScreenHeight(), MainBasicActivityClass.getScreenWidth(), ParallelAsyncPictureLoader.isImageFile(path));
        this.pictureLoader.executeParallel();
        TextView textView = this.counterView;
        if (textView != null && this.cursor != null) {
            textView.setText((this.cursor.getPosition() + 1) + "/" + this.cursor.getCount());
        }
    }

    /**
     * Runs only when requirePremiumFeature returns true. It offers a chooser for image content
     * plus a camera entry, built from a ResolveInfo, whose action calls startCameraCapture.
     */
    public void AddMoreFiles(View view) {
        if (requirePremiumFeature(R.string.premium_multi_pic)) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.resolvePackageName = getString(R.string.camera);
            resolveInfo.icon = R.drawable.smiley_keyboard_pic;
            // 201 is the request code that onActivityResult matches for picker results.
            new OptionsDialog(this, 201, intent, () -> startCameraCapture(), resolveInfo, true).show();
        }
    }

    /**
     * Routes by chat kind: groups send directly, broadcasts send only if checkGroupSizeAllowed
     * passes, and direct chats send by chat id. A multi-user chat that is neither group nor
     * broadcast sends nothing.
     */
    private void sendPictureMessage(String fileUri) {
        if (this.chat.isMuc()) {
            IChat iChat = this.chat;
            if (iChat instanceof IGroup) {
                Group.SendGroupMessagePic(fileUri, iChat.getId());
            } else if (iChat instanceof IBroadcast && MainBasicActivityClass.checkGroupSizeAllowed(this, (IMultiChat) iChat)) {
                Broadcast.SendBroadcastMessagePic(fileUri, this.chat.getId());
            }
        } else {
            Chat.SendChatMessagePic(fileUri, this.chat.getId());
        }
    }

    /**
     * Same routing as sendPictureMessage, for video files.
     */
    private void sendVideoMessage(String fileUri){
        if (this.chat.isMuc()) {
            IChat iChat = this.chat;
            if (iChat instanceof IGroup) {
                Group.SendGroupMessageVid(fileUri, iChat.getId());
            } else if (iChat instanceof IBroadcast && MainBasicActivityClass.checkGroupSizeAllowed(this, (IMultiChat) iChat)) {
                Broadcast.SendBroadcastMessageVid(fileUri, this.chat.getId());
            }
        } else {
            Chat.SendChatMessageVid(fileUri, this.chat.getId());
        }
    }

    /**
     * Builds the bottom text from the entry count and a singular or plural type word chosen by
     * mediaType, e.g. two IMAGE paths use pictures_s. Any failure, such as a null filePaths, is
     * only logged.
     */
    private void setBottomCounter() {
        try {
            // An empty filePaths still splits into one empty entry, so the count is never below
            // one.
            int numberOfSelectedFiles = this.filePaths.split(";").length;
            String mediaTypeString = "";
            switch (this.mediaType) {
                case MULTIPLE:
                    mediaTypeString = numberOfSelectedFiles == 1 ? getString(R.string.media_file_s) : getString(R.string.media_files_s);
                    break;
                case IMAGE:
                    mediaTypeString = numberOfSelectedFiles == 1 ? getString(R.string.picture_s) : getString(R.string.pictures_s);
                    break;
                case VIDEO:
                    mediaTypeString = numberOfSelectedFiles == 1 ? getString(R.string.video_s) : getString(R.string.videos_s);
                    break;
            }
            bottomCounterView.setText(String.format(getString(R.string.selected_type_counter), this.filePaths.split(";").length, mediaTypeString, getString(R.string.selected)));
        } catch (Exception e) {
            AppLog.d("ImageViewActivity", "setBottomCounter", e);
        }
    }

    /**
     * Steps back one row. At the first row, moveToPrevious leaves the cursor before the first row,
     * so moveToNext puts it back on row 0. Does nothing in local mode.
     */
    @Override
    public void open() {
        if (!this.localMode) {
            if (this.cursor.moveToPrevious()) {
                showCurrentCursorItem();
            } else {
                this.cursor.moveToNext();
            }
        }
    }

    /**
     * Steps forward one row. Past the last row, moveToPrevious puts the cursor back on the last
     * row.
     */
    @Override
    public void close() {
        if (!this.localMode) {
            if (this.cursor.moveToNext()) {
                showCurrentCursorItem();
            } else {
                this.cursor.moveToPrevious();
            }
        }
    }

    /**  response from camera or content picker.*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request code 200 is taken as the camera result and 201 as the picker started in
            // AddMoreFiles. The new path is put first and becomes the current one, so "b" added to
            // "a" gives "b;a".
            if(cameraImageUri != null && requestCode == 200 && resultCode == Activity.RESULT_OK){
                currentFilePath = cameraImageUri.getPath();
                filePaths = currentFilePath + (filePaths != null && !filePaths.isEmpty() ? PATH_SEPARATOR + filePaths : "");
            } else if (data != null && requestCode == 201 && resultCode == Activity.RESULT_OK){
                currentFilePath = Files.getPathFromIntent(this, data);
                filePaths = currentFilePath + (filePaths != null && !filePaths.isEmpty() ? PATH_SEPARATOR + filePaths : "");
            }
            // In cursor mode filePaths stays null unless a result added a path, and then there is
            // nothing to preview.
            if (filePaths == null)
                return;
            String[] images;
            // imagePreviewGridAdapter is set only in local IMAGE or MULTIPLE mode; when it is
            // null, the exception here ends in the generic catch below.
            this.imagePreviewGridAdapter.setImagePaths(images = this.filePaths.split(";"));
            int len = images.length;
            // The quantity string picks its plural form from the count and also takes the count as
            // its argument, e.g. 3 paths use the form for 3.
            bottomCounterView.setText(getResources().getQuantityString(R.plurals.image_view_chosen_images, len, len));
        } catch(FileNotFoundException e){
            // Raised while the picked content is resolved to a path; the dialog is posted to the
            // UI thread.
            runOnUiThread(() -> showFileNotFoundDialog());
        } catch (Exception e) {
            // Other failures are reported with the exception rather than propagated.
            MainBasicActivityClass.sendErrorReport(getApplicationContext(), "Fehler beim Versenden einer Media-Datei (ImageViewAct)", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Other orientations leave the screen metrics used by showPicture as they are.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            refreshScreenMetrics();
        }
        super.onConfigurationChanged(configuration);
    }

    /**
     * Resolves the chat from userId, or else from mucId; when both are zero or the lookup fails,
     * chat stays null and the activity finishes. A non-zero picId selects cursor mode and seeks to
     * that row. A missing or zero picId falls back to local mode from picFilepath and mediaType.
     * Any failure in either setup finishes the activity before the layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        try {
            int userId = extras.getInt("userId");
            int mucId = extras.getInt("mucId");
            this.chat = null;
            IChat loadedChat;
            if (userId != 0) {
                loadedChat = getDatabase(getApplicationContext()).getUserTable().getUserById(userId);
            } else {
                if (mucId == 0) {
                    // Thrown only to reach the catch below, which treats it like a failed lookup.
                    throw new NullPointerException();
                }
                loadedChat = getDatabase(getApplicationContext()).getMucTable().getMuc(mucId);
            }
            this.chat = loadedChat;
        } catch (Exception exception) {
            this.chat = null;
        }

        IChat iChat = this.chat;
        if (iChat == null) finish();
        else {
            // The cursor source depends on chat kind: the MUC's pictures or the user's picture
            // messages.
            this.cursor = iChat.isMuc() ? getDatabase(getApplicationContext()).getMucTable().getPictures(this.chat.getId()) : getDatabase(getApplicationContext()).getUserTable().getPictureMessages(this.chat.getId());
            this.localMode = false;
            try {
                this.picId = extras.getInt("picId");
                // getInt returns 0 for a missing key, so zero is treated as absent and leads to
                // local mode.
                if (this.picId == 0) throw new NullPointerException();
            } catch (Exception e2) {
                try {
                    this.filePaths = extras.getString("picFilepath");
                    // Read as a plain extra and cast; a value that is not a MediaType throws and
                    // finishes the activity.
                    this.mediaType = (MediaType) extras.get("mediaType");
                    // The first path becomes current, e.g. "x;y" shows x first; a missing path
                    // string throws and finishes.
                    this.currentFilePath = this.filePaths.split(";")[0];
                    if (this.cursor != null) {
                        // Local mode does not use the cursor opened above, so it is closed and set
                        // to null; onDestroy and showPicture then skip it.
                        this.cursor.close();
                    }
                    this.cursor = null;
                    this.localMode = true;
                } catch (Exception exception) {
                    finish();
                    return;
                }
            }
            if (!this.localMode) {
                try {
                    // Linear scan from before the first row; break leaves the cursor on the
                    // matching row.
                    while (this.cursor.moveToNext()) {
                        Cursor cursor = this.cursor;
                        if (cursor.getInt(cursor.getColumnIndexOrThrow("_id")) == this.picId) break;
                    }
                    // No row matched picId, so there is nothing to show.
                    if (this.cursor.isAfterLast()) {
                        finish();
                        return;
                    }

                    ParallelAsyncPictureLoader.clearCache();
                } catch (Exception e3) {
                    finish();
                    return;
                }
            }
            setContentView(R.layout.activity_image_view);
            this.pictureView = findViewById(R.id.activity_image_view_picture);
            this.progressBar = findViewById(R.id.activity_image_view_progress);
            this.counterView = findViewById(R.id.activity_image_view_counter);
            ImageView btnSend = findViewById(R.id.activity_image_view_btn_send);
            TextView txtHeader = findViewById(R.id.activity_image_view_header);
            HorizontalListView gridPreview = findViewById(R.id.activity_image_view_grid_preview);
            ImageView imagePlay = findViewById(R.id.activity_image_view_image_play);
            RelativeLayout relativeLayout = findViewById(R.id.activity_image_view_layout_bottom);
            this.bottomCounterView = findViewById(R.id.activity_image_view_txt_bottom);
            ImageButton btnSendMore = findViewById(R.id.activity_image_view_btn_send_more);
            downloadButton = findViewById(R.id.downloadButton);
            downloadButtonBackground = findViewById(R.id.download_button_background);
            downloadButtonBackground.setVisibility(View.VISIBLE);
            // The screen size must be current before onResume calls showPicture, which sizes its
            // loads from it.
            refreshScreenMetrics();
            ImageViewActivity imageViewActivity = this;
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the file of the current cursor row and passes its typex column along;
                    // the button is removed in local mode, where the cursor is null.
                    boolean successfully = MediaSaver.saveToGallery(imageViewActivity, cursor.getString(cursor.getColumnIndexOrThrow("message")), cursor.getInt(cursor.getColumnIndexOrThrow("typex")));
                    Toast.makeText(imageViewActivity, successfully ? imageViewActivity.getString(R.string.activity_chat_save_to_gallery_ok) : imageViewActivity.getString(R.string.activity_chat_save_to_gallery_fail), Toast.LENGTH_SHORT).show();
                }
            });
            this.pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageViewActivity.this.onPictureClick(view);
                }
            });
            String format;
            if (this.localMode) {
                switch (this.mediaType) {
                    case VIDEO:
                        imagePlay.setVisibility(View.VISIBLE);
                        btnSendMore.setVisibility(View.INVISIBLE);
                        break;
                    case IMAGE:
                    case MULTIPLE:
                        // Tapping a preview shows that path but leaves currentFilePath unchanged.
                        this.imagePreviewGridAdapter = new ImagePreviewGridAdapter(getApplicationContext(), this.filePaths.split(";"), imagePath -> showPicture(imagePath));
                        gridPreview.setAdapter(imagePreviewGridAdapter);
                        gridPreview.setVisibility(View.VISIBLE);
                        // Long press is wired for IMAGE and MULTIPLE, but onLongClick only acts
                        // for IMAGE.
                        this.pictureView.setOnLongClickListener(this);
                        // More than one path shows a premium preview; sendData checks the feature
                        // again before it sends several.
                        if (this.filePaths.split(";").length > 1){
                            showPremiumPreview(R.string.premium_multi_pic);
                        }
                        this.imagePreviewGridAdapter.setImagePaths(this.filePaths.split(PATH_SEPARATOR));
                        this.pictureView.setImageSwipeEventListener(this);
                        break;
                }
                setBottomCounter();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                // Converts 50 density-independent units to pixels, e.g. density 2.0 gives a 100 px
                // bar.
                params.height = (int) (50 * MainBasicActivityClass.getDensity());
                relativeLayout.setLayoutParams(params);
                btnSend.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                counterView.setVisibility(View.INVISIBLE);
                format = String.format(getString(R.string.send_to_name), this.chat.getName());
            } else {
                // Cursor mode wires only swiping; there is no preview grid or long press.
                this.pictureView.setImageSwipeEventListener(this);
                format = this.chat.getName();
            }
            txtHeader.setText(format);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Cursor cursor = this.cursor;
        // Null in local mode, where onCreate already closed it.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns false outside local IMAGE mode, so the long press is not consumed. Otherwise it asks
     * before it removes the path on screen and updates the counter.
     */
    @Override
    public boolean onLongClick(View view) {
        if (!this.localMode) return false;
        if (this.mediaType != MediaType.IMAGE) return false;
        new OptionsDialog(this, getString(R.string.dialog_delete_image_from_multisend_header), getString(R.string.dialog_delete_image_from_multisend_message), getString(R.string.ok), getString(R.string.abord), (dialogInterface, i) -> removeImageAndUpdateCounter(view, dialogInterface, i)).show();
        return true;
    }

    /**
     * Local VIDEO offers an external viewer for the current file, local IMAGE offers removal of
     * the path on screen, and local MULTIPLE does nothing. In cursor mode, mediaType keeps its
     * IMAGE default, so a click always offers an image viewer for the row's file.
     */
    public void onPictureClick(View view) {
        OptionsDialog optionsDialog;
        if (this.localMode) {
            switch (this.mediaType) {
                case VIDEO:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Files.getFileUri(getApplicationContext(), this.currentFilePath), "video/*");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.activity_start_recommend));
                    // The viewer app may read the file uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    optionsDialog = new OptionsDialog(this, intent);
                    break;
                case IMAGE:
                    optionsDialog = new OptionsDialog(this, getString(R.string.dialog_delete_image_from_multisend_header), getString(R.string.dialog_delete_image_from_multisend_message), getString(R.string.ok), getString(R.string.abord), (dialogInterface, i2) -> removeImage(view, dialogInterface, i2));
                    break;
                default:
                    return;
            }
            optionsDialog.show();
        } else if (this.mediaType == MediaType.IMAGE) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(Files.getFileUri(getApplicationContext(), this.cursor.getString(this.cursor.getColumnIndexOrThrow("message"))), "image/*");
            // The viewer app may read the file uri.
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            OptionsDialog optionsDialog2 = new OptionsDialog(this, 201, viewIntent);
            optionsDialog2.show();
            System.out.println("Der Dialog wird ab andorid 11 oder 12 falsch angezeigt --> ist hier quasie kein dialog");
        }
    }

    /**
     * Redisplays the current item whenever the activity comes to the front, and this is also the
     * first display after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.localMode) {
            showPicture(this.currentFilePath);
        } else {
            showCurrentCursorItem();
        }
    }

    /**
     * Needs a chat and a current path, which cursor mode never sets, so it returns early there.
     * More than one entry needs the premium check; if that check refuses, nothing is sent, but the
     * activity still finishes. IMAGE and MULTIPLE send every non-empty entry.
     */
    public void sendData(View view) {
        if (this.chat == null) return;
        if (this.currentFilePath == null || this.currentFilePath.isEmpty()) return;
        if (this.filePaths.split(";").length <= 1 || requirePremiumFeature(R.string.premium_multi_pic)) {
            switch (this.mediaType) {
                case VIDEO:
                    sendVideoMessage(this.currentFilePath);
                    break;
                case IMAGE:
                    for (String str2 : this.filePaths.split(";")) {
                        if ((str2 != null) && (!str2.isEmpty())) sendPictureMessage(str2);
                    }
                    break;
                case MULTIPLE:
                    for (String str3 : this.filePaths.split(";")) {
                        if ((str3 != null) && (!str3.isEmpty())) {
                            if (ParallelAsyncPictureLoader.isImageFile(str3)) {
                                sendPictureMessage(str3);
                            } else sendVideoMessage(str3);
                        }
                    }
            }
        }
        // Finishes whether or not anything was sent.
        finish();
    }
}
