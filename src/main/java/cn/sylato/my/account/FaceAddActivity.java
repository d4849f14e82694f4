/*
 * Lets the signed-in user take or pick a face photo, shows it, and uploads it as a JPEG named
 * after the user's UUID. onCreate calls initExtralData, which puts the UUID, the upload name and a
 * temporary camera file into the view model, and then initView binds the two widgets. A header tap
 * opens a bottom sheet whose buttons call openSysCamera or openSysAlbum. onActivityResult decodes
 * the returned image through ThreadUtil.startInPool into viewModel.selBitmap, and
 * reflashSaveFaceImage saves and displays it. onClickUpload sends selBitmap through uploadPhoto,
 * and uiHandler receives the outcome.
 */
package cn.sylato.my.account;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.my.BR;
import cn.sylato.my.R;
import cn.sylato.my.repository.MyViewModelFactory;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.DateUtil;
import cn.sylato.util.UbiaUtil;

import com.cysatec.database.DeviceDB;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rey.material.app.BottomSheetDialog;
import com.eldania.uboxpro.databinding.ActivityFaceAddBinding;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class FaceAddActivity extends BaseCommActivity<ActivityFaceAddBinding, MyAccountViewModel> {

    /**
     * The instance hash in hex is appended so log lines from two instances of this screen can be
     * told apart.
     */
    private final  String TAG = "FaceAddAct@"+ Integer.toHexString(hashCode());
    /**
     * Assigned only by showBottomDialog; dismissBottomDialog, openSysCamera and openSysAlbum call
     * dismiss on it with no null check, so the sheet must have been shown first.
     */
    private BottomSheetDialog bottomInterPasswordDialog;

    public Button addFaceBtn;
    public ImageView addPhoneBtn;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private final  int CAMERA_RESULT_CODE = 1;
    private final  int ALBUM_RESULT_CODE = 2;
    private final  int CROP_RESULT_CODE = 3;


    /**
     * Built during field initialization on the main thread, so messages from asyncPutIconImg run
     * on the UI thread. what 0 reports success and closes the screen; -1 keeps it open so the user
     * can try again; any other value is ignored and leaves the wait dialog up. Returning false
     * lets the Handler's own handleMessage run as well.
     */
    private Handler uiHandler =new Handler(message -> {
        switch (message.what) {
            case 0:
                getHelper().showMessage(R.string.my_account_upload_success,2);
                dismissWaitDialog();
                finish();
                break;
            case -1:
                getHelper().showMessage(R.string.my_account_upload_failed);
                dismissWaitDialog();
                break;
        }
        return false;
    });

    /**
     * Called from onCreate after super.onCreate, so viewModel is expected to exist here. The
     * camera file name is a timestamp from DateUtil.formatHttpParamStyle followed by "temp.jpg",
     * so each creation gets a new camera target, while the upload name is fixed per user: UUID
     * "abc" gives "abc.jpg".
     */
    private void initExtralData() {
        viewModel.uuid = getHelper().getConfig("USER_UUID");
        viewModel.updateFileName =viewModel.uuid+".jpg";
        viewModel.photoFile = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/XegaPro/temp/",
                DateUtil.formatHttpParamStyle(System.currentTimeMillis()) + "temp.jpg");//临时文件位置
        // Clearing the bitmap makes onClickUpload refuse until a new photo is chosen.
        viewModel.selBitmap=null;

    }

    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.my_account_one));
        addPhoneBtn = (ImageView) findViewById(R.id.add_phone_btn);
        addFaceBtn = (Button) findViewById(R.id.add_face_btn);

    }
    /**
     * Reads the stored snapshot for the current UUID from DeviceDB; a null result leaves the
     * button image unchanged, and any exception is only printed.
     */
    private void loadFaceImg(){
        try {

            DeviceDB deviceDB = new DeviceDB(this);
            Bitmap userBitmap=  deviceDB.getSnapShot(getHelper().getConfig("USER_UUID"));
            if(null!=userBitmap) {
                Glide.with(this).load(userBitmap).placeholder(R.drawable.user_default).error(R.drawable.user_default).diskCacheStrategy(DiskCacheStrategy.NONE).into(addPhoneBtn);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Both callers run this on a pool thread, so BitmapUtil.savePhoto runs off the UI thread and
     * its result replaces viewModel.selBitmap, the bitmap later uploaded. Only the display step is
     * posted to the UI thread, and it shows faceBitmap, the bitmap passed in before saving.
     * DiskCacheStrategy.NONE keeps Glide from writing each new pick to its disk cache.
     */
    private void reflashSaveFaceImage(final Bitmap faceBitmap) {
        viewModel.selBitmap = BitmapUtil.savePhoto(FaceAddActivity.this,viewModel.selBitmap,viewModel.uuid);
         runOnUiThread(() -> {

             try {
                 if(null!=faceBitmap) {
                     Glide.with(FaceAddActivity.this).load(faceBitmap).placeholder(R.drawable.user_default).error(R.drawable.user_default).diskCacheStrategy(DiskCacheStrategy.NONE).into(addPhoneBtn);
                 }
             }catch (Exception e){
                 e.printStackTrace();
             }

        });


    }



    /**
     * Builds a new sheet on every call and replaces the field. With zero in and out durations it
     * appears and disappears at once.
     */
    private void showBottomDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_usephoto, null);
        bottomInterPasswordDialog = new BottomSheetDialog(this);
        bottomInterPasswordDialog.contentView(view).inDuration(0).outDuration(0).inInterpolator(new BounceInterpolator()).outInterpolator(new AnticipateInterpolator()).canceledOnTouchOutside(true).show();
    }

    /**
     * The wait dialog shown here is closed only by uiHandler when a 0 or -1 message arrives. The
     * bitmap is compressed at full JPEG quality into memory and the bytes go to asyncPutIconImg
     * with updateFileName. A null selBitmap does nothing.
     */
    private void uploadPhoto() {
            if (null != viewModel.selBitmap) {
                showWaitDialog();
                ByteArrayOutputStream options = new ByteArrayOutputStream();
                viewModel.selBitmap.compress(Bitmap.CompressFormat.JPEG, 100, options);

                getHelper().initOSS("https://oss-us-west-1.aliyuncs.com", "icamplusphoto-us").asyncPutIconImg(options.toByteArray(), viewModel.updateFileName, uiHandler);
            }


    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_face_add;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public MyAccountViewModel initViewModel() {
        // The view model comes from MyViewModelFactory's singleton factory, so the photo state in
        // MyAccountViewModel is kept across configuration changes.
        return  ViewModelProviders.of(this, MyViewModelFactory.getInstance(getApplication())).get(MyAccountViewModel.class);

    }

    @Override
    public void initViewObservable() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is registered with ActivityManager before the base class runs its onCreate.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);

        initExtralData();
        initView();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void dismissBottomDialog(View view) {

        bottomInterPasswordDialog.dismiss();

    }

    /**
     * Runs only when requestPermissionGroup returns true; otherwise this tap does nothing more.
     * The camera writes the full-size image to photoFile through a FileProvider URI whose
     * authority is the package name plus ".provider", and the read-grant flag lets the camera app
     * use that URI.
     */
    public void openSysCamera(View view) {
        boolean s = requestPermissionGroup(PermissionConstant.CODE_FOR_CAMREA_PERMISSION);
        if (s) {
            //权限已经申请成功
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            //获取文件所在的uri
            Uri uri = FileProvider.getUriForFile(FaceAddActivity.this, getPackageName() + ".provider", viewModel.photoFile);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The double-click check comes after the intent is built, so an ignored tap only
            // discards that intent.
            if (UbiaUtil.isDoubleClick()) {
                return;
            } else {
                startActivityForResult(openCameraIntent, CAMERA_RESULT_CODE);
                bottomInterPasswordDialog.dismiss();
            }
        }
    }

    public void openSysAlbum(View view) {

        // ACTION_PICK on the external images collection lets the user choose any stored image.
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (UbiaUtil.isDoubleClick()) {
            return;
        } else {
            startActivityForResult(openAlbumIntent, ALBUM_RESULT_CODE);
            bottomInterPasswordDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results fall through, and selBitmap keeps its previous value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ALBUM_RESULT_CODE: {

                    showWaitDialog();
                    // The wait dialog opened above is closed in the finally block on the UI
                    // thread, whether decoding succeeds or throws. The picked URI is queried for
                    // its file path and orientation; a missing DATA column makes
                    // getColumnIndexOrThrow throw, and the catch logs that.
                    ThreadUtil.startInPool(() -> {
                        Cursor cursor  =null;
                        try {

                            Uri selectedImage = data.getData();
                            cursor = getContentResolver().query(selectedImage,
                                    null, null, null, null);

                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                                    String picturePath = cursor.getString(columnIndex); // 获取照片路径
                                    String orientation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                                    int degree = 0;
                                    // A null orientation means no rotation. A value of "90" gives
                                    // degree 90, and rotaingImageView turns the decoded file by
                                    // that amount; non-numeric text throws NumberFormatException,
                                    // which the catch logs.
                                    if (orientation != null) {
                                        degree = Integer.valueOf(orientation);
                                    }
                                    viewModel.selBitmap = BitmapUtil.rotaingImageView(degree, BitmapFactory.decodeFile(picturePath));
                                    reflashSaveFaceImage(viewModel.selBitmap);
                                }

                            }
                        } catch (Exception e) {
                            LogUtils.dTag(TAG, "Exception:" + e.getCause() + e.getMessage());
                            e.printStackTrace();
                        } finally {
                            // The cursor is closed here so that it is released on every path,
                            // including exceptions.
                            if(cursor!=null){
                                cursor.close();
                            }

                            runOnUiThread(() -> {
                                dismissWaitDialog();
                            });

                        }


                    });



                    break;
                }

                case CAMERA_RESULT_CODE: {

                    showWaitDialog();
                    // The camera has already written to viewModel.photoFile. decodeFile returns
                    // null when that file cannot be decoded.
                    ThreadUtil.startInPool(() -> {

                        try {

                            LogUtils.dTag(TAG, "path=" + viewModel.photoFile.getAbsolutePath());
                            viewModel.selBitmap = BitmapFactory.decodeFile(viewModel.photoFile.getAbsolutePath());
                            reflashSaveFaceImage(viewModel.selBitmap);

                        } catch (Exception e) {
                            LogUtils.dTag(TAG, "Exception:" + e.getCause() + e.getMessage());
                            e.printStackTrace();
                        } finally {
                            runOnUiThread(() -> {
                                dismissWaitDialog();
                            });

                        }


                    });

                    break;

                }

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the camera-or-album sheet.
     */
    public void onClickHeader(View v) {
        showBottomDialog();
    }

    /**
     * Uploads only once a photo has been chosen and decoded; otherwise it shows a hint.
     */
    public void onClickUpload(View v) {
        if (null != viewModel.selBitmap) {
            uploadPhoto();
        } else {
            getHelper().showMessage(getString(R.string.my_face_phone_empty));
        }

    }

}
