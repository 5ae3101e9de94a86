/*
 * Static helpers that pack named extras into an Intent and start an app screen or a system action.
 * Helpers that take a requestCode launch through the given Activity with startActivityForResult,
 * so the answer comes back to that Activity's onActivityResult. The others call startActivity on
 * the Context without adding task flags, so that Context should be an Activity. Extra keys are
 * plain string literals that the target screens must read with the same spelling and case. The
 * last two helpers only change a View's visibility.
 */
package com.torlerix.owner.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.entity.RouteAgreeOrderInfo;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.entity.RouteOrderInfo;
import com.torlerix.owner.entity.RoutePassInfo;
import com.torlerix.owner.ui.ChatActivity;
import com.torlerix.owner.ui.FriendDetailActivity;
import com.torlerix.owner.ui.GetSearchPointFromMapActivity;
import com.torlerix.owner.ui.ImageShowerActivity;
import com.torlerix.owner.ui.Register_PhoneNumActivtiy;
import com.torlerix.owner.ui.RouteDetailActivity;
import com.torlerix.owner.ui.RouteDetailCarPoolingConfirmActivity;
import com.torlerix.owner.ui.RouteDetailContactPassengerActivity;
import com.torlerix.owner.ui.RouteDetailPassengerLocationActivity;
import com.torlerix.owner.ui.RouteEvaluateDetailActivity;
import com.torlerix.owner.ui.RouteInviteActivity;
import com.torlerix.owner.ui.RouteOrderDetailActivity;
import com.torlerix.owner.ui.RouteOrderDetailEvaluationServiceActivity;
import com.torlerix.owner.ui.SelectFriendActivity;

import java.io.File;
import java.util.ArrayList;

public class UIHelper extends BaseActivity {

	/**
	 * Sends the whole pass-point list with StartActivityFlag 2, while the single-point variant
	 * below uses 1, so the map screen can tell the two modes apart; a null list leaves the extra
	 * out entirely.
	 */
	public static void showGetSearchPointListFromMapActivity(
			Activity activity, Context context,
			ArrayList<RoutePassInfo> routePassInfoList, int requestCode) {
		Intent intent = new Intent(context,
				GetSearchPointFromMapActivity.class);

		if (routePassInfoList != null) {
			intent.putParcelableArrayListExtra("RoutePassInfoList",
					routePassInfoList);
		}
		intent.putExtra("StartActivityFlag", 2);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Single-point counterpart: a null point omits the RoutePassInfo extra, and only
	 * StartActivityFlag 1 is sent.
	 */
	public static void showGetSearchPointFromMapActivity(Activity activity,
			Context context, RoutePassInfo routePassInfo, int requestCode) {
		Intent intent = new Intent(context,
				GetSearchPointFromMapActivity.class);

		if (routePassInfo != null) {
			intent.putExtra("RoutePassInfo", routePassInfo);
		}
		intent.putExtra("StartActivityFlag", 1);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * This and showRouteEvaluateDetailActivity both pass the order under RouteOrderInfo; they
	 * differ only in the target screen.
	 */
	public static void showRouteOrderDetailEvaluationServiceActivity(
			Activity activity, Context context, RouteOrderInfo routeOrderInfo,
			int requestCode) {
		Intent intent = new Intent(context,
				RouteOrderDetailEvaluationServiceActivity.class);

		intent.putExtra("RouteOrderInfo", routeOrderInfo);

		activity.startActivityForResult(intent, requestCode);
	}

	public static void showRouteEvaluateDetailActivity(Activity activity,
			Context context, RouteOrderInfo routeOrderInfo, int requestCode) {
		Intent intent = new Intent(context, RouteEvaluateDetailActivity.class);

		intent.putExtra("RouteOrderInfo", routeOrderInfo);

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Passes the route under Route and the agreement list under RouteAgreeOrderInfoList, with no
	 * null checks on either.
	 */
	public static void showRouteDetailCarPoolingConfirmActivity(
			Activity activity, Context context, RouteInfo route,
			ArrayList<RouteAgreeOrderInfo> routeAgreeOrderInfoList,
			int requestCode) {
		Intent intent = new Intent(context,
				RouteDetailCarPoolingConfirmActivity.class);

		intent.putExtra("Route", route);
		intent.putParcelableArrayListExtra("RouteAgreeOrderInfoList",
				routeAgreeOrderInfoList);

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The two overloads differ only in the phoneNumber extra; without it, the target's
	 * getStringExtra("phoneNumber") returns null.
	 */
	public static void showRegister_PhoneNumActivtiy(Context context,
			String phoneNumber) {
		Intent intent = new Intent(context, Register_PhoneNumActivtiy.class);
		intent.putExtra("phoneNumber", phoneNumber);
		context.startActivity(intent);
	}

	public static void showRegister_PhoneNumActivtiy(Context context) {
		Intent intent = new Intent(context, Register_PhoneNumActivtiy.class);
		context.startActivity(intent);
	}

	public static void showRouteDetailContactPassengerActivity(Context context,
			RouteInfo route) {
		Intent intent = new Intent(context,
				RouteDetailContactPassengerActivity.class);
		intent.putExtra("Route", route);

		context.startActivity(intent);
	}

	/**
	 * The uid travels under the key UserId.
	 */
	public static void showRouteDetailPassengerLocationActivity(
			Context context, String uid) {
		Intent intent = new Intent(context,
				RouteDetailPassengerLocationActivity.class);
		intent.putExtra("UserId", uid);

		context.startActivity(intent);
	}

	/**
	 * The three values go in as separate extras; OrderIndex and RouteOrderClassify are ints, so
	 * the target must read them with getIntExtra.
	 */
	public static void showRouteOrderDetailActivity(Activity activity,
			Context context, String orderId, int orderIndex,
			int routeOrderClassify, int requestCode) {
		Intent intent = new Intent(context, RouteOrderDetailActivity.class);
		intent.putExtra("OrderId", orderId);
		intent.putExtra("OrderIndex", orderIndex);
		intent.putExtra("RouteOrderClassify", routeOrderClassify);

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The three RouteInvite helpers fill a Bundle and copy it in with putExtras, which has the
	 * same effect as putting each extra on the Intent. This one adds the friend list, the next
	 * sends only the route, and the ByPublish one adds an ActivityActionType.
	 */
	public static void showRouteInviteActivity(Context context,
			ArrayList<FriendInfo> friendInfoList, RouteInfo route) {
		Intent intent = new Intent(context, RouteInviteActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("FriendInfoList", friendInfoList);
		bundle.putParcelable("Route", route);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void showRouteInviteActivity(Context context, RouteInfo route) {
		Intent intent = new Intent(context, RouteInviteActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("Route", route);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void showRouteInviteActivityByPublish(Context context,
			RouteInfo route) {
		Intent intent = new Intent(context, RouteInviteActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("Route", route);
		// SelectFriendActivity receives the same key with the value RouteInvite; here the invite
		// screen gets routePublishAndInvite.
		bundle.putString("ActivityActionType", "routePublishAndInvite");
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * FriendInfo and the info string go in one Bundle under the keys FriendInfo and info.
	 */
	public static void showChatActivity(Context context, FriendInfo friendInfo,
			String info) {
		Intent intent = new Intent(context, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("FriendInfo", friendInfo);
		bundle.putString("info", info);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Starts friend selection for an invite without expecting a result, passing the route under
	 * Route.
	 */
	public static void showSelectFriendActivity(Context context, RouteInfo route) {
		Intent intent = new Intent(context, SelectFriendActivity.class);
		intent.putExtra("ActivityActionType", "RouteInvite");
		intent.putExtra("Route", route);
		context.startActivity(intent);
	}

	/**
	 * The parameter named context must be an Activity because the result comes back to it; the
	 * current friend list is sent under FriendInfoList.
	 */
	public static void showSelectFriendActivityForResult(Activity context,
			int requestCode, ArrayList<FriendInfo> friendInfoList) {
		Intent intent = new Intent(context, SelectFriendActivity.class);
		intent.putExtra("ActivityActionType", "RouteInvite");
		intent.putParcelableArrayListExtra("FriendInfoList", friendInfoList);
		context.startActivityForResult(intent, requestCode);
	}

	public static void showRouteDetail(Activity activity, Context context,
			String lineId, int routeIndex, int requestCode) {
		// The id goes under the lower-case key lineid, unlike the capitalised keys elsewhere, and
		// extra keys are case-sensitive.
		Intent intent = new Intent(context, RouteDetailActivity.class);
		intent.putExtra("lineid", lineId);
		intent.putExtra("RouteIndex", routeIndex);

		activity.startActivityForResult(intent, requestCode);
	}

	public static void showPersonDetailFromRoute(Context context,
			FriendInfo friendIno) {
		Intent intent = new Intent(context, FriendDetailActivity.class);

		intent.putExtra("FriendInfo", friendIno);

		context.startActivity(intent);
	}

	/**
	 * ACTION_CALL places the call directly instead of opening the dialer, which needs the
	 * CALL_PHONE permission; the number is appended to tel: as given.
	 */
	public static void callPhone(Context context, String phoneNum) {
		Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + phoneNum));
		context.startActivity(intent);
	}

	public static void getImgFromAlbum(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * EXTRA_OUTPUT makes the camera write the full-size picture into the given file, so after the
	 * result the caller reads that file rather than a bitmap from the result Intent.
	 */
	public static void photograph(Activity activity, File file, int requestCode) {
		Intent cameraintent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = Uri.fromFile(file);
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(cameraintent, requestCode);
	}

	/**
	 * aspectX and aspectY of 1 keep the selection square, and outputX by outputY sets the pixel
	 * size of the returned image.
	 */
	public static void cropImage(Activity activity, Uri uri, int outputX,
			int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);

		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // no face detection

		intent.putExtra("return-data", true); // 用这种方法得到的是缩略图，图象比较小
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Plain launch with no extras, for screens that need no input.
	 */
	public static void enterActivity(Context context,
			Class<? extends Activity> toActivity) {
		Intent intent = new Intent(context, toActivity);
		context.startActivity(intent);
	}

	/**
	 * The bitmap travels inside the Intent as a Parcelable, so its bytes count against the Binder
	 * transaction size limit; the path overloads send only a file path under BitmapPath instead.
	 */
	public static void enterImageShowActivity(Context context, Bitmap bitmap) {
		Intent intent = new Intent(context, ImageShowerActivity.class);
		intent.putExtra("bitmap", bitmap);
		context.startActivity(intent);
	}

	public static void enterImageShowActivity(Context context, String path) {
		Intent intent = new Intent(context, ImageShowerActivity.class);
		intent.putExtra("BitmapPath", path);
		context.startActivity(intent);
	}

	/**
	 * The result-returning variants add Title and TitleRightBtnText; the last one also sends
	 * AdditionInt as an int extra.
	 */
	public static void enterImageShowActivity(Activity activity,
			Context context, Bitmap bitmap, String title, String titleBtnText,
			int requestCode) {
		Intent intent = new Intent(context, ImageShowerActivity.class);
		intent.putExtra("bitmap", bitmap);
		intent.putExtra("Title", title);
		intent.putExtra("TitleRightBtnText", titleBtnText);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void enterImageShowActivity(Activity activity,
			Context context, String path, String title, String titleBtnText,
			int requestCode) {
		Intent intent = new Intent(context, ImageShowerActivity.class);
		intent.putExtra("BitmapPath", path);
		intent.putExtra("Title", title);
		intent.putExtra("TitleRightBtnText", titleBtnText);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void enterImageShowActivity(Activity activity,
			Context context, String path, String title, String titleBtnText,
			int requestCode, int addition) {
		Intent intent = new Intent(context, ImageShowerActivity.class);
		intent.putExtra("BitmapPath", path);
		intent.putExtra("Title", title);
		intent.putExtra("TitleRightBtnText", titleBtnText);
		intent.putExtra("AdditionInt", addition);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * GONE removes the view from layout, unlike INVISIBLE, which keeps its space; showView
	 * reverses either one.
	 */
	public static void showView(View v) {
		v.setVisibility(View.VISIBLE);
	}

	public static void hideView(View v) {
		v.setVisibility(View.GONE);
	}
}
