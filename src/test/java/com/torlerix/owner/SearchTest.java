/*
 * Drives the search for passengers' requests from the browse title's button. Start and end are
 * chosen through the map picker, and spinners and a date set the filters. search then waits for
 * either outcome: a result screen, or the no-match dialog. The first test follows a match through
 * to the request's detail. The second widens the radius until a request matches, then narrows the
 * price range so none does, and follows the dialog into publishing a route.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.torlerix.owner.ui.PublishRoute_PublishActivityNew;
import com.torlerix.owner.ui.RouteAdDetailActivity;
import com.torlerix.owner.ui.SearchRoute_ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Searching the passengers' requests. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends WithServer {

	/** Logs in, browses and opens the search screen from the browse title's button. */
	private static Activity openSearch() throws Exception {
		Activity browse = Steps.browse(Screens.login("13800138000", "123456"));
		// The search button sits in the title bar of the browse page, not of the main screen.
		browse.findViewById(R.id.routeScan).findViewById(R.id.btn_friend_operation).performClick();
		return Screens.next(browse);
	}

	private static void select(Activity a, int spinnerId, int position) {
		((Spinner) a.findViewById(spinnerId)).setSelection(position);
		Screens.idle();
	}

	/** Searches and waits for the result screen or the no-match dialog. */
	private static void search(Activity search) throws InterruptedException {
		search.findViewById(R.id.btn_searchRouteSearch_search).performClick();
		// Either outcome ends the wait: a started activity, or a showing dialog that has the
		// detail-dialog title.
		Screens.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null || (ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_detail_dialog_title) != null));
	}

	@Test
	public void searchFindsTheMatchingRequest() throws Exception {
		Activity search = openSearch();
		// The start comes from a place search, and the end from a tap on the map at a fixed point.
		Steps.pickOnMap(search, R.id.li_addStart, map -> Steps.searchMap(map, "首都国际机场"));
		Steps.pickOnMap(search, R.id.imgBtn_searchRouteSearch_getEndFromMap, map -> {
			Steps.aMap(map, R.id.fragment_getSinglePointFromMap_map).performMapClick(new LatLng(39.9090, 116.4602));
			Screens.idle();
		});
		// After the swap, the point tapped on the map is the start and the searched airport is the
		// end.
		search.findViewById(R.id.btn_searchRouteSearch_exchange).performClick();
		assertEquals("国贸", ((TextView) search.findViewById(R.id.autotextview_searchRouteSearch_start)).getText().toString());
		assertEquals("首都国际机场", ((TextView) search.findViewById(R.id.autotextview_searchRouteSearch_end)).getText().toString());
		select(search, R.id.spinner_searchRouteSearch_timeQuantumOne, 1);
		select(search, R.id.spinner_searchRouteSearch_timeQuantumTwo, 2);

		search(search);
		Activity result = Screens.next(search);
		assertEquals(SearchRoute_ResultActivity.class, result.getClass());
		ListView list = (ListView) result.findViewById(R.id.lv_searchRouteResult_routeList);
		List<String> rows = Steps.rows(list);
		// Exactly one request matches; the message lists the rows when it fails.
		assertEquals(rows.toString(), 1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("国贸") && rows.get(0).contains("首都国际机场"));

		Steps.tapRow(list, "国贸");
		Activity detail = Screens.next(result);
		assertEquals(RouteAdDetailActivity.class, detail.getClass());
		// The detail loads from the server, so the test waits for the passenger's name to show.
		Screens.waitFor(() -> Screens.texts(detail).contains("张丽"));
	}

	@Test
	public void radiusDateAndPriceFilterAndNoMatchOffersToPublish() throws Exception {
		Activity search = openSearch();
		Steps.pickOnMap(search, R.id.li_addStart, map -> Steps.searchMap(map, "北京西站"));
		Steps.pickOnMap(search, R.id.li_addEnd, map -> Steps.searchMap(map, "北京站"));
		// The detail settings start hidden, and this view unfolds them.
		search.findViewById(R.id.tv_searchRouteSearch_detailSetting).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.ll_searchRouteSearch_detailSetting).getVisibility());
		select(search, R.id.Spinner_searchRouteSearch_priceRegion, 1);
		select(search, R.id.spinner_searchRouteSearch_timeQuantumOne, 5);
		Calendar inTwoDays = Calendar.getInstance();
		inTwoDays.add(Calendar.DAY_OF_MONTH, 2);
		// The date two days ahead comes from Calendar, whose month already counts from 0, as
		// pickDate wants.
		Screens.pickDate(search, R.id.et_searchRouteSearch_date, inTwoDays.get(Calendar.YEAR), inTwoDays.get(Calendar.MONTH),
				inTwoDays.get(Calendar.DAY_OF_MONTH));
		select(search, R.id.spinner_searchRouteSearch_timeQuantumTwo, 3);

		// the request's end (天安门广场) is some 2.5 km from 北京站: beyond 200 m, within 5 km
		search(search);
		Dialog none = ShadowDialog.getLatestDialog();
		assertEquals("暂无线路", ((TextView) none.findViewById(R.id.tv_detail_dialog_title)).getText().toString());
		// btn1 closes the no-match dialog without publishing, so the search can be repeated with a
		// wider radius.
		none.findViewById(R.id.btn1_detail_dialog).performClick();
		select(search, R.id.spinner_searchRouteSearch_nearby, 6);
		search(search);
		Activity result = Screens.next(search);
		List<String> rows = Steps.rows((ListView) result.findViewById(R.id.lv_searchRouteResult_routeList));
		assertEquals(rows.toString(), 1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("北京西站") && rows.get(0).contains("天安门广场"));

		// out of the price range: no match, and the dialog leads to publishing a route with the points
		select(search, R.id.Spinner_searchRouteSearch_priceRegion, 2);
		search(search);
		// This time btn2 takes the dialog's offer to publish a route.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn2_detail_dialog).performClick();
		Activity publish = Screens.next(search);
		assertEquals(PublishRoute_PublishActivityNew.class, publish.getClass());
		String texts = Screens.texts(publish);
		// The start must appear, and appear before the end's own line, so both points were carried
		// into the form in order.
		assertTrue(texts, texts.indexOf("北京西站") >= 0 && texts.indexOf("北京西站") < texts.indexOf("北京站\n"));
	}
}
