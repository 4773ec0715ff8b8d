/*
 * Robolectric tests that fill in the report, add-listing and contact forms and check two things:
 * what the user sees, and the parameters BackendServer recorded. type sets a field, and tap clicks
 * and then idles the main looper so the click's posted work runs. thankYou polls for the success
 * dialog, because sending finishes later, and then confirms it. last takes the newest recorded
 * request as a name-to-value map. The "data" checks look for HTML fragments the app builds,
 * including entity escaping of report text, while listing data carries "&" unescaped.
 */
package directory.jewish.jewishdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backendstub.BackendServer;

import directory.jewish.jewishdirectory.addlisting.AddListingStep2Activity;
import directory.jewish.jewishdirectory.addlisting.AddListingStep3Activity;
import directory.jewish.jewishdirectory.addlisting.AddResidentialFragment;
import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.data.ResidentialData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Reports, add-listing forms and contact us, sent to the backend. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

	@Before
	public void setUp() {
		AppTestSupport.setUpPhone();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling after each click lets toasts, dialogs and visibility changes from the handler
		// settle before the next assertion.
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the thank-you dialog of a sent form and presses its OK. */
	private static void thankYou(String message) {
		AppTestSupport.waitFor("answer", () -> message.equals(AppTestSupport.dialogMessage()));
		// Pressing OK and idling lets the dialog's handler run, which in these tests finishes the
		// form screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static Map<String, String> last(java.util.List<Map<String, String>> received) {
		// The list must not be empty. With no recorded request, get(-1) throws
		// IndexOutOfBoundsException.
		return received.get(received.size() - 1);
	}

	@Test
	public void businessReportSendsTheTickedFieldsAndEncodedCorrections() {
		BusinessData business = new BusinessData();
		business.id = 101;
		business.name = "Mama Rosa's Kosher Pizza";
		business.address = "12 Hudson St";
		business.phone = "(212) 555-0101";
		business.fax = "";
		business.email = "";
		business.website = "";
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra("data", business)).setup().get();
		// An empty fax hides the fax row.
		assertEquals(View.GONE, report.findViewById(R.id.llFaxContainer).getVisibility());

		tap(report, R.id.btnSend);
		// Sending with nothing ticked only shows this toast. No report reaches the backend.
		assertEquals("Please select atleast one wrong info", ShadowToast.getTextOfLatestToast());

		tap(report, R.id.cbPhone);
		// Ticking a field reveals the field where the correction is typed.
		assertEquals(View.VISIBLE, report.findViewById(R.id.llCorrectPhoneContainer).getVisibility());
		type(report, R.id.etPhone, "(212) 555-0199");
		tap(report, R.id.cbOther);
		type(report, R.id.etOther, "Owner is A&B <Ltd>");
		tap(report, R.id.cbClosed);
		tap(report, R.id.btnSend);
		thankYou("Thank you for your report!");
		assertTrue(report.isFinishing());
		String html = last(BackendServer.reports).get("data");
		// The apostrophe in the stored name arrives as &#39;, so the name is escaped before it
		// goes into the HTML.
		assertTrue(html, html.contains("Business id  : 101<br/>Business Name : Mama Rosa&#39;s Kosher Pizza"));
		assertTrue(html, html.contains("<br/>Incorrect Phone (212) 555-0101<br/>Correct Phone (212) 555-0199<br/>"));
		// Typed text is escaped too: "A&B <Ltd>" becomes "A&amp;B &lt;Ltd&gt;", so it cannot break
		// the report's markup.
		assertTrue(html, html.contains("Owner is A&amp;B &lt;Ltd&gt;"));
		assertTrue(html, html.contains("Business Not Available / Closed"));
		// Unticked fields leave no row behind.
		assertFalse(html, html.contains("Incorrect Name"));
	}

	@Test
	public void personReportHasNoClosedRowAndNamesThePerson() {
		ResidentialData person = new ResidentialData();
		person.id = 201;
		person.name = "David Cohen";
		person.phone = "(212) 555-0142";
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra("data", person)).setup().get();
		// A person has no "closed" row, because that row is hidden for residential data.
		assertEquals(View.GONE, report.findViewById(R.id.llBusinessClosed).getVisibility());
		tap(report, R.id.cbName);
		type(report, R.id.etName, "David M. Cohen דוד");
		tap(report, R.id.btnSend);
		thankYou("Thank you for your report!");
		String html = last(BackendServer.reports).get("data");
		assertTrue(html, html.contains("Residential id  : 201<br/>Residential Name : David Cohen"));
		// Hebrew letters pass through unchanged. Only HTML-special characters are escaped.
		assertTrue(html, html.contains("<br/>Incorrect Name : David Cohen<br/>Correct Name : David M. Cohen דוד<br/>"));
	}

	@Test
	public void businessListingGoesThroughThreeStepsAndTheThankYouClosesTheFlow() {
		AppTestSupport.startMain();
		AddListingActivity add = Robolectric.buildActivity(AddListingActivity.class).setup().get();
		type(add, R.id.etAdTitle, "Fresh bagels");
		type(add, R.id.etDetails, "Baked daily");
		tap(add, R.id.btnNext);
		ShadowActivity.IntentForResult toStep2 = shadowOf(add).getNextStartedActivityForResult();
		// Robolectric records started activities without launching them, so each step is built
		// from the intent the previous step sent.
		AddListingStep2Activity step2 = Robolectric.buildActivity(AddListingStep2Activity.class, toStep2.intent).setup().get();
		type(step2, R.id.etName, "Bagel Barn");
		type(step2, R.id.etPhoneNumber, "(718) 555-0100");
		tap(step2, R.id.btnNext);
		ShadowActivity.IntentForResult toStep3 = shadowOf(step2).getNextStartedActivityForResult();
		AddListingStep3Activity step3 = Robolectric.buildActivity(AddListingStep3Activity.class, toStep3.intent).setup().get();
		tap(step3, R.id.btnCategory);
		// The first item of the category dialog is picked. The sub-category pick below works the
		// same way and yields "Restaurants".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Food & Dining", ((TextView) step3.findViewById(R.id.btnCategory)).getText().toString());
		tap(step3, R.id.btnSubCategory);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		type(step3, R.id.etTags, "bagels, bakery");
		tap(step3, R.id.btnComplete);
		thankYou("Thank you for your new listing!");

		Map<String, String> sent = last(BackendServer.listings);
		assertEquals("Bagel Barn", sent.get("name"));
		assertTrue(sent.get("data"), sent.get("data").contains("<b>Ad Title</b> : Fresh bagels<br/><b>Details</b> : Baked daily"));
		assertTrue(sent.get("data"), sent.get("data").contains("<b>Phone</b> : (718) 555-0100"));
		// Listing data keeps "&" as is, unlike the report text above.
		assertTrue(sent.get("data"), sent.get("data").contains("<b>Category</b> : Food & Dining<br/><b>Sub Category</b> : Restaurants"));
		assertTrue(sent.get("data"), sent.get("data").contains("<b>Tags</b> : bagels, bakery"));

		assertTrue(step3.isFinishing());
		// The test hands RESULT_OK down the chain by hand. Each step that gets it finishes, so the
		// thank-you closes all three screens.
		shadowOf(step2).receiveResult(toStep3.intent, Activity.RESULT_OK, null);
		assertTrue(step2.isFinishing());
		shadowOf(add).receiveResult(toStep2.intent, Activity.RESULT_OK, null);
		assertTrue(add.isFinishing());
	}

	@Test
	public void residentialListingIsSentFromBothListingScreens() {
		AddResidentialActivity other = Robolectric.buildActivity(AddResidentialActivity.class).setup().get();
		tap(other, R.id.btnResidential);
		// On the other listing screen, the residential button swaps AddResidentialFragment into
		// the container.
		assertTrue(other.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof AddResidentialFragment);

		AddListingActivity add = Robolectric.buildActivity(AddListingActivity.class).setup().get();
		tap(add, R.id.btnResidential);
		type(add, R.id.etName, "Noa Shapiro");
		type(add, R.id.etCity, "Brooklyn");
		tap(add, R.id.btnSubmit);
		thankYou("Thank you for your new listing!");
		assertTrue(add.isFinishing());
		Map<String, String> sent = last(BackendServer.listings);
		assertEquals("Noa Shapiro", sent.get("name"));
		// An empty address is still sent, as a labelled row with no value.
		assertTrue(sent.get("data"), sent.get("data").contains("<b>Name</b> : Noa Shapiro<br/><b>Address</b> : <br/>"));
		assertTrue(sent.get("data"), sent.get("data").contains("<b>City</b> : Brooklyn"));
	}

	@Test
	public void closingTheListingScreenWhileItSendsCrashesNothing() {
		ActivityController<AddListingActivity> controller = Robolectric.buildActivity(AddListingActivity.class).setup();
		AddListingActivity add = controller.get();
		tap(add, R.id.btnResidential);
		type(add, R.id.etName, "Noa Shapiro");
		tap(add, R.id.btnSubmit);
		// The screen is destroyed while the listing is still being sent. Waiting for app threads
		// and idling then lets the late answer arrive.
		controller.pause().stop().destroy();
		AppTestSupport.waitForAppThreads();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(), AppTestSupport.CRASHES);
	}

	@Test
	public void contactUsNeedsAnEmailOrPhoneThenSends() {
		ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		type(contact, R.id.etName, "Dina");
		tap(contact, R.id.btnSubmit);
		// A name alone is refused until an email or a phone number is given.
		assertEquals("Please enter your mail address or phone number", ShadowToast.getTextOfLatestToast());
		type(contact, R.id.etPhone, "(718) 555-0111");
		type(contact, R.id.etMessage, "Please add my shop");
		tap(contact, R.id.btnSubmit);
		thankYou("Thank you for contacting us.");
		assertTrue(contact.isFinishing());
		Map<String, String> sent = last(BackendServer.contacts);
		assertEquals("(718) 555-0111", sent.get("phone"));
		assertEquals("Please add my shop", sent.get("message"));
	}
}
