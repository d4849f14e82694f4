/*
 * Maps numeric device model types to shape ids, and shape ids to drawables or drawable resource
 * ids, for the add-device and reset screens. Model types and shape ids are separate number spaces:
 * model type 10 maps to shape 42, while shape 10 has its own image. An id with no match gives 0 or
 * null, so callers must handle a missing picture.
 */
package cn.sylato.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.sylato.UBell.R;

public class DeviceShapeUtil {
	public static int getDeviceShapeId(String deviceId) {
		// This returns 0 for every id, including null.
		return 0;
	}
	
	/*
	 * 根据设备模块类型值获取对应设备图片id
	 */
	public static int getDefaultDevicehapeId(int deviceModelType) {
		int resId = 0;
		// The shape ids produced here are 42, 19, 45, 17 and 18; any other model type gives 0.
		switch (deviceModelType) {
		case 2:
		case 10:
		case 12:
		case 28:
		case 29:
		case 39:
		case 59:
		case 60:
		case 64:
			resId = 42;
			break;
		case 19:
		case 30:
		case 46:
		case 63:
			resId = 19;
			break;
		case 23:
		case 24:
		case 53:
		case 54:
		case 26:
		case 27:
		case 31:
		case 34:
		case 36:
		case 37:
		case 38:
		case 41:
		case 42:
		case 43:
		case 47:
		case 48:
		case 49:
		case 50:
		case 61:
		case 62:
			resId = 45;
			break;
		case 100:
		case 101:
			resId = 17;
			break;
		case 35:
			resId = 18;
			break;
		default:
			resId = 0;
			break;
		}

		return resId;
	}
	/*
	 * 根据设备模块类型值获取重置图片中介绍的图片id
	 * */
	public static Drawable getResetPicWithShapeId(Context context, int deviceShapeId) {
		Drawable resId = null;
		switch (deviceShapeId) {
		// Of the shape ids `getDefaultDevicehapeId` produces, only 19 and 18 have a reset picture
		// here; 42, 45 and 17 return null.
		case 46:
			resId = context.getResources().getDrawable(R.drawable.add_reset_image_yt_cwj);
			break;
		case 65:
			resId = context.getResources().getDrawable(R.drawable.add_reset_image_zc_qcjk_tc0);
			break;
		case 19:
			resId = context.getResources().getDrawable(R.drawable.add_reset_image_t32_xcjly_xiaowei_x1);
			break;
		case 18:
			resId = context.getResources().getDrawable(R.drawable.add_reset_image_t32_zl_xf_f7);
			break;
		case 20:
			resId = context.getResources().getDrawable(R.drawable.add_reset_image_rjs_mini_e11);
			break;
		case 21:
			resId = context.getResources().getDrawable(R.drawable.add_reset_image_yfc_a8);
			break;
		case 22:
			resId = context.getResources().getDrawable(R.drawable.add_reset_image_stjt_cwc);
		break;
		case 7:
			resId = context.getResources().getDrawable(R.drawable.add_reset_t32_rp11);
	    break;
		case 23:
			resId = context.getResources().getDrawable(R.drawable.add_reset_image_lsx_qcjk_a3330);
	    break;
		case 67:
			resId = context.getResources().getDrawable(R.drawable.add_reset_image_rjs_a10);
			break;
		case 66:
			resId = context.getResources().getDrawable(R.drawable.add_reset_image_rjs_d180_dlj);
			break;
		case 106:
			resId = context.getResources().getDrawable(R.drawable.add_reset_image_a20_dlj);
			break;
		case 108:
			resId = context.getResources().getDrawable(R.drawable.add_reset_image_rjs_mini_c3);
		break;
		case 143:
			resId = context.getResources().getDrawable(R.drawable.add_reset_image_q11);
		break;
		case 123:
			resId = context.getResources().getDrawable(R.drawable.add_reset_image_rjs_b11);
		break;
		case 107:
			resId = context.getResources().getDrawable(R.drawable.add_reset_image_a60_dlj);
			break;
		case 51:
			resId = context.getResources().getDrawable(R.drawable.add_reset_image_yczl_q10_6);
			break;
		default:
			resId = null;
			break;
		}

		return resId;
	}
	/*
	 * 根据设备模块类型值获取对应设备图片id
	 */
	public static Drawable getDeviceImageUrlWithShapeId(Context context,int deviceShapeId) {
		Drawable resId = null;
		// Every shape id from `getDefaultDevicehapeId` has an image here. 4501 and 4502 share one
		// drawable but get different GIFs below.
		switch (deviceShapeId) {
		case 17:
			resId = context.getResources().getDrawable(R.drawable.add_t32_relay_router_nm_1);
			break;
		case 21:
			resId = context.getResources().getDrawable(R.drawable.add_yongfuchang_a8);
			break;
		case 18:
			resId = context.getResources().getDrawable(R.drawable.add_t32_relay_camera_ahead);
			break;
		case 19:
			resId = context.getResources().getDrawable(R.drawable.add_t32_jly_back);
			break;
		case 20:
			resId = context.getResources().getDrawable(R.drawable.add_rjs_mini_ahead);
			break;
		case 7:
			resId = context.getResources().getDrawable(R.drawable.add_t32_gun_rp11);
			break;
		case 8:
			resId = context.getResources().getDrawable(R.drawable.add_t32_dlj_ahead);
			break;
		case 42:
			resId = context.getResources().getDrawable(R.drawable.add_sichuang_hunter_p);
			break;

		case 45:
			resId = context.getResources().getDrawable(R.drawable.add_sichuang_gun_p);
			break;

		case 10:
			resId = context.getResources().getDrawable(R.drawable.add_xiaowei_gun_ahead);
			break;
		// Shape 4503 has a static image, but `getDeviceGifWithShapeId` returns 0 for it.
		case 4501:
			resId = context.getResources().getDrawable(R.drawable.add_state_gun_4g_pub);

			break;
		case 4502:
			resId = context.getResources().getDrawable(R.drawable.add_state_gun_4g_pub);
			break;
		case 4503:
			resId = context.getResources().getDrawable(R.drawable.addev_ic_dev_4g_n);
			break;
		case 43:
			resId = context.getResources().getDrawable(R.drawable.adddevice_icon_device_general_4g_xegapro);
			break;
		case 44:
			resId = context.getResources().getDrawable(R.drawable.adddevice_icon_device_general_wifi_xegapro);
			break;
		default:
			resId = null;
			break;
		}
		return resId;
	}
	/*
	 * 根据设备模块类型值获取对应GIF图id
	 */
	public static int getDeviceGifWithShapeId(int deviceShapeId) {
		int resId = 0;
		// This returns a resource id instead of a `Drawable`, so no context is needed.
		switch (deviceShapeId) {
		case 17:
			resId = R.drawable.add_gif_t32_relay_router_nm_1;
			break;
		case 21:
			resId = R.drawable.add_gif_yongfuchang_a8;
			break;
		case 18:
			resId = R.drawable.add_gif_t32_relay_camera_ahead;
			break;
		case 19:
			resId = R.drawable.add_gif_t32_jly_back;
			break;
		case 20:
			resId = R.drawable.add_gif_rjs_mini_ahead;
			break;
		case 7:
			resId = R.drawable.add_gif_t32_gun_rp11;
			break;
		case 8:
			resId = R.drawable.add_gif_t32_dlj_ahead;
			break;
		case 42:
			resId = R.drawable.add_sichuang_hunter_gif;
			break;
		// Shapes 43 and 44 use generic 4G and Wi-Fi check animations, matching the static icons
		// that `getDefaultPicIdWithFourGType` returns.
		case 44:
			resId = R.drawable.addev_add_dev_check_wifi;
			break;
		case 45:
			resId = R.drawable.add_sichuang_gun_gif;
			break;

		case 10:
			resId = R.drawable.add_gif_xiaowei_gun_ahead;
			break;
		case 4501:
			resId = R.drawable.add_gif_gun_4g_pub;
			break;
		case 4502:
			resId = R.drawable.add_gif_gun_wifi_pub;
			break;
		case 43:
			resId = R.drawable.addev_add_dev_check_4g;
			break;
		default:
			resId = 0;
			break;
		}
		return resId;
	}

	/**
	 * 通过4G属性对应的图片
	 * @param is4g
	 * @return
	 */
	public static int getDefaultPicIdWithFourGType(boolean is4g) {
		// These are the same two icons that `getDeviceImageUrlWithShapeId` shows for shapes 43 and
		// 44.
		return is4g ? R.drawable.adddevice_icon_device_general_4g_xegapro : R.drawable.adddevice_icon_device_general_wifi_xegapro;
	}
}
