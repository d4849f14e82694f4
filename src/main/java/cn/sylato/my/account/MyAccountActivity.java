/*
 * Shows the account screen: login name, nickname with an edit dialog, links to the password-change
 * and removal screens, and a profile photo upload from the camera or the album. onCreate sets the
 * layout, then initView binds the widgets and hides the bind row, while initData prepares the
 * photo paths and image options through ThreadUtil.startInPool. A nickname edit goes to
 * NewApiHttpClient.updateUserInfo, and on code 0 the user record is updated and showNickName
 * reruns through mUiHandler. A photo returned to onActivityResult is decoded and passed to
 * uploadPhoto, and uiHandler reports the upload outcome.
 */
package cn.sylato.my.account;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.bean.json.UpdateUserInfoJsonBean;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.my.R;
import cn.sylato.my.wxapi.WxModule;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.DateUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.http.NewApiHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.rey.material.app.BottomSheetDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyAccountActivity extends BaseSingleActivity {
	private TextView accountTv;
	private TextView myNickNameTv;
	private DisplayImageOptions options;
	/**
	 * Assigned on a pool thread by initData; openSysCamera and the camera branch of
	 * onActivityResult need it to be set by then.
	 */
	private File photoFile;
	private String updateFilePath;
	/**
	 * uuid plus ".jpg", so each upload from the same user uses one name.
	 */
	private String updateFileName;
	private String uuid;
	private Dialog nikeDialog;
	private EditText nikeEditText;
	private RelativeLayout wechatItem;
	private final String TAG = "MyAccountActivity";
	String account;
	boolean isChecked = true;


	 private BottomSheetDialog bottomInterPasswordDialog;
	/* 用来标识请求照相功能的activity */
	private final int CAMERA_RESULT_CODE = 1;

	/* 用来标识请求相册功能的activity */
	private final int ALBUM_RESULT_CODE = 2;

	/* 用来标识裁剪功能的activity的resultCode */
	private final int CROP_RESULT_CODE = 3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_my_account);
		super.onCreate(savedInstanceState);
		// 设置标题
		 initView();

		initData();
	}
	/**
	 * Created during field initialization on the main thread, so posted runnables touch views on
	 * the UI thread. It is also reachable through getUiHandler.
	 */
	private  Handler mUiHandler = new Handler();
	/**
	 * Same protocol as the upload callback in FaceAddActivity: 0 reports success and -1 failure,
	 * and both close the wait dialog. Unlike FaceAddActivity, this screen stays open after
	 * success.
	 */
	Handler uiHandler = new Handler(message -> {
		switch (message.what) {
			case 0:
				getHelper().showMessage(R.string.my_account_upload_success, 2);
				dismissWaitDialog();
				break;
			case -1:
				getHelper().showMessage(R.string.my_account_upload_failed);
				dismissWaitDialog();
				break;
		}
		return false;
	});
	private void initData() {
		account = String.format(getString(R.string.my_account_bind),getHelper().getConfig("USER_NAME"));
		// Run through ThreadUtil.startInPool, so the fields set here may not yet be set when
		// onCreate returns.
		ThreadUtil.startInPool(() -> {

			uuid = getHelper().getConfig("USER_UUID");
			photoFile = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/XegaPro/temp/",
					DateUtil.formatHttpParamStyle(System.currentTimeMillis()) + "temp.jpg");//临时文件位置

            updateFilePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/XegaPro/temp/";
        File updateDir= new File(updateFilePath);
        // Creates the temp directory and any missing parents when it does not exist yet.
        if (updateDir.exists() == ! true) {
            updateDir.mkdirs();//创建该文件路径的文件夹
        }
        updateFileName = uuid + ".jpg";

			// Caching is off in memory and on disk, EXIF orientation is honoured, images are
			// downsampled by powers of two, and callbacks go to the main looper.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.user_default)
					.resetViewBeforeLoading(false)
					.delayBeforeLoading(0)
					.cacheInMemory(false)
					.cacheOnDisk(false)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 设置图片以如何的编码方式显示
					.bitmapConfig(Bitmap.Config.ARGB_8888)        //设置图片的解码类型
					.displayer(new SimpleBitmapDisplayer()) //设置显示图片的回调(圆角, 渐变等显示效果)
					.handler(new Handler(Looper.getMainLooper()))
					.build();

		});

	}


	private void initView() {
		setTitle(getString(R.string.my_account));
		myNickNameTv = (TextView) findViewById(R.id.my_nickname_tv);
		accountTv = (TextView) findViewById(R.id.tv_account_value);
		wechatItem = (RelativeLayout) findViewById(R.id.rl_bind_wechat_item);
		wechatItem.setVisibility(View.GONE);
		accountTv.setText(getHelper().getConfig("USER_NAME"));

	}
	/**
	 * Closes any dialog still showing so only one stays open. The dialog is pre-filled with the
	 * stored nickname. The first callback keeps its EditText in nikeEditText so the confirm
	 * callback can read it, and empty input only shows a message and leaves the dialog open.
	 */
	private void showEditNickNameDialog() {
		String nickName = getHelper().getConfig("USER_NICKNAME");
		if (nikeDialog != null && nikeDialog.isShowing()) {
			nikeDialog.dismiss();
		}

		nikeDialog = DialogUtil.getInstance().showInputDialog(this, getString(R.string.my_change_the_nikename),
				null, nickName, (EditText editext) -> nikeEditText = editext, ( view) -> {
					String nickname = nikeEditText.getText().toString();
					if (TextUtils.isEmpty(nickname)) {
						getHelper().showMessage(R.string.comm_username_nil);
					} else {
						updateNickname(nickname);
					}
				});
	}
	/**
	 * onStart shows the wait dialog and both outcomes close it. In the response, code 0 stores the
	 * nickname in UserManager and refreshes the label through mUiHandler. Code 10004 shows
	 * nothing, and any other code is shown after the failure text, so code 5 displays the fail
	 * string followed by ":5".
	 */
	private void updateNickname(String nickname){
		UpdateUserInfoJsonBean jsonBean = new UpdateUserInfoJsonBean();
		jsonBean.setDisplay_name(nickname);
		NewApiHttpClient.getInstance().updateUserInfo(this, jsonBean, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showWaitDialog();
			}
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				dismissWaitDialog();
				if (nikeDialog != null && nikeDialog.isShowing()) {
					nikeDialog.dismiss();
				}
				int code = response.optInt("code");
				LogUtils.dTag(TAG, "updateNickname response:" + response.toString());
				if (code == 0) {
					UserManager.getInstance().getUser().setUserNickName(nickname);
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							showNickName();
						}
					});


					getHelper().showMessage(R.string.comm_success, 2);
				} else if (code != 10004) {
					getHelper().showMessage(getString(R.string.comm_fail) + ":" + code);
				}

				super.onSuccess(statusCode, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissWaitDialog();
				// Goes through the static accessor, which returns the same nikeDialog field.
				if (getNikeDialog(MyAccountActivity.this) != null && getNikeDialog(MyAccountActivity.this).isShowing()) {
					getNikeDialog(MyAccountActivity.this).dismiss();
				}
				LogUtils.dTag(TAG, "updateNickname onFailure:" + throwable.getMessage());
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
	@Override
	public void onResume() {
		// Refreshes the label on every return to this screen.
		showNickName();
		super.onResume();

	}
	/**
	 * Falls back to the login name when no nickname is stored.
	 */
	private void showNickName() {
		String nickName = getHelper().getConfig("USER_NICKNAME");
		if (!TextUtils.isEmpty(nickName)) {
			myNickNameTv.setText(nickName);
		} else {
			myNickNameTv.setText(getHelper().getConfig("USER_NAME"));
		}

	}
	/**
	 * Calls WxModule's login only when WxModule reports the app installed; otherwise it shows a
	 * toast asking the user to install it.
	 */
	public void onClickBind(View view) {
		if (UbiaUtil.isDoubleClick()) {
			return;
		}
		if (WxModule.getInstance().isInstalled()) {
			WxModule.getInstance().wxLogin();
		}else {
			CommToastUtil.showToast(R.string.comm_install_wexin);
		}
	}


	public void onClickNickName(View view){
		if (UbiaUtil.isDoubleClick()) {
			return;
		}
		showEditNickNameDialog();
	}

	public void onClickModifyPassword(View view){
		if (UbiaUtil.isDoubleClick()) {
			return;
		}
		Intent intent = new Intent(this, AccountPasswordActivity.class);
		startActivity(intent);

	}

	public void onClickRemove(View view){
		if (UbiaUtil.isDoubleClick()) {
			return;
		}
		Intent intent = new Intent(this, MyAccountActivityRemove.class);
		startActivity(intent);

	}

	/**
	 * The caller has already checked that selBitmap is non-null. The bitmap is compressed at full
	 * JPEG quality into memory, and a new ActivityHelper sends the bytes under updateFileName. The
	 * result arrives later as a message to uiHandler.
	 */
	private void uploadPhoto(Bitmap selBitmap) {
		ByteArrayOutputStream options = new ByteArrayOutputStream();
		selBitmap.compress(Bitmap.CompressFormat.JPEG, 100, options);

		new ActivityHelper(MyAccountActivity.this).initOSS("https://oss-us-west-1.aliyuncs.com", "icamplusphoto-us").asyncPutIconImg(options.toByteArray(), updateFileName, uiHandler);

	}
	/**
	 * Static accessors give code holding an instance access to its handler, its nickname dialog
	 * and its label refresh.
	 */
	public static Handler getUiHandler(MyAccountActivity accountActivity) {
		return accountActivity.mUiHandler;
	}
	public static Dialog getNikeDialog(MyAccountActivity accountActivity) {
		return accountActivity.nikeDialog;
	}
	public static void refreshNickName(MyAccountActivity accountActivity) {
		accountActivity.showNickName();
	}

	public void dismiss(View view){
		bottomInterPasswordDialog.dismiss();
	}
	/**
	 * The double-click check runs before the permission request. When requestPermission returns
	 * false, nothing happens here; onRequestPermissionsResult calls this method again once the
	 * camera permission is granted.
	 */
	public void openSysCamera(View view) {
		if (UbiaUtil.isDoubleClick()) {
			return;
		}
		boolean s = requestPermission(CODE_FOR_CAMREA_PERMISSION);
		if (s){
			//权限已经申请成功
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			//获取文件所在的uri
			Uri uri = FileProvider.getUriForFile(MyAccountActivity.this,getPackageName() + ".provider",photoFile);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
			startActivityForResult(openCameraIntent, CAMERA_RESULT_CODE);
			if (bottomInterPasswordDialog != null) {
				bottomInterPasswordDialog.dismiss();
			}
		}
	}

	public void openSysAlbum(View view) {
		if (UbiaUtil.isDoubleClick()) {
			return;
		}
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

			startActivityForResult(openAlbumIntent, ALBUM_RESULT_CODE);
			if (bottomInterPasswordDialog != null) {
				bottomInterPasswordDialog.dismiss();
			}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == CODE_FOR_CAMREA_PERMISSION) {
			if (bottomInterPasswordDialog != null) {
				bottomInterPasswordDialog.dismiss();
			}
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Passing null is fine because openSysCamera never reads its view argument.
				openSysCamera(null);
			}
		}
		if (requestCode == CODE_FOR_WRITE_PERMISSION) {
			if (grantResults.length > 0) {
				int writeResult = grantResults[0];
			}
		}
	}

	/**
	 * The photo the camera wrote to photoFile, or the one picked from the album, is uploaded;
	 * uiHandler closes the wait dialog and tells the result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, and any cancelled result, ends here after the base class has
		// seen it.
		if (resultCode != RESULT_OK || (requestCode != CAMERA_RESULT_CODE && requestCode != ALBUM_RESULT_CODE)) {
			return;
		}
		// The camera branch decodes the file the camera wrote, and the album branch hands the
		// picked URI to BitmapUtil.readPictureDegree.
		Bitmap selBitmap = requestCode == CAMERA_RESULT_CODE
				? BitmapFactory.decodeFile(photoFile.getPath())
				: BitmapUtil.readPictureDegree(this, null, data.getData());
		// A null bitmap reports failure at once without opening the wait dialog.
		if (selBitmap == null) {
			getHelper().showMessage(R.string.my_account_upload_failed);
			return;
		}
		showWaitDialog();
		uploadPhoto(selBitmap);
	}


}
