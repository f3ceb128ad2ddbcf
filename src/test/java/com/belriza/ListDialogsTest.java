/*
 * Checks the order list's customer filter, SLA filter, search dialog and row icon popups against
 * stub SOAP servers that serve a copy of the stub data file. Every test starts from open(), which
 * moves the order dates relative to now, starts the servers on that copy, logs in and waits until
 * all three orders are listed; stop() then stops the servers and deletes the copy. The dialog
 * helpers click a button, idle the main looper so the fragment is added, and look it up by tag.
 * save and search act on the dialog's view and idle again, so the list is updated before shown()
 * reads the adapter.
 */
package com.belriza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Locale;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.SoapServers;

/** J5-J8 on the order list: customer and SLA filters, search, row icons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to lay out all three rows
public class ListDialogsTest {
	private SoapServers servers;
	private ActivityController<ShowListActivity> controller;
	private ShowListActivity a;
	/**
	 * Temporary copy of data.txt with the shifted dates; stop() deletes it.
	 */
	private Path file;

	@Before
	public void open() throws Exception {
		// data.txt with dates set back from now: 100001 (SLA 24) 24.5 h, 100002 (72) 46.5 h, 100003 (48) 49.5 h
		String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.txt")), StandardCharsets.UTF_8)
				.replace("2013-06-10T09:30:00+03:00", ago(24.5)).replace("2013-06-11T14:00:00+03:00", ago(46.5))
				.replace("2013-06-12T08:15:00+03:00", ago(49.5));
		// Writing the edited data to a temporary file leaves the stub data file unchanged and
		// gives each test dates that are fresh relative to now.
		file = Files.createTempFile("data", ".txt");
		Files.write(file, data.getBytes(StandardCharsets.UTF_8));
		servers = SoapServers.start(file);
		TestSupport.loggedIn(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(ShowListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowListActivity.class).putExtra("FromLoginActivity", "true"))
				.setup();
		a = controller.get();
		// Blocks until the server's list has reached the adapter; the trailing space is there
		// because shown() puts a space after every number.
		TestSupport.await(() -> shown().equals("100001 100002 100003 "));
	}

	@After
	public void stop() throws Exception {
		servers.stop();
		Files.delete(file);
	}

	/**
	 * Truncates hours to whole seconds and formats the result as a UTC instant ending in Z; for
	 * example, 24.5 gives now minus 88200 seconds.
	 */
	private static String ago(double hours) {
		return Instant.now().minusSeconds((long) (hours * 3600)).toString();
	}

	/**
	 * Lists order numbers in adapter order, each followed by a space, so an empty list gives ""
	 * and the full list gives "100001 100002 100003 ".
	 */
	private String shown() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.list.getAdapter().getCount(); i++)
			s.append(((IsEmri) a.list.getAdapter().getItem(i)).getIs_emri_no()).append(' ');
		return s.toString();
	}

	/**
	 * The tags are "1" for the customer filter, "2" for the SLA filter and "searchMaker" for
	 * search.
	 */
	private View dialog(int button, String tag) {
		a.findViewById(button).performClick();
		// Without this idle the fragment transaction has not run, and findFragmentByTag would
		// return null.
		shadowOf(Looper.getMainLooper()).idle();
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	/** Ticks the dialog's rows with these labels (and the "other" box with hours), then Save. */
	private void save(View d, String hours, String... labels) {
		// Only rows that are laid out are child views, which is why the tall screen qualifier is
		// needed to reach all of them.
		ListView rows = (ListView) d.findViewById(android.R.id.list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			CheckBox box = (CheckBox) rows.getChildAt(i).findViewById(R.id.checkBoxFilter);
			// Labels must match the checkbox text exactly; a row whose label is not given is left
			// as it is.
			if (Arrays.asList(labels).contains(box.getText().toString()))
				box.performClick();
		}
		// A null hours value leaves the other box alone, while an empty string still ticks it with
		// no text.
		if (hours != null) {
			d.findViewById(R.id.checkBoxOther).performClick();
			((TextView) d.findViewById(R.id.editTextOther)).setText(hours);
		}
		d.findViewById(R.id.buttonSave).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void customerFilterKeepsTickedCustomers() {
		// Ticking one customer keeps only that customer's orders, and Save removes the dialog
		// fragment.
		save(dialog(R.id.buttonFilter, "1"), null, "TURKCELL");
		assertEquals("100002 ", shown());
		assertNull(a.getSupportFragmentManager().findFragmentByTag("1"));
		save(dialog(R.id.buttonFilter, "1"), null, "AKBANK");
		assertEquals("100001 100003 ", shown());
		// Saving with nothing ticked matches no order, so the list is empty.
		save(dialog(R.id.buttonFilter, "1"), null);
		assertEquals("", shown());
	}

	@Test
	public void selectAllThenUntickKeepsTheRest() {
		View d = dialog(R.id.buttonFilter, "1");
		// Select all ticks every row, so the click in save unticks the named customer and the
		// remaining customer is kept.
		d.findViewById(R.id.checkBoxSelectAll).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		save(d, null, "AKBANK");
		assertEquals("100002 ", shown());
		// The reopened dialog still lists both customers, so filtering narrows the orders but not
		// the dialog's choices.
		assertEquals(2, ((ListView) dialog(R.id.buttonFilter, "1").findViewById(android.R.id.list)).getChildCount());
	}

	@Test
	public void slaFilterKeepsOrdersOfEachRule() {
		save(dialog(R.id.imageButtonSlaFilter, "2"), null, "SLA Kritik");
		assertEquals("100001 ", shown()); // 24 h of 24: still critical; 46 h of 72 is under 65 %
		save(dialog(R.id.imageButtonSlaFilter, "2"), null, "SLA Aşmış");
		assertEquals("100003 ", shown()); // 49 h of 48
		// With only the other box and an hour limit, orders are kept by the hours left on their
		// SLA.
		save(dialog(R.id.imageButtonSlaFilter, "2"), "25");
		assertEquals("100001 100003 ", shown()); // 0 and -1 hours left; 100002 has 26
		// The other box ticked with empty text matches no order.
		save(dialog(R.id.imageButtonSlaFilter, "2"), "");
		assertEquals("", shown());
	}

	@Test
	public void slaChoicesTogetherListEachOrderOnce() {
		// Two rules plus a zero limit still list each matching order once, in list order.
		save(dialog(R.id.imageButtonSlaFilter, "2"), "0", "SLA Kritik", "SLA Aşmış");
		assertEquals("100001 100003 ", shown());
	}

	private void search(String number, String name) {
		search(dialog(R.id.buttonSearch, "searchMaker"), number, name);
	}

	/**
	 * A non-null name switches to the workplace-name radio button and fills that field; otherwise
	 * only the order number field is filled.
	 */
	private void search(View d, String number, String name) {
		if (name != null) {
			d.findViewById(R.id.radioButtonIsYeriSearch).performClick();
			((TextView) d.findViewById(R.id.editTextIsYeriSearch)).setText(name);
		} else
			((TextView) d.findViewById(R.id.editTextIsEmriSearch)).setText(number);
		d.findViewById(R.id.imageButtonSearch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchByNumberOrPlainTypedName() {
		search("100002", null);
		assertEquals("100002 ", shown());
		assertNull(a.getSupportFragmentManager().findFragmentByTag("searchMaker"));
		// A lowercase, unaccented name still finds its order.
		search(null, "gunes");
		assertEquals("100002 ", shown());
		// The technicians' phones speak Turkish: there "i" capitalises to "İ".
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			search(null, "cicekci");
		} finally {
			// Restoring the default locale in finally keeps the Turkish locale from leaking into
			// later tests.
			Locale.setDefault(Locale.US);
		}
		assertEquals("100001 ", shown());
	}

	@Test
	public void searchDialogShownWhileTheScreenIsRecreatedStillSearches() {
		dialog(R.id.buttonSearch, "searchMaker");
		int toasts = ShadowToast.shownToastCount();
		// Recreating destroys the activity; the new instance fetches the list again, and the rise
		// in toast count shows that fetch has finished.
		a = controller.recreate().get();
		TestSupport.await(() -> ShadowToast.shownToastCount() > toasts); // the list fetched again
		// The dialog fragment is looked up again in the new activity's manager, because the old
		// view belongs to the destroyed instance.
		search(((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("searchMaker")).getView(), "100002", null);
		assertEquals("100002 ", shown());
	}

	@Test
	public void shortOrUnmatchedSearchKeepsDialog() {
		// Each case gives the input, the toast it should raise and the expectation that the dialog
		// stays open; dismissing it must leave the full list.
		String[][] cases = {{null, "gu", "Arama kelimeniz yeterli uzunlukta değil."},
				{null, "bakkal", "Bu aramayla eşleşen iş emri bulunamadı."},
				{"100009", null, "Bu aramayla eşleşen iş emri bulunamadı."}};
		for (String[] c : cases) {
			search(c[0], c[1]);
			assertEquals(c[2], TestSupport.lastToast());
			DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("searchMaker");
			assertTrue(d.getDialog().isShowing());
			d.dismiss();
			assertEquals("100001 100002 100003 ", shown());
		}
	}

	/**
	 * Searches only the laid-out rows and throws an AssertionError naming the number when that
	 * order's row is absent.
	 */
	private View row(String no) {
		for (int i = 0; i < a.list.getChildCount(); i++) {
			View r = a.list.getChildAt(i);
			if (((TextView) r.findViewById(R.id.textViewIsEmriNo)).getText().toString().equals(no))
				return r;
		}
		throw new AssertionError(no);
	}

	/**
	 * Clicks the icon in that order's row and returns the content of the newest popup, which must
	 * be showing.
	 */
	private View tap(String no, int icon) {
		row(no).findViewById(icon).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	@Test
	public void rowIconsShowTooltipAndPhoneDials() {
		assertEquals("İş önemi: Acil", ((TextView) tap("100003", R.id.imageView1).findViewById(R.id.title)).getText());
		View tip = tap("100002", R.id.imageView4);
		assertEquals("(5321234567) Arama için tıklayınız.", ((TextView) tip.findViewById(R.id.title)).getText());
		((ViewGroup) tip.findViewById(R.id.tracks)).getChildAt(0).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:05321234567", call.getDataString());
	}
}
