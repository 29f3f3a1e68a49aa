/*
 * Drives the client screens end to end under Robolectric against the server object from
 * AppTestBase, checking both what each screen shows and what the server returns afterwards through
 * soap calls. Most tests first put data on the server with helpers such as register, fileComplaint
 * and saveHistory, store a session with loggedInAs, then build an activity with the intent extras
 * it reads and poll with waitFor until its loads finish. Started activities are read with
 * getNextStartedActivity, which consumes each intent, so the order of those reads matters. Toasts
 * are reset before an action whose reply is awaited, so the wait cannot match an older toast.
 */
package com.zenreno.bmssupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zenreno.bmssupport.beans.ClientComplaintBean;
import com.zenreno.bmssupport.database.MyPreference;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The client's jobs: J3 register, J5 log out, J6 dashboard, J7 suggestion, J8-J11 complaints. */
@RunWith(RobolectricTestRunner.class)
public class ClientJobsTest extends AppTestBase {
    /**
     * The one client identity used by client() and by the register form, so screens that echo the
     * logged-in user can be compared with these values.
     */
    private static final String MOBILE = "9876543210", NAME = "Asha Client";

    // ---- J3 Register ----------------------------------------------------------------------------

    @Test
    public void registersAClientWithOtpAndProductsWhoCanThenLogIn() throws Exception {
        Register a = openRegister();
        // Once openRegister has waited for the masters, the product dropdown holds four entries.
        assertEquals(4, ((AutoCompleteTextView) a.findViewById(R.id.etProduct)).getAdapter().getCount());
        chooseType(a, "Client");
        addProduct(a, "BMS Payroll");
        // Adding the same name twice must only toast, so the list below ends with three rows, not
        // four.
        addProduct(a, "BMS Payroll");
        assertEquals("Product already added", ShadowToast.getTextOfLatestToast());
        addProduct(a, "BMS Inventory");
        addProduct(a, "BMS Accounting");
        RecyclerView rv = a.findViewById(R.id.rlProduct);
        assertEquals(3, count(rv));
        // Row 1 is the second product added; confirming the dialog removes it, and the third
        // product shifts up to index 1.
        row(rv, 1).findViewById(R.id.btnDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal reaches the list through the main looper, so the looper is idled before the
        // rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count(rv));
        assertEquals("BMS Accounting", text(row(rv, 1), R.id.tvItemName));

        String otp = fillAndRequestOtp(a, MOBILE);
        // The OTP read back from the server is four characters long.
        assertEquals(4, otp.length());
        type(a, R.id.etOTP, otp);
        click(a, R.id.btnReg);
        // The expected text starts with a space, as the dialog shows it; message() returns an
        // empty string while no dialog is showing, so the check cannot throw.
        waitFor("the thank-you dialog", () -> message(ShadowDialog.getLatestDialog()).startsWith(" For Registering"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the thank-you dialog closes the form.
        assertTrue(a.isFinishing());

        // Logging in with the mobile as user id and the form's password proves the account exists,
        // and a client lands on ClientDashBoard.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.et_user_id, MOBILE);
        type(login, R.id.et_password, "pw1234");
        click(login, R.id.btn_login);
        waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ClientDashBoard.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        MyPreference pref = new MyPreference(RuntimeEnvironment.getApplication());
        // "3" is the type id these tests give clients; "2" is the one they give support staff.
        assertEquals("3", pref.getTypeId());
        // Only the two products left after the deletion are stored, in the order they were added.
        JSONArray held = new JSONObject(soap("GetProductListAgainstUId", "UId", pref.getUId())).getJSONArray("ResultArray");
        assertEquals(2, held.length());
        assertEquals("BMS Payroll", held.getJSONObject(0).getString("ProductName"));
        assertEquals("BMS Accounting", held.getJSONObject(1).getString("ProductName"));
        assertEquals("asha@example.com", new JSONObject(soap("GetLoginDetails", "UserId", MOBILE, "Password", "pw1234"))
                .getJSONArray("ResultArray").getJSONObject(0).getString("EmailId"));
    }

    @Test
    public void registerRefusesMissingFieldsAWrongOtpAndATakenUserId() throws Exception {
        // A user with the same mobile is registered first, so the last valid attempt below ends in
        // the user-id refusal.
        register("Old Client", MOBILE, "old@example.com", "3", "old");
        Register a = openRegister();
        // With an empty form the type field is the first one flagged.
        click(a, R.id.btnReg);
        assertEquals("Error", error(a, R.id.etType));
        chooseType(a, "Client");
        click(a, R.id.btnReg);
        assertEquals("Please add at least one products", ShadowToast.getTextOfLatestToast());
        // A name that is not among the product masters gets an error on the field and is not
        // added.
        addProduct(a, "BMS Nothing");
        assertEquals("error", error(a, R.id.etProduct));
        addProduct(a, "BMS Payroll");
        String otp = fillAndRequestOtp(a, MOBILE);
        // A five-digit mobile is refused even after an OTP was sent.
        type(a, R.id.etMobile, "98765");
        click(a, R.id.btnReg);
        assertEquals("Error", error(a, R.id.etMobile));
        type(a, R.id.etMobile, MOBILE);
        // Picks a code that surely differs from the real one: if the OTP is 1234 the test types
        // 4321, otherwise 1234.
        type(a, R.id.etOTP, otp.equals("1234") ? "4321" : "1234");
        click(a, R.id.btnReg);
        assertEquals("Error", error(a, R.id.etOTP));
        type(a, R.id.etOTP, otp);
        // Cleared so the wait below can only match the toast this click causes.
        ShadowToast.reset();
        click(a, R.id.btnReg);
        waitFor("the refusal", () -> "UserId already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        // A failed call closes the wait dialog and says so: the registration, and the masters of a new form.
        server.stop();
        ShadowToast.reset();
        click(a, R.id.btnReg);
        // The wait dialog is captured right after the click, so the check follows that dialog and
        // not a later one.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor("the registration failure", () -> !wait.isShowing() && ShadowToast.getLatestToast() != null);
        ShadowToast.reset();
        // A fresh form loads its masters on setup; with the server stopped that load must also end
        // with its dialog hidden and a toast.
        Robolectric.buildActivity(Register.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the masters' failure", () -> !loading.isShowing() && ShadowToast.getLatestToast() != null);
    }

    // ---- J6 dashboard, J7 suggestion, J5 log out ------------------------------------------------

    @Test
    public void dashboardListsOwnProductsSearchesAndOpensAProductsComplaints() throws Exception {
        // This client holds products 1 and 3, and its session is stored.
        String uid = client("1", "3");
        // A second client with another mobile holds product 2, which must not appear on this
        // dashboard, so two rows are expected.
        register("Other Client", "9876500000", "o@example.com", "3", "pw", "2");
        ClientDashBoard a = Robolectric.buildActivity(ClientDashBoard.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor("the products", () -> count(rv) == 2);
        assertEquals("BMS Accounting", text(row(rv, 0), R.id.tvItemName));
        // Lower-case text matches the mixed-case product name, leaving only product 3.
        type(a, R.id.etSearch, "inventory");
        waitFor("the search", () -> count(rv) == 1);
        row(rv, 0).performClick();
        // The row click passes the user id, the user type and the chosen product's id and name to
        // the complaint list.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ClientComplaintList.class.getName(), i.getComponent().getClassName());
        assertEquals(uid, i.getStringExtra("user_id"));
        assertEquals("3", i.getStringExtra("USER_TYPE"));
        assertEquals("3", i.getStringExtra("PRODUCT_ID"));
        assertEquals("BMS Inventory", i.getStringExtra("PRODUCT_NAME"));
    }

    @Test
    public void aDeactivatedClientIsLoggedOutWhenTheDashboardOpens() throws Exception {
        String uid = client("1");
        // The client is deactivated on the server before the dashboard opens, so the screen logs
        // the user out when it starts.
        soap("UpdateActiveDeactiveFlag", "UId", uid, "TypeId", "3");
        ClientDashBoard a = Robolectric.buildActivity(ClientDashBoard.class).setup().get();
        waitFor("the logout", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertLoggedOut(a, "");
        // Once logged out, the product list never gets an adapter.
        assertNull(((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void sendsASuggestionFromTheDashboard() throws Exception {
        String uid = client("1");
        ClientDashBoard d = Robolectric.buildActivity(ClientDashBoard.class).setup().get();
        // The menu item starts SuggestionActivity; that intent is consumed here, so the next
        // started activity read below comes from the add button.
        shadowOf(d).clickMenuItem(R.id.suggestion);
        assertEquals(SuggestionActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        // client("1") gives one product, hence one row.
        waitFor("the products", () -> count(d.findViewById(R.id.recyclerView)) == 1);
        click(d, R.id.ivAdd);
        SuggestionActivity s = Robolectric.buildActivity(SuggestionActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        // Name and contact are filled in from the stored session.
        assertEquals(NAME, text(s, R.id.etName));
        assertEquals(MOBILE, text(s, R.id.etContact));
        click(s, R.id.btnSubmit);
        // An empty suggestion is refused with a field error.
        assertEquals("Enter Suggestion", error(s, R.id.etSuggestion));
        type(s, R.id.etSuggestion, "Please add a dark theme");
        click(s, R.id.btnSubmit);
        waitFor("the suggestion", s::isFinishing);
        assertEquals("Suggestion Sent Successfully", ShadowToast.getTextOfLatestToast());
        // The first suggestion on the server carries the client id, name, contact and text that
        // were sent.
        JSONObject got = new JSONObject(soap("GetSuggestionDetails")).getJSONArray("ResultArray").getJSONObject(0);
        assertEquals(uid, got.getString("ClientId"));
        assertEquals(NAME, got.getString("Name"));
        assertEquals(MOBILE, got.getString("ContactNo"));
        assertEquals("Please add a dark theme", got.getString("Suggestion"));
    }

    @Test
    public void logsOutFromTheDashboardAndTheComplaintHistory() throws Exception {
        String uid = client("1");
        // A push token is stored before logging out; assertLoggedOut checks it is kept while the
        // user id is cleared.
        new MyPreference(RuntimeEnvironment.getApplication()).setFCM_TOKEN_ID("push-token");
        ClientDashBoard d = Robolectric.buildActivity(ClientDashBoard.class).setup().get();
        shadowOf(d).clickMenuItem(R.id.logout);
        assertLoggedOut(d, "push-token");

        // Logging out cleared the session, so it is stored again before the history screen opens.
        loggedInAs(uid, NAME, "3", MOBILE);
        fileComplaint(uid, "1", "Reports are blank", "Regular", new JSONArray());
        // The bean is the server's first complaint for product 1, as the history screen reads it
        // from the intent.
        ClientComplaintHistory h = Robolectric.buildActivity(ClientComplaintHistory.class, historyIntent(uid, bean(uid, "1"))).setup().get();
        shadowOf(h).clickMenuItem(R.id.logout);
        assertLoggedOut(h, "push-token");
    }

    // ---- J8 complaint list, J9 filing -----------------------------------------------------------

    @Test
    public void complaintListShowsTheProductsComplaintsSearchesOpensOneAndRefreshes() throws Exception {
        // The client holds products 1 and 2; tickets are numbered from 1001 in filing order, so
        // these three get 1001, 1002 and 1003.
        String uid = client("1", "2");
        fileComplaint(uid, "2", "Payslips print blank", "Regular", new JSONArray());
        fileComplaint(uid, "1", "Ledger is slow", "Regular", new JSONArray());
        fileComplaint(uid, "2", "Tax report crashes", "Regular", new JSONArray());
        // A support user of type 2 is registered to take a complaint.
        String sam = register("Sam Support", "9000000002", "sam@example.com", "2", "pw", "2");
        // Assigns ticket 1001 to that support user with status UnSolved, which the list shows
        // further down.
        assertTrue(soap("SaveComplaintAcceptedBySupport", "JsonArray", new JSONArray().put(new JSONObject().put("TicketNo", "1001")
                .put("SupportId", sam).put("TypeId", "2").put("Status", "UnSolved")).toString()).contains("Success"));
        ActivityController<ClientComplaintList> c = Robolectric.buildActivity(ClientComplaintList.class, listIntent(uid)).setup();
        ClientComplaintList a = c.get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Only the product-2 complaints, 1001 and 1003, are listed, newest first, so 1003 is row
        // 0.
        waitFor("the complaints", () -> count(rv) == 2);
        View first = row(rv, 0);
        assertEquals("1003", text(first, R.id.tvTickitNumber));
        assertEquals("Tax report crashes", text(first, R.id.tvComplaint));
        assertEquals(NAME, text(first, R.id.tvClientName));
        assertEquals("BMS Payroll", text(first, R.id.tvItemName));
        assertEquals("Regular", text(first, R.id.tvPriority));

        // "payslips" matches only ticket 1001.
        type(a, R.id.etSearch, "payslips");
        waitFor("the search", () -> count(rv) == 1);
        row(rv, 0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ClientComplaintHistory.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", ((ClientComplaintBean) open.getParcelableExtra("COMPLAINT_BEAN")).getTicketNo());
        assertEquals("3", open.getStringExtra("USER_TYPE"));

        click(a, R.id.btnNewComplaint);
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(ClientSendComplaintJava.class.getName(), send.getComponent().getClassName());
        assertEquals(uid, send.getStringExtra("user_id"));
        assertEquals("2", send.getStringExtra("PRODUCT_ID"));
        // Ticket 1004 is filed outside the screen; pause and resume must reload, and the
        // still-typed search now matches 1001 and 1004, with 1004 first.
        fileComplaint(uid, "2", "Payslips lack overtime", "Regular", new JSONArray());
        c.pause().resume();
        waitFor("the refreshed list", () -> count(rv) == 2 && "1004".equals(text(row(rv, 0), R.id.tvTickitNumber)));

        // a row shown again for an unassigned complaint keeps no support name or status of the row before
        type(a, R.id.etSearch, "print");
        // "print" matches only the assigned 1001, so its row shows the support user's name and the
        // UnSolved status.
        waitFor("the assigned one", () -> count(rv) == 1 && "Sam Support".equals(text(row(rv, 0), R.id.tvSupportName)));
        assertEquals("UnSolved", text(row(rv, 0), R.id.tvStatus));
        type(a, R.id.etSearch, "overtime");
        waitFor("the unassigned one", () -> "1004".equals(text(row(rv, 0), R.id.tvTickitNumber)));
        assertEquals("", text(row(rv, 0), R.id.tvSupportName));
        assertEquals("", text(row(rv, 0), R.id.tvStatus));
    }

    @Test
    public void filesAnUrgentComplaintWithAFileThatTheServerServesBack() throws Exception {
        // The client holds only product 2, the product that sendIntent names.
        String uid = client("2");
        // A temp file with known text, which Picked will serve as the picked document.
        File log = File.createTempFile("crash-log", ".txt");
        Files.write(log.toPath(), "stack trace line 1".getBytes(StandardCharsets.UTF_8));
        ClientSendComplaintJava a = Robolectric.buildActivity(ClientSendComplaintJava.class, sendIntent(uid)).setup().get();
        assertEquals("BMS Payroll", text(a, R.id.etProductName));
        assertEquals(NAME, text(a, R.id.etUserName));
        type(a, R.id.etComplaint, "Payslips print blank");
        click(a, R.id.rbUrgent);
        // The gallery choice must start a GET_CONTENT pick for result.
        attach(a, R.id.menuGallery);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Picked.file = log;
        Picked.type = "text/plain";
        // Picked is registered under the authority of the result URI below, so the screen's query
        // and open of that URI reach it.
        Robolectric.setupContentProvider(Picked.class, "com.android.providers.downloads.documents");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .setData(Uri.parse("content://com.android.providers.downloads.documents/document/7")));
        // The name shown is the _display_name column that Picked returns.
        assertEquals(log.getName(), text(a, R.id.tvFileName));
        click(a, R.id.btnSave);
        waitFor("the save", a::isFinishing);
        assertEquals("Save", ShadowToast.getTextOfLatestToast());

        // The first complaint filed for this client gets ticket 1001.
        JSONObject c = complaints(uid, "2").getJSONObject(0);
        assertEquals("1001", c.getString("TicketNo"));
        assertEquals("Payslips print blank", c.getString("Complaint"));
        assertEquals("Urgent", c.getString("Priority"));
        JSONObject f = new JSONObject(soap("GetComplaintDetailsFile", "TicketNo", "1001")).getJSONArray("ResultArray").getJSONObject(0);
        assertEquals(log.getName(), f.getString("FileName"));
        // The file downloaded from the address the server returns holds exactly the bytes of the
        // picked file.
        assertEquals("stack trace line 1", new String(download(f.getString("File")), StandardCharsets.UTF_8));
    }

    @Test
    public void sendRefusesAShortComplaintAndAnExpiredProduct() throws Exception {
        // Sets a past expiry date on this client's product 2, so the server refuses a new
        // complaint for it.
        String uid = client("2");
        soap("SaveValidProductDetailsAgainstMemberId", "JsonArray", new JSONArray().put(new JSONObject().put("UId", uid)
                .put("ProductId", "2").put("ExpDate", "01-01-2020").put("ValidityId", "0")).toString());
        ClientSendComplaintJava a = Robolectric.buildActivity(ClientSendComplaintJava.class, sendIntent(uid)).setup().get();
        // A three-letter text is refused at once with both a toast and a field error, before any
        // save.
        type(a, R.id.etComplaint, "Bad");
        click(a, R.id.btnSave);
        assertEquals("Please select complaint", ShadowToast.getTextOfLatestToast());
        assertEquals("enter", error(a, R.id.etComplaint));
        type(a, R.id.etComplaint, "Payslips print blank");
        click(a, R.id.btnSave);
        // The refusal quotes the expiry date set above.
        waitFor("the refusal", () -> "Product validity expired on 01-01-2020".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // Nothing was stored for product 2.
        assertEquals(0, complaints(uid, "2").length());
    }

    // ---- J10 history, J11 unsolved --------------------------------------------------------------

    @Test
    public void historyShowsTheComplaintItsEntriesWithTheirOwnFilesAndMarksItSolved() throws Exception {
        String uid = client("2");
        // A support user of type 2 writes the third history entry.
        String sup = register("Sam Support", "9000000002", "sam@example.com", "2", "pw", "2");
        // The complaint itself carries one attachment, apart from the files of its history
        // entries.
        String ticket = fileComplaint(uid, "2", "Payslips print blank", "Regular", new JSONArray().put(attachment("report.pdf", "%PDF-1.4 report")));
        // Two client entries (type 3), each with its own file, then a support entry (type 2) with
        // status View and no file.
        saveHistory(ticket, uid, "3", "UnSolved", new JSONArray().put(attachment("first.txt", "first")));
        saveHistory(ticket, uid, "3", "UnSolved", new JSONArray().put(attachment("second.txt", "second")));
        saveHistory(ticket, sup, "2", "View", new JSONArray());
        ClientComplaintBean bean = bean(uid, "2");
        ClientComplaintHistory a = Robolectric.buildActivity(ClientComplaintHistory.class, historyIntent(uid, bean)).setup().get();
        assertEquals(ticket, text(a, R.id.tvTickitNumber));
        assertEquals(bean.getDate(), text(a, R.id.tvDate));
        assertEquals(NAME, text(a, R.id.tvClientName));
        assertEquals("BMS Payroll", text(a, R.id.tvItemName));
        assertEquals("Payslips print blank", text(a, R.id.tvComplaint));
        RecyclerView rv = a.findViewById(R.id.rvComplaintHistory);
        // The rows and the files arrive separately, so the wait covers the row count, the
        // complaint's own file name and the second row's file.
        waitFor("the history and its files", () -> count(rv) == 3 && "report.pdf".equals(text(a, R.id.tvFileName))
                && "second.txt".equals(text(row(rv, 1), R.id.tvFile)));
        assertEquals("first.txt", text(row(rv, 0), R.id.tvFile));
        assertEquals("UnSolved", text(row(rv, 0), R.id.tvStatus));
        // A row written by the client shows the send icon; the support row shows the receive icon
        // instead.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.ivSend).getVisibility());
        View seen = row(rv, 2);
        assertEquals("View", text(seen, R.id.tvStatus));
        assertEquals("Sam Support", text(seen, R.id.tvSupportName));
        assertEquals(View.VISIBLE, seen.findViewById(R.id.ivGet).getVisibility());
        assertEquals("", text(seen, R.id.tvFile));
        // Clicking the file label of a row without a file starts nothing.
        seen.findViewById(R.id.tvFile).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        // Clicking a row's file starts an ACTION_VIEW whose data address is downloaded to prove
        // the content belongs to that row.
        row(rv, 0).findViewById(R.id.tvFile).performClick();
        assertEquals("first", new String(download(viewed(a)), StandardCharsets.UTF_8));
        // The complaint's own file opens the same way.
        click(a, R.id.tvFileName);
        assertEquals("%PDF-1.4 report", new String(download(viewed(a)), StandardCharsets.UTF_8));

        // The solve bar shows while the complaint is open; solving adds a fourth entry, hides the
        // bar and sets the complaint's status to Solved on the server.
        assertEquals(View.VISIBLE, a.findViewById(R.id.llSolve).getVisibility());
        click(a, R.id.btnSolve);
        waitFor("the Solved entry", () -> count(rv) == 4);
        assertEquals("Save", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.llSolve).getVisibility());
        assertEquals("Solved", text(row(rv, 3), R.id.tvStatus));
        assertEquals("Solved", complaints(uid, "2").getJSONObject(0).getString("Status"));
    }

    @Test
    public void marksAComplaintUnsolvedWithAPhotoAndTheHistoryShowsIt() throws Exception {
        String uid = client("2");
        // A fresh complaint with no history, so the list settles at zero rows.
        String ticket = fileComplaint(uid, "2", "Payslips print blank", "Regular", new JSONArray());
        ClientComplaintHistory h = Robolectric.buildActivity(ClientComplaintHistory.class, historyIntent(uid, bean(uid, "2"))).setup().get();
        RecyclerView rv = h.findViewById(R.id.rvComplaintHistory);
        waitFor("the empty history", () -> count(rv) == 0);
        // Unsolving starts the reason screen for result; the test builds that screen from the same
        // intent, so it gets the same extras.
        click(h, R.id.btnUnSolve);
        Intent request = shadowOf(h).getNextStartedActivityForResult().intent;
        ClientUnSolveReason u = Robolectric.buildActivity(ClientUnSolveReason.class, request).setup().get();
        assertEquals(ticket, text(u, R.id.tvTickitNumber));
        assertEquals("UnSolved", text(u, R.id.tvComplaintRemark));
        assertEquals("Payslips print blank", text(u, R.id.tvComplaint));

        // Picked now serves an image file with an image MIME type, under the media authority used
        // by the camera choice.
        Picked.file = File.createTempFile("cat", ".png");
        Picked.type = "image/png";
        // The decoded bytes become the file's content.
        Files.write(Picked.file.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        Robolectric.setupContentProvider(Picked.class, "media");
        attach(u, R.id.menuCamera);
        // The camera choice first opens a list dialog; item 0 is clicked and then the preview
        // dialog is confirmed.
        waitFor("the picker", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        preview.findViewById(R.id.dgBtnOk).performClick();
        click(u, R.id.btnSave);
        waitFor("the save", u::isFinishing);
        // Saving finishes the reason screen with result code 3.
        assertEquals(3, shadowOf(u).getResultCode());

        // Passing that result back to the history screen must add one UnSolved entry whose file
        // name ends in .jpg.
        shadowOf(h).receiveResult(request, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
        waitFor("the UnSolved entry", () -> count(rv) == 1 && text(row(rv, 0), R.id.tvFile).endsWith(".jpg"));
        assertEquals("UnSolved", text(row(rv, 0), R.id.tvStatus));
        // ComplaintId 1 is the first history entry on the server, the one just added.
        JSONObject f = new JSONObject(soap("GetComplaintHistoryFile", "ComplaintId", "1")).getJSONArray("ResultArray").getJSONObject(0);
        // The stored name is IMG, digits, the client's uid, digits, then .jpg.
        assertTrue(f.getString("FileName").matches("IMG\\d+" + uid + "\\d+\\.jpg"));
        assertFalse(new String(download(f.getString("File")), StandardCharsets.UTF_8).isEmpty());
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** A provider as the pickers query it (the device's image store, or a documents provider): one file. */
    public static class Picked extends ContentProvider {
        /**
         * Static, so every provider instance serves the same file and type; a test sets both
         * before the screen queries the provider.
         */
        static File file;
        static String type;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and order, and returns one row with id 7, the file's name
         * and its length.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_display_name", "_size"});
            c.addRow(new Object[]{7L, file.getName(), file.length()});
            return c;
        }
        @Override public String getType(Uri uri) { return type; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the file read-only whatever mode is requested.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Writes do nothing: insert returns null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Registers the shared client with the given product ids and password pw1234, stores its
     * session and returns the user id from register.
     */
    private String client(String... productIds) throws Exception {
        String uid = register(NAME, MOBILE, "asha@example.com", "3", "pw1234", productIds);
        loggedInAs(uid, NAME, "3", MOBILE);
        return uid;
    }

    private Register openRegister() throws Exception {
        Register a = Robolectric.buildActivity(Register.class).setup().get();
        // The masters have loaded once the name field shows its Mandatory error, so the wait polls
        // for that.
        waitFor("the masters", () -> a.findViewById(R.id.etName) != null && "Mandatory".equals(error(a, R.id.etName)));
        return a;
    }

    private static void chooseType(Register a, String name) {
        click(a, R.id.etType);
        // Clicks the popup entry whose text equals the name; if none matches, the assertion after
        // the loop fails.
        ListAdapter types = a.popupWindow.getListView().getAdapter();
        for (int i = 0; i < types.getCount(); i++) {
            if (name.equals(types.getItem(i))) {
                a.popupWindow.performItemClick(i);
            }
        }
        assertEquals(name, text(a, R.id.etType));
    }

    private static void addProduct(Register a, String name) {
        // Types the name and presses Add; the form itself refuses duplicate and unknown names.
        type(a, R.id.etProduct, name);
        click(a, R.id.btnAdd);
    }

    /** Fills the form for a client and asks for the OTP; returns the OTP the server texted. */
    private String fillAndRequestOtp(Register a, String mobile) throws Exception {
        type(a, R.id.etName, NAME);
        type(a, R.id.etMobile, mobile);
        type(a, R.id.etMail, "asha@example.com");
        type(a, R.id.etPassword, "pw1234");
        type(a, R.id.etConfirmPassowrd, "pw1234");
        click(a, R.id.btnOTP);
        // The wait dialog is captured right after the click; once it closes, the server has sent
        // the OTP and lastOtp can read it.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor("the OTP", () -> !wait.isShowing());
        return server.lastOtp(mobile);
    }

    private static void assertLoggedOut(Activity a, String token) {
        // Checks the toast, the start of Login, the closing screen, a cleared session and the push
        // token that was kept.
        assertEquals("!! Logout Successfully !!", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        MyPreference pref = new MyPreference(RuntimeEnvironment.getApplication());
        assertFalse(pref.isLogin());
        assertEquals("", pref.getUId());
        assertEquals(token, pref.getFCM_TOKEN_ID());
    }

    private static void attach(Activity a, int item) {
        click(a, R.id.buttonChoose);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the chosen item, as a tap on it would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private static String viewed(Activity a) {
        // Consumes the next started activity, which must be a view intent, and returns its data
        // address.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    /**
     * Extras for product 2, the client product most tests use.
     */
    private static Intent listIntent(String uid) {
        return new Intent(RuntimeEnvironment.getApplication(), ClientComplaintList.class).putExtra("user_id", uid)
                .putExtra("USER_NAME", NAME).putExtra("USER_TYPE", "3").putExtra("PRODUCT_ID", "2").putExtra("PRODUCT_NAME", "BMS Payroll");
    }

    private static Intent sendIntent(String uid) {
        // The same extras, sent to the complaint form instead.
        return listIntent(uid).setClass(RuntimeEnvironment.getApplication(), ClientSendComplaintJava.class);
    }

    private static Intent historyIntent(String uid, ClientComplaintBean bean) {
        // Product id and name come from the bean, so they match the complaint being shown.
        return new Intent(RuntimeEnvironment.getApplication(), ClientComplaintHistory.class).putExtra("user_id", uid)
                .putExtra("USER_NAME", NAME).putExtra("USER_TYPE", "3").putExtra("PRODUCT_ID", bean.getProductId())
                .putExtra("PRODUCT_NAME", bean.getProductName()).putExtra("COMPLAINT_BEAN", bean);
    }

    private static JSONObject attachment(String name, String content) throws Exception {
        // The content is sent as Base64 of its UTF-8 bytes.
        return new JSONObject().put("FileName", name).put("File", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
    }


    private static void saveHistory(String ticket, String uid, String typeId, String remark, JSONArray files) throws Exception {
        // Common fields go under CommonComplaintHistoryDetails and the files under
        // MComplaintHistoryDetails; the reply must contain Success.
        JSONObject h = new JSONObject().put("CommonComplaintHistoryDetails", new JSONObject().put("TicketNo", ticket).put("UId", uid)
                .put("TypeId", typeId).put("ComplaintRemark", remark)).put("MComplaintHistoryDetails", files);
        assertTrue(soap("SaveComplaintHistoryDetails", "JsonObject", h.toString()).contains("Success"));
    }

    private static JSONArray complaints(String uid, String productId) throws Exception {
        // The server's complaints for one client and product, taken from the ResultArray of its
        // reply.
        return new JSONObject(soap("GetComplaintDetailsAgainstClientIdAndProductId", "ClientId", uid, "ProductId", productId)).getJSONArray("ResultArray");
    }

    private static ClientComplaintBean bean(String uid, String productId) throws Exception {
        // Built from the first complaint listed for that product.
        return new ClientComplaintBean(complaints(uid, productId).getJSONObject(0));
    }




    private static String message(Dialog d) {
        // Empty text when there is no dialog, it is hidden or it has no message view, so callers
        // can test the text without null checks.
        TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }



    private static String error(Activity a, int id) {
        // null when the field carries no error.
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }


    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
