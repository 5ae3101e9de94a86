/*
 * Shows a paged list of gifts loaded from the /gift/list API in an XListView, with
 * pull-to-refresh, load-more and a retry view. initView builds the adapter over the shared
 * mGiftInfos list, sets page 1 and sends the first request. The refresh, load-more and retry
 * listeners set mPageNumber and call getGiftListHttpRequest. Responses come back through
 * mHttpRequestListeners to jsonParseGetGiftList or to the error path. Page 1 replaces the list and
 * drives the wait/prompt view, while later pages append and step mPageNumber back by one when they
 * fail.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.GiftListAdapter;
import com.torlerix.owner.entity.GiftInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.DateUtils;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.TitleBar;
import com.torlerix.owner.widget.ViewWait;
import com.torlerix.owner.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftExchange extends BaseActivity {

	/**
	 * Tag set on every list request and matched in the HttpRequest callbacks to route the response
	 * to the list parser.
	 */
	private static final String HTTP_REQUEST_TAG_GET_GIFT_LIST = "getGiftList";

	/**
	 * Values compared with the CarChangeType extra that the gift detail screen returns.
	 */
	public static final String EDIT_GIFT = "editGif";
	public static final String DELETE_GIFT = "deleteGif";

	/**
	 * Request code for the detail screen, matched in onActivityResult.
	 */
	private static final int REQUESTCODE_GIFT_DETAIL = 1;

	private XListView mGiftListLv;
	/**
	 * The adapter is given this same list instance and it is filled in place, so
	 * notifyDataSetChanged must follow each change.
	 */
	private List<GiftInfo> mGiftInfos;
	private GiftListAdapter mGiftListAdapter;
	private ViewWait mViewWait;

	// HttpRequest
	private HttpRequest mGetGiftListHttpRequest;

	/**
	 * Page being requested, starting at 1. onLoadMore raises it before sending, and the failure
	 * paths lower it again so it names the last page that loaded.
	 */
	private int mPageNumber;
	/**
	 * Page size sent as the c parameter. A page shorter than this means no more pages exist, so
	 * load-more is turned off.
	 */
	private int mPageItems = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.gift_exchange);

		// initData always returns true here, so initView always runs.
		if (!initData()) {
			finish();
		} else {
			initView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops and drops any list request still pending when the activity is destroyed.
		if (mGetGiftListHttpRequest != null) {
			mGetGiftListHttpRequest.stopRequest();
			mGetGiftListHttpRequest = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult : requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUESTCODE_GIFT_DETAIL:
			// -1 is Activity.RESULT_OK.
			if (-1 == resultCode) {
				Bundle bundle = null;
				if (data != null) {
					bundle = data.getExtras();
				}

				if (bundle != null) {
					String carChangeType = bundle.getString("CarChangeType");

					if (carChangeType.equals(DELETE_GIFT)) {

					} else if (carChangeType.equals(EDIT_GIFT)) {

					}
				}
			}

			break;
		default:
			break;
		}
	}

	private boolean initData() {
		return true;
	}

	private void initView() {
		// The list must exist before the adapter is built, since the adapter holds this same
		// instance.
		mGiftInfos = new ArrayList<GiftInfo>();

		mGiftListLv = (XListView) findViewById(R.id.lv_giftExchange_giftlist);
		mGiftListLv.setXListViewListener(mGiftListIXListViewListener);
		mGiftListLv.setOnItemClickListener(mGiftListOnItemClickListener);
		mGiftListAdapter = new GiftListAdapter(mContext, mGiftInfos);
		mGiftListLv.setAdapter(mGiftListAdapter);

		mViewWait = (ViewWait) findViewById(R.id.viewWait);
		mViewWait.setNetDataLoadListener(mDataAgainLoadListener);

		setTitleBar(getString(R.string.creditsExchange), mOperationListener);

		// Starts from the first page and shows the progress view until the first response arrives.
		mPageNumber = 1;

		dispWaitProgressBar();
		getGiftListHttpRequest(mPageNumber);
	}

	private void onGiftListLoad() {
		// Ends both the header refresh and the footer load-more indicator, whichever one started
		// the request.
		mGiftListLv.stopRefresh();
		mGiftListLv.stopLoadMore();
	}

	// getGiftList
	private void getGiftListHttpRequest(int pageNumber) {
		String api = "/gift/list";
		log("getGiftListHttpRequest : api = " + api);

		// Only one list request is kept. A pending one is stopped before the new one replaces it,
		// so quick repeated refresh or load-more leaves only the latest request live.
		if (mGetGiftListHttpRequest != null) {
			mGetGiftListHttpRequest.stopRequest();
			mGetGiftListHttpRequest = null;
		}

		// Sends p as the page number and c as the page size, for example p=2 and c=20 for the
		// second page.
		mGetGiftListHttpRequest = new HttpRequest(mContext, api, new BasicNameValuePair("p", "" + pageNumber),
				new BasicNameValuePair("c", "" + mPageItems));
		mGetGiftListHttpRequest.setRequestTag(HTTP_REQUEST_TAG_GET_GIFT_LIST);
		mGetGiftListHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
		mGetGiftListHttpRequest.sendRequest();
	}

	private void jsonParseGetGiftList(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);

			// If the server check fails, page 1 shows the prompt view in place of the list. A
			// later page undoes the onLoadMore increment and only shows a toast, so the next
			// load-more retries the same page.
			if (!checkServerResponse(resultResponseJSONObject, getString(R.string.getDataFail), true)) {
				if (mPageNumber == 1) {
					dispPromptText(getString(R.string.getDataFail));
				} else {
					mPageNumber--;
					showToast(mContext.getString(R.string.getDataFail));
				}

				onGiftListLoad();
				return;
			}

			String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
			JSONObject dataJSONObject = new JSONObject(data);
			String result = Util.getStringFromJSONObject(dataJSONObject, "result");

			// Only result 101 counts as data. Any other code is treated as no data on page 1, or
			// as no more pages.
			if (result.equals("101")) {

				// The first page clears and refills the whole list.
				if (mPageNumber == 1) {
					mGiftInfos.clear();

					if (!dataJSONObject.isNull("list")) {
						JSONArray arrayObj = dataJSONObject.getJSONArray("list");

						GiftInfo.jsonGiftInfoList(arrayObj, mGiftInfos);
					}

					if (mGiftInfos.size() != 0) {
						mGiftListAdapter.notifyDataSetChanged();

						// Example: with mPageItems 20, a first page of 12 gifts turns load-more
						// off, while 20 gifts leave it on.
						if (mPageItems > mGiftInfos.size()) {
							mGiftListLv.setPullLoadEnable(false);
						} else {
							mGiftListLv.setPullLoadEnable(true);
						}

						mGiftListLv.setRefreshTime(DateUtils.formateMillisecond(System.currentTimeMillis()));

						dispGiftListView();
					} else {
						showToast(getString(R.string.noData));
						dispPromptText(getString(R.string.noData));
					}
				} else {
					// Later pages append, and the return value of jsonGiftInfoList is used as the
					// number of gifts added.
					int addItemNumber = 0;
					if (!dataJSONObject.isNull("list")) {
						JSONArray arrayObj = dataJSONObject.getJSONArray("list");

						addItemNumber = GiftInfo.jsonGiftInfoList(arrayObj, mGiftInfos);
					}

					// An empty page ends paging but keeps mPageNumber as it is.
					if (addItemNumber == 0) {
						mGiftListLv.setPullLoadEnable(false);
						showToast(mContext.getString(R.string.noMoreData));
					} else {
						if (mPageItems > addItemNumber) {
							mGiftListLv.setPullLoadEnable(false);
						} else {
							mGiftListLv.setPullLoadEnable(true);
						}

						mGiftListAdapter.notifyDataSetChanged();
					}
				}
			} else {
				if (mPageNumber == 1) {
					showToast(getString(R.string.noData));
					dispPromptText(getString(R.string.getDataFail));
				} else {
					mGiftListLv.setPullLoadEnable(false);
					showToast(mContext.getString(R.string.noMoreData));
				}
			}

		} catch (JSONException e) {
			// Bad JSON at any level is handled like a failed server check: the prompt view on page
			// 1, and a page rollback on later pages.
			e.printStackTrace();

			log(getString(R.string.serverResponseResult));

			if (mPageNumber == 1) {
				showToast(getString(R.string.noData));
				dispPromptText(getString(R.string.getDataFail));
			} else {
				mPageNumber--;
				showToast(mContext.getString(R.string.getDataFail));
			}
		}

		// Reached after the success, no-data and JSON-error paths. The failed-check path returns
		// early after making its own call.
		onGiftListLoad();
	}

	private void dispGiftListView() {
		showViewWaitBrother(mGiftListLv, mViewWait);
	}

	private void dispPromptText(String promptMsg) {
		showViewWait(mGiftListLv, mViewWait, true);
	}

	private void dispWaitProgressBar() {
		showViewWait(mGiftListLv, mViewWait, false);
	}

	private void transferToGifDetailActivity(GiftInfo giftInfo, final int index) {
	}

	//  页面出现数据加载失败时,重新加载监听事件
	ViewWait.DataAgainLoadListener mDataAgainLoadListener = new ViewWait.DataAgainLoadListener() {

		@Override
		public void onLoadRefresh() {
			// Retry from the prompt view restarts at page 1 with the progress view shown.
			dispWaitProgressBar();
			mPageNumber = 1;
			getGiftListHttpRequest(mPageNumber);
		}

	};

	private TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener() {

		@Override
		public void operationEvent(View v) {
		}

		@Override
		public void backEvent() {
			finish();
		}

	};

	private AdapterView.OnItemClickListener mGiftListOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			log("onItemClick() position = " + position + ",mGiftInfos.size() = " + mGiftInfos.size());
			// The data index is taken as one less than the row position, as if a header row comes
			// first. The range check ignores clicks outside the data, such as position 0.
			int postion = position - 1;

			if (postion >= 0 && postion < mGiftInfos.size()) {
				GiftInfo giftInfo = mGiftInfos.get(postion);

				log("onClick: giftInfo Id = " + giftInfo.getGiftId());

				transferToGifDetailActivity(giftInfo, postion);
			}
		}

	};

	private XListView.IXListViewListener mGiftListIXListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Pull-to-refresh reloads from page 1, which clears and refills the list.
			mPageNumber = 1;
			getGiftListHttpRequest(mPageNumber);
		}

		@Override
		public void onLoadMore() {
			// The page is advanced before the request is sent, and the failure paths decrement it
			// to undo this.
			mPageNumber++;
			getGiftListHttpRequest(mPageNumber);
		}

	};

	// HttpRequest 回调接口 
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");

			if (requestTag.equals(HTTP_REQUEST_TAG_GET_GIFT_LIST)) {
				// post 请求前的工作
			}
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse) {
			log("receiveResponse() ...");

			if (requestTag.equals(HTTP_REQUEST_TAG_GET_GIFT_LIST)) {
				// post获取的 字符串    resultResponse 的处理
				jsonParseGetGiftList(resultResponse);
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");
			// A connection error follows the same rule as a failed parse (prompt on page 1,
			// rollback otherwise), after a connection-error toast.
			if (requestTag.equals(HTTP_REQUEST_TAG_GET_GIFT_LIST)) {
				showToast(getString(R.string.serverConnectError));
				// 这里是加载更多调用，错误，页码应该和之前保持一致。
				if (mPageNumber == 1) {
					dispPromptText(getString(R.string.getDataFail));
				} else {
					mPageNumber--;
					showToast(mContext.getString(R.string.getDataFail));
				}
				onGiftListLoad();
			}
		}

	};
}
