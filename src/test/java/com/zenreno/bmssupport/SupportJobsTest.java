/*
 * Exercises the support user's screens end to end under Robolectric: the dashboard's client,
 * complaint and chat tabs, the client's complaint list with its filters and account toggle,
 * complaint history with accept, solve with proof and release, chats with a colleague and with
 * admins, location check in and out, logout, and refusals. Before each test, accounts() registers
 * a support user and two clients and stores the support login, so every screen opens as that user.
 * Setup and checks call the server directly through soap, while the screens are driven by clicks,
 * touch taps and helpers that wait for asynchronous replies and for progress dialogs to close.
 * Several tests then stop the server to check the error toast.
 */
package com.zenreno.bmssupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.zenreno.bmssupport.database.MyPreference;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Issue 5, the support jobs J12-J19 and J5 for the support screens, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest extends AppTestBase {
    /**
     * Ids returned by register, used both to open screens and to query the server.
     */
    private String sam, cora, dan;

    @Before
    public void accounts() throws Exception {
        sam = register("Sam Support", "9000000002", "sam@bms.local", "2", "pw", "1");
        cora = register("Cora Client", "9000000003", "cora@bms.local", "3", "pw", "1");
        // dan gets a different last argument from cora; later checks show his row under another
        // product and keep his complaint out of this support user's complaint tab.
        dan = register("Dan Client", "9000000004", "dan@bms.local", "3", "pw", "2");
        // Stores the support user as logged in, so dashboards open without going through Login.
        loggedInAs(sam, "Sam Support", "2", "9000000002");
    }

    // ---- helpers ----

    private static JSONArray rows(String reply) throws Exception {
        // Server replies are JSON objects with their rows under ResultArray; a reply without it
        // throws JSONException.
        return new JSONObject(reply).getJSONArray("ResultArray");
    }


    private static JSONObject complaint(String client, String product, String ticket) throws Exception {
        // Scans the client's complaints for that product and returns the row with the given
        // TicketNo, or null when none matches.
        JSONArray a = rows(soap("GetComplaintDetailsAgainstClientIdAndProductId", "ClientId", client, "ProductId", product));
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("TicketNo").equals(ticket)) return a.getJSONObject(i);
        return null;
    }

    /** A finger tap: the radios of these screens act on touch events. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // DOWN then UP at (1,1), just inside the view's top-left corner, with no move in between,
        // so a touch listener sees one complete press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }





    /** The next started activity of that class (other started intents are skipped). */
    private static Intent started(Class<?> cls) {
        Intent i;
        // Takes intents off the application-wide queue until one names cls; the skipped ones are
        // discarded, so later calls never see them.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    private static Intent startedView() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Same draining loop, stopping at the first ACTION_VIEW intent (a file being opened);
            // null when none is queued.
            if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
        }
        return null;
    }

    private static Menu menu(Activity a) {
        // Lets the main looper run for 100 ms so the options menu exists before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Menu m = shadowOf(a).getOptionsMenu();
        assertNotNull("options menu", m);
        return m;
    }

    private static void waitNoDialog() throws InterruptedException {
        // Holds when no dialog was shown or the latest one is dismissed; only the latest dialog is
        // checked.
        waitFor("the progress dialog to close", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Attach button -> popup "Gallery" -> ACTION_GET_CONTENT answered with a file:// Uri. */
    private static File attach(Activity a, View button, String name, String content) throws Exception {
        button.performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        ((ShadowPopupMenu) Shadow.extract(p)).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(R.id.menuGallery));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A new temp directory per call, so equal names from different calls never collide.
        File f = new File(Files.createTempDirectory("att").toFile(), name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        // Answers the pick request with a file Uri to real content, so the screen can read the
        // file's name and bytes.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return f;
    }

    private SupportDashBoard dashboard() throws Exception {
        SupportDashBoard d = Robolectric.buildActivity(SupportDashBoard.class).setup().get();
        RecyclerView rv = d.findViewById(R.id.recyclerView);
        // The dashboard is ready once its client adapter is set; the progress dialog is then
        // awaited too.
        waitFor("the client list", () -> rv.getAdapter() instanceof com.zenreno.bmssupport.adaptor.SupportMemberAdaptor);
        waitNoDialog();
        return d;
    }

    private SupportComplaintList clientComplaints(String client, String name, String product) throws Exception {
        // The intent the dashboard sends for a client row: product "1" labelled "BMS Accounting",
        // with status "True".
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SupportComplaintList.class)
                .putExtra("user_id", client).putExtra("USER_NAME", name).putExtra("PRODUCT_ID", product).putExtra("PRODUCT_NAME", "BMS Accounting").putExtra("STATUS", "True");
        SupportComplaintList l = Robolectric.buildActivity(SupportComplaintList.class, i).setup().get();
        RecyclerView rv = l.findViewById(R.id.recyclerView);
        // Waits for at least one row, so the client needs a complaint filed first.
        waitFor("the complaint list", () -> count(rv) > 0);
        return l;
    }

    private SupportComplaintHistory history(SupportComplaintList l, int pos) throws Exception {
        // Clicking a complaint row starts SupportComplaintHistory; started picks that intent out
        // of the queue.
        row(l.findViewById(R.id.recyclerView), pos).performClick();
        Intent i = started(SupportComplaintHistory.class);
        assertNotNull(i);
        SupportComplaintHistory h = Robolectric.buildActivity(SupportComplaintHistory.class, i).setup().get();
        waitFor("the history", () -> count(h.findViewById(R.id.rvComplaintHistory)) >= 0);
        return h;
    }

    // ---- J12 ----

    @Test
    public void j12_dashboardListsClientsSearchesAndShowsMyClients() throws Exception {
        // Changes dan's flag before the dashboard loads, so his row reads Deactivate while cora's
        // reads Activate.
        soap("UpdateActiveDeactiveFlag", "UId", dan, "TypeId", "3");
        SupportDashBoard d = dashboard();
        RecyclerView rv = d.findViewById(R.id.recyclerView);
        // Both clients are listed in an order the test does not fix, so 358 picks each row by
        // name.
        assertEquals(2, count(rv));
        View r0 = row(rv, 0), r1 = row(rv, 1);
        View danRow = text(r0, R.id.tvName).equals("Dan Client") ? r0 : r1, coraRow = danRow == r0 ? r1 : r0;
        assertEquals("BMS Payroll", text(danRow, R.id.tvProduct));
        assertEquals("Deactivate", text(danRow, R.id.tvStatus));
        assertEquals("Cora Client", text(coraRow, R.id.tvName));
        assertEquals("9000000003", text(coraRow, R.id.tvMobile));
        assertEquals("Activate", text(coraRow, R.id.tvStatus));

        // The lower-case query still finds "Dan Client", so the search ignores case; clearing it
        // restores both rows.
        type(d, R.id.etSearch, "dan client");
        waitFor("the search", () -> count(rv) == 1);
        assertEquals("Dan Client", text(row(rv, 0), R.id.tvName));
        type(d, R.id.etSearch, "");
        waitFor("the search cleared", () -> count(rv) == 2);

        // The chat tab's support card swaps in the colleague adapter; tapping My afterwards brings
        // back client rows, listing only cora.
        tap(d.findViewById(R.id.rdChat));
        d.findViewById(R.id.cardSupport).performClick();
        waitFor("the support members", () -> rv.getAdapter() instanceof com.zenreno.bmssupport.adaptor.SupportToSupportMemberAdapter);
        waitNoDialog();
        tap(d.findViewById(R.id.rdMy));
        waitFor("my clients", () -> rv.getAdapter() instanceof com.zenreno.bmssupport.adaptor.SupportMemberAdaptor && count(rv) == 1);
        assertEquals("Cora Client", text(row(rv, 0), R.id.tvName));
        // Opening a client row passes the product name and the active status on to
        // SupportComplaintList.
        row(rv, 0).performClick();
        Intent open = started(SupportComplaintList.class);
        assertEquals("BMS Accounting", open.getStringExtra("PRODUCT_NAME"));
        assertEquals("True", open.getStringExtra("STATUS"));

        // A client registered after the dashboard loaded shows up once All is tapped, so that tab
        // fetches the list again.
        register("Eve Client", "9000000005", "eve@bms.local", "3", "pw", "1");
        tap(d.findViewById(R.id.rdAll));
        waitFor("all clients again, reloaded", () -> count(rv) == 3);

        // Another new client appears only after the refresh listener runs, which reloads the list
        // from the server.
        register("Finn Client", "9000000006", "finn@bms.local", "3", "pw", "1");
        waitNoDialog();
        pullToRefresh(d.findViewById(R.id.swipeRefresh1));
        waitFor("the list pulled to refresh", () -> count(rv) == 4);
    }

    /** What SwipeRefreshLayout does at the end of a pull (its drag animation needs drawing that Robolectric skips). */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Reads the private listener by reflection; if the library had no field named mListener,
        // getDeclaredField would throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    // ---- J13 + J14 ----

    @Test
    public void j13_j14_complaintsTabColoursRowsAndOpensTheClientsListWithFiltersAndToggle() throws Exception {
        String eve = register("Eve Client", "9000000005", "eve@bms.local", "3", "pw", "1");
        // Four complaints: eve's, two by cora, and dan's under product "2", which this support
        // user does not handle.
        fileComplaint(eve, "1", "Scanner jams", "Regular", null);
        String regular = fileComplaint(cora, "1", "Printer is down", "Regular", null);
        String urgent = fileComplaint(cora, "1", "Server crashed", "Urgent", null);
        fileComplaint(dan, "2", "Payroll wrong", "Regular", null);   // not a product of mine
        // Adds a Solved history entry to cora's regular ticket, so her two complaints differ in
        // state as well as urgency.
        JSONObject solved = new JSONObject().put("CommonComplaintHistoryDetails", new JSONObject().put("TicketNo", regular)
                .put("UId", cora).put("TypeId", "3").put("ComplaintRemark", "Solved")).put("MComplaintHistoryDetails", new JSONArray());
        soap("SaveComplaintHistoryDetails", "JsonObject", solved.toString());

        SupportDashBoard d = dashboard();
        RecyclerView rv = d.findViewById(R.id.recyclerView);
        tap(d.findViewById(R.id.rdComplaint));
        // Three complaints show: eve's and cora's two, without dan's.
        waitFor("the complaints tab", () -> rv.getAdapter() instanceof com.zenreno.bmssupport.adaptor.SupportClientComplaintAdaptor && count(rv) == 3);
        waitNoDialog();
        EditText search = d.findViewById(R.id.etSearch);
        // Searching "cora" narrows the tab to her two complaints.
        search.setText("cora");
        waitFor("the complaints of one client", () -> count(rv) == 2);
        search.setText("");
        waitFor("all complaints again", () -> count(rv) == 3);
        // Newest first: row 0 is cora's urgent complaint, filed last, with a light green card; row
        // 1, her solved regular one, is light blue.
        View newest = row(rv, 0), older = row(rv, 1);
        assertEquals("Cora Client", text(newest, R.id.tvName));
        assertEquals(ContextCompat.getColor(d, R.color.light_green),
                ((ColorDrawable) newest.findViewById(R.id.cardViewComplaint).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(d, R.color.light_blue),
                ((ColorDrawable) older.findViewById(R.id.cardViewComplaint).getBackground()).getColor());

        newest.performClick();
        // A complaint row opens its client's list with the client id, product id and product name.
        Intent open = started(SupportComplaintList.class);
        assertEquals(cora, open.getStringExtra("user_id"));
        assertEquals("1", open.getStringExtra("PRODUCT_ID"));
        assertEquals("BMS Accounting", open.getStringExtra("PRODUCT_NAME"));

        SupportComplaintList l = Robolectric.buildActivity(SupportComplaintList.class, open).setup().get();
        RecyclerView list = l.findViewById(R.id.recyclerView);
        // The client's list holds her two complaints; Urgent keeps the urgent one and Pending the
        // regular one.
        waitFor("the client's complaints", () -> count(list) == 2);
        tap(l.findViewById(R.id.rdUrgent));
        waitFor("urgent only", () -> count(list) == 1);
        assertEquals(urgent, text(row(list, 0), R.id.tvTickitNumber));
        tap(l.findViewById(R.id.rdPending));
        waitFor("regular only", () -> count(list) == 1 && text(row(list, 0), R.id.tvTickitNumber).equals(regular));
        tap(l.findViewById(R.id.rdAll));
        // With All selected, searching text in a complaint narrows to the complaint containing it.
        type(l, R.id.etSearch, "crashed");
        waitFor("the search", () -> count(list) == 1 && text(row(list, 0), R.id.tvComplaint).equals("Server crashed"));

        Menu m = menu(l);
        // The status item's title names the action: Deactivate while the account is active.
        assertEquals("Deactivate", m.findItem(R.id.status).getTitle().toString());
        // Deactivating sets the server flag to "False" and makes the client's login reply say the
        // account is deactivated; the title flips to Activate and a second click restores "True".
        m.performIdentifierAction(R.id.status, 0);
        waitNoDialog();
        assertEquals("False", new JSONObject(soap("GetActiveDeactiveFlag", "UId", cora, "TypeId", "3")).getString("ResultArray"));
        assertEquals("Your account is deactivated",
                new JSONObject(soap("GetLoginDetails", "UserId", "9000000003", "Password", "pw")).getString("Header"));
        assertEquals("Activate", m.findItem(R.id.status).getTitle().toString());
        m.performIdentifierAction(R.id.status, 0);
        waitNoDialog();
        assertEquals("True", new JSONObject(soap("GetActiveDeactiveFlag", "UId", cora, "TypeId", "3")).getString("ResultArray"));

        row(list, 0).performClick();
        Intent hist = started(SupportComplaintHistory.class);
        // The history screen gets the complaint as a parcelable extra.
        assertNotNull(hist.getParcelableExtra("COMPLAINT_BEAN"));
    }

    // ---- J15 ----

    @Test
    public void j15_historyRecordsViewAcceptsSolvesWithProofAndReleases() throws Exception {
        // One attachment: its bytes in Base64 (flag 0 is Base64.DEFAULT) with its file name.
        JSONArray shot = new JSONArray().put(new JSONObject().put("File", android.util.Base64.encodeToString("pic".getBytes(), 0)).put("FileName", "shot.png"));
        String ticket = fileComplaint(cora, "1", "Printer is down", "Regular", shot);
        SupportComplaintList l = clientComplaints(cora, "Cora Client", "1");
        SupportComplaintHistory h = history(l, 0);
        RecyclerView rv = h.findViewById(R.id.rvComplaintHistory);
        // A freshly opened history holds a single entry whose status reads View.
        waitFor("the View entry", () -> count(rv) == 1);
        waitNoDialog();
        assertEquals("View", text(row(rv, 0), R.id.tvStatus));
        assertEquals("Printer is down", ((TextView) h.findViewById(R.id.tvComplaint)).getText().toString());
        assertEquals("shot.png", ((TextView) h.findViewById(R.id.tvFileName)).getText().toString());
        // Tapping the attachment's name fires an ACTION_VIEW intent whose Uri ends in that name.
        h.findViewById(R.id.tvFileName).performClick();
        assertTrue(startedView().getData().toString().endsWith("/shot.png"));

        assertEquals(View.VISIBLE, h.findViewById(R.id.btnAccept).getVisibility());
        // Accepting shows the toast "Save", hides Accept, shows the solve bar, and records this
        // user as SupportId with status UnSolved.
        h.findViewById(R.id.btnAccept).performClick();
        waitFor("the accept", () -> "Save".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, h.findViewById(R.id.btnAccept).getVisibility());
        assertEquals(View.VISIBLE, h.findViewById(R.id.llSolve).getVisibility());
        JSONObject c = complaint(cora, "1", ticket);
        assertEquals(sam, c.getString("SupportId"));
        assertEquals("UnSolved", c.getString("Status"));

        h.findViewById(R.id.btnSolve).performClick();
        // Solve starts SupportSolveProof for a result; the test builds that screen from the same
        // intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult solve = shadowOf(h).getNextStartedActivityForResult();
        assertEquals(SupportSolveProof.class.getName(), solve.intent.getComponent().getClassName());
        SupportSolveProof p = Robolectric.buildActivity(SupportSolveProof.class, solve.intent).setup().get();
        assertEquals(ticket, ((TextView) p.findViewById(R.id.tvTickitNumber)).getText().toString());
        File proof = attach(p, p.findViewById(R.id.buttonChoose), "proof.txt", "fixed it");
        assertEquals("proof.txt", ((TextView) p.findViewById(R.id.tvFileName)).getText().toString());
        p.findViewById(R.id.btnSave).performClick();
        // Saving the proof finishes the screen with result code 2 and marks the complaint Solved
        // on the server.
        waitFor("the proof saved", p::isFinishing);
        assertEquals(2, shadowOf(p).getResultCode());
        assertEquals("Solved", complaint(cora, "1", ticket).getString("Status"));

        // Handing result 2 back hides the solve bar and reloads the history to three entries, the
        // last one Solved.
        shadowOf(h).receiveResult(solve.intent, 2, new Intent());
        assertEquals(View.GONE, h.findViewById(R.id.llSolve).getVisibility());
        waitFor("the reloaded history", () -> count(rv) == 3);
        waitNoDialog();
        View solvedRow = row(rv, 2);
        assertEquals("Solved", text(solvedRow, R.id.tvStatus));
        // The proof's name fills in after the row appears, so it is awaited separately.
        waitFor("the proof on its entry", () -> text(solvedRow, R.id.tvFile).equals(proof.getName()));
        solvedRow.findViewById(R.id.tvFile).performClick();
        Intent view = startedView();
        assertTrue(view.getData().toString().endsWith("/proof.txt"));

        // An entry without a file, after one with a file: no name shown, and its label opens nothing
        soap("SaveComplaintHistoryDetails", "JsonObject", new JSONObject().put("CommonComplaintHistoryDetails", new JSONObject()
                .put("TicketNo", ticket).put("UId", cora).put("TypeId", "3").put("ComplaintRemark", "UnSolved"))
                .put("MComplaintHistoryDetails", new JSONArray()).toString());
        // Reopening the history gives five entries: row 2 keeps the proof name and row 3 is the
        // entry saved just above without a file.
        RecyclerView again = history(l, 0).findViewById(R.id.rvComplaintHistory);
        waitFor("the client's entry", () -> count(again) == 5 && text(row(again, 2), R.id.tvFile).equals(proof.getName()));
        // A fixed pause lets any late file-name binding land, since the empty name checked next
        // can't be awaited.
        Thread.sleep(300);
        waitNoDialog();
        assertEquals("", text(row(again, 3), R.id.tvFile));
        row(again, 3).findViewById(R.id.tvFile).performClick();
        // Tapping the empty label starts no view intent.
        assertNull(startedView());

        // Un-solve on a complaint I hold: released, the client sees it unassigned
        String second = fileComplaint(cora, "1", "Scanner jams", "Regular", null);
        // The server assigns the second ticket to this user, so its history opens with the solve
        // bar showing.
        soap("SaveComplaintAcceptedBySupport", "JsonArray",
                new JSONArray().put(new JSONObject().put("TicketNo", second).put("SupportId", sam).put("TypeId", "2").put("Status", "UnSolved")).toString());
        SupportComplaintList l2 = clientComplaints(cora, "Cora Client", "1");
        SupportComplaintHistory h2 = history(l2, 0);
        waitNoDialog();
        assertEquals(View.VISIBLE, h2.findViewById(R.id.llSolve).getVisibility());
        ShadowToast.reset();
        // Un-solve releases the complaint: toast "Save", Accept shown again, Status and SupportId
        // emptied, and a last history remark of Released.
        h2.findViewById(R.id.btnUnSolve).performClick();
        waitFor("the release", () -> "Save".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, h2.findViewById(R.id.llSolve).getVisibility());
        assertEquals(View.VISIBLE, h2.findViewById(R.id.btnAccept).getVisibility());
        JSONObject released = complaint(cora, "1", second);
        assertEquals("", released.getString("Status"));
        assertEquals("", released.getString("SupportId"));
        JSONArray hs = rows(soap("GetComplaintHistoryDetails", "TicketNo", second, "TypeId", "3"));
        assertEquals("Released", hs.getJSONObject(hs.length() - 1).getString("ComplaintRemark"));
        // A proof whose save fails says so and keeps the screen
        server.stop();
        // Built from the earlier solve intent after the server stops: saving shows "Error" and the
        // screen stays open.
        SupportSolveProof offline = Robolectric.buildActivity(SupportSolveProof.class, solve.intent).setup().get();
        ShadowToast.reset();
        offline.findViewById(R.id.btnSave).performClick();
        waitFor("the failure shown", () -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(offline.isFinishing());
    }

    // ---- J16 ----

    @Test
    public void j16_chatWithASupportColleague() throws Exception {
        // A second support user, the colleague for this chat; one message from her to sam is
        // stored first.
        String tina = register("Tina Tech", "9000000006", "tina@bms.local", "2", "pw", "2");
        soap("SaveSupportToSupportConversation", "SenderSupportId", tina, "ReceiverSupportId", sam, "Message", "Hi Sam", "EntryDate", "2026/12/17");
        SupportDashBoard d = dashboard();
        tap(d.findViewById(R.id.rdChat));
        assertEquals(View.VISIBLE, d.findViewById(R.id.llout2).getVisibility());
        d.findViewById(R.id.cardSupport).performClick();
        RecyclerView rv = d.findViewById(R.id.recyclerView);
        // The support list has two rows in no fixed order, so the colleague's row is found by
        // name.
        waitFor("the support members", () -> rv.getAdapter() instanceof com.zenreno.bmssupport.adaptor.SupportToSupportMemberAdapter && count(rv) == 2);
        View tinaRow = text(row(rv, 0), R.id.tvName).equals("Tina Tech") ? row(rv, 0) : row(rv, 1);
        tinaRow.performClick();
        Intent open = started(SupportSendComplaint.class);
        assertEquals(tina, open.getStringExtra("user_id"));

        SupportSendComplaint c = Robolectric.buildActivity(SupportSendComplaint.class, open).setup().get();
        // The chat screen's title is the colleague's name taken from the started intent.
        assertEquals("Tina Tech", c.getSupportActionBar().getTitle().toString());
        RecyclerView msgs = c.findViewById(R.id.rcyclerViewForComments);
        waitFor("the conversation", () -> count(msgs) == 1);
        waitNoDialog();
        View theirs = row(msgs, 0);
        assertEquals("Hi Sam", text(theirs, R.id.tvMessage));
        // Received messages hide ll2; the user's own messages show it with the text in
        // tvMessageOwner.
        assertEquals(View.GONE, theirs.findViewById(R.id.ll2).getVisibility());

        // Whitespace alone is refused with the field error "Type Message", so the input is checked
        // after trimming.
        type(c, R.id.custom_etComplaint, "   ");
        c.findViewById(R.id.imageSave).performClick();
        assertEquals("Type Message", ((EditText) c.findViewById(R.id.custom_etComplaint)).getError().toString());
        type(c, R.id.custom_etComplaint, "Hello Tina");
        c.findViewById(R.id.imageSave).performClick();
        waitFor("my message", () -> count(msgs) == 2);
        waitNoDialog();
        View mine = row(msgs, 1);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll2).getVisibility());
        assertEquals("Hello Tina", text(mine, R.id.tvMessageOwner));
        // The server now holds both messages in order, the second sent by sam, and the input box
        // is cleared after sending.
        JSONArray chat = rows(soap("GetSupportToSupportConversationDetails", "ReceiverSupportId", sam, "SenderSupportId", tina));
        assertEquals(2, chat.length());
        assertEquals(sam, chat.getJSONObject(1).getString("SenderSupportId"));

        assertEquals("", text(c, R.id.custom_etComplaint));

        soap("SaveSupportToSupportConversation", "SenderSupportId", tina, "ReceiverSupportId", sam, "Message", "Thanks", "EntryDate", "2026/12/17");
        type(c, R.id.custom_etComplaint, "A draft");
        // Refreshing from the menu loads the colleague's new reply while keeping the unsent draft
        // in the box.
        menu(c).performIdentifierAction(R.id.refresh, 0);
        waitFor("the refreshed conversation", () -> count(msgs) == 3);
        waitNoDialog();
        assertEquals("A draft", text(c, R.id.custom_etComplaint));

        server.stop();
        ShadowToast.reset();
        // With the server gone, sending shows "Error" and the draft stays in the box.
        c.findViewById(R.id.imageSave).performClick();
        waitFor("the failure shown", () -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        waitNoDialog();
        assertEquals("A draft", text(c, R.id.custom_etComplaint));
    }

    // ---- J17 ----

    private static ListView popupList() {
        // Takes the latest popup window and follows first children down to its ListView.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(w);
        View v = w.getContentView();
        while (!(v instanceof ListView)) v = ((ViewGroup) v).getChildAt(0);
        return (ListView) v;
    }

    @Test
    public void j17_chatWithAdminsInsideTheDashboard() throws Exception {
        // A second admin account, so the receiver list has two admins besides All.
        String alma = register("Alma Admin", "9000000007", "alma@bms.local", "1", "pw");
        // Stores a message from admin "1" to sam, which the chat shows once that admin is picked.
        JSONObject down = new JSONObject().put("CommonConversationWithAdminDetails", new JSONArray().put(new JSONObject()
                .put("SenderId", "1").put("Message", "Report please").put("ReceiverId", sam).put("EntryDate", "2026-12-17")))
                .put("FileDetails", new JSONArray());
        soap("SaveAdminToSupportDetails", "JsonObject", down.toString());
        SupportDashBoard d = dashboard();
        tap(d.findViewById(R.id.rdChat));
        d.findViewById(R.id.cardAdmin).performClick();
        waitNoDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.cardView).getVisibility());
        d.findViewById(R.id.etAdmin).performClick();
        ListView admins = popupList();
        // Three entries: All first, then the two admins; position 1 shows as "Admin".
        assertEquals(3, admins.getAdapter().getCount());
        assertEquals("All", admins.getAdapter().getItem(0));
        admins.performItemClick(null, 1, 1);
        assertEquals("Admin", ((EditText) d.findViewById(R.id.etAdmin)).getText().toString());
        RecyclerView msgs = d.findViewById(R.id.recyclerView1);
        // Picking an admin loads that conversation: the one stored message.
        waitFor("the conversation", () -> count(msgs) == 1);
        waitNoDialog();
        assertEquals("Report please", text(row(msgs, 0), R.id.tvMessage));

        type(d, R.id.etComplaint, "Here it is");
        File f = attach(d, d.findViewById(R.id.imgAttach), "report.pdf", "%PDF-1.4 report");
        assertEquals("report.pdf", ((TextView) d.findViewById(R.id.tvFileName)).getText().toString());
        d.findViewById(R.id.imageSave).performClick();
        waitFor("my message", () -> count(msgs) == 2);
        waitNoDialog();
        assertEquals("Here it is", text(row(msgs, 1), R.id.tvMessageOwner));
        // The sent message is stored under admin "1" with sam as sender, and its attachment keeps
        // the picked file's name.
        JSONArray seen = rows(soap("GetAdminToSupportDetails", "SenderId", "1", "ReceiverId", sam));   // what the admin's tab reads
        JSONObject mine = seen.getJSONObject(1);
        assertEquals(sam, mine.getString("SenderId"));
        String file = rows(soap("GetAdminToSupportDetailsFile", "ConversationId", mine.getString("ConversationId")))
                .getJSONObject(0).getString("FileName");
        assertEquals(f.getName(), file);

        d.findViewById(R.id.etAdmin).performClick();
        // Position 0 is All: the message goes into the list and also into the second admin's
        // conversation, so All reaches each admin.
        popupList().performItemClick(null, 0, 0);
        waitNoDialog();
        type(d, R.id.etComplaint, "Hello all");
        d.findViewById(R.id.imageSave).performClick();
        waitFor("the message to all", () -> count(msgs) == 3);
        waitNoDialog();
        assertTrue(soap("GetAdminToSupportDetails", "SenderId", alma, "ReceiverId", sam).contains("Hello all"));

        // With the server gone, a send shows "Error".
        server.stop();
        ShadowToast.reset();
        type(d, R.id.etComplaint, "Hello again");
        d.findViewById(R.id.imageSave).performClick();
        waitFor("the failure shown", () -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        waitNoDialog();
    }

    // ---- J18 ----

    @Test
    public void j18_checkInAndOutWithTheDeviceLocation() throws Exception {
        SupportDashBoard d = dashboard();
        Menu m = menu(d);
        assertEquals("Check in", m.findItem(R.id.statuscheckin).getTitle().toString());
        // With no location fix, check in is refused with a toast asking for GPS.
        m.performIdentifierAction(R.id.statuscheckin, 0);
        assertEquals("Location couldnt fetched. Please enable GPS and Restart App.", ShadowToast.getTextOfLatestToast());

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(12.5);
        here.setLongitude(77.25);
        // Simulates a network fix at 12.5, 77.25; idling delivers it to the screen's listener.
        shadowOf((LocationManager) d.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        m.performIdentifierAction(R.id.statuscheckin, 0);
        // A successful check in flips the title to Check out and stores "lat, lng" and a
        // yyyy-MM-dd HH:mm:ss time, with the check-out time still empty.
        waitFor("the check in", () -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Check out", m.findItem(R.id.statuscheckin).getTitle().toString());
        JSONObject rec = rows(soap("GetAttendanceDetailsAgainstSupportId", "SupportId", sam)).getJSONObject(0);
        assertEquals("12.5, 77.25", rec.getString("CheckInLocationAccess"));
        assertTrue(rec.getString("CheckInDateTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("", rec.getString("CheckOutDateTime"));

        ShadowToast.reset();
        // Check out updates the same record (still one row) with the location and a time, and the
        // title returns to Check in.
        m.performIdentifierAction(R.id.statuscheckin, 0);
        waitFor("the check out", () -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Check in", m.findItem(R.id.statuscheckin).getTitle().toString());
        JSONArray all = rows(soap("GetAttendanceDetailsAgainstSupportId", "SupportId", sam));
        assertEquals(1, all.length());
        assertEquals("12.5, 77.25", all.getJSONObject(0).getString("CheckOutLocationAccess"));
        assertTrue(all.getJSONObject(0).getString("CheckOutDateTime").length() > 0);

        // With the server gone: the check in ends its wait with an error, and a dashboard whose
        // client list never loaded still opens its Complaints tab
        server.stop();
        ShadowToast.reset();
        // With the server gone, the check in ends its wait with "Error"; a new dashboard whose
        // client list never loaded still opens the Complaints tab and shows "Error".
        m.performIdentifierAction(R.id.statuscheckin, 0);
        waitFor("the failure shown", () -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        waitNoDialog();
        SupportDashBoard off = Robolectric.buildActivity(SupportDashBoard.class).setup().get();
        waitNoDialog();
        ShadowToast.reset();
        tap(off.findViewById(R.id.rdComplaint));
        waitFor("the complaints' failure", () -> "Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- J19 ----

    @Test
    public void j19_addButtonSendsAMessageToAllAdmins() throws Exception {
        String alma = register("Alma Admin", "9000000007", "alma@bms.local", "1", "pw");
        SupportDashBoard d = dashboard();
        // The add icon on the dashboard starts SupportToAdminSendComplaint.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ivAdd).getVisibility());
        d.findViewById(R.id.ivAdd).performClick();
        SupportToAdminSendComplaint s = Robolectric.buildActivity(SupportToAdminSendComplaint.class,
                started(SupportToAdminSendComplaint.class)).setup().get();
        waitNoDialog();
        // An empty message is refused with the field error "Enter Message" and no request.
        s.findViewById(R.id.btnSend).performClick();
        assertEquals("Enter Message", ((EditText) s.findViewById(R.id.etComplaint)).getError().toString());
        type(s, R.id.etComplaint, "New release tonight");
        s.findViewById(R.id.btnSend).performClick();
        // Sending finishes the screen with a success toast, and each of the two admins'
        // conversations with sam contains the message.
        waitFor("the send", s::isFinishing);
        assertEquals("Message Sent Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(soap("GetAdminToSupportDetails", "SenderId", "1", "ReceiverId", sam).contains("New release tonight"));
        assertTrue(soap("GetAdminToSupportDetails", "SenderId", alma, "ReceiverId", sam).contains("New release tonight"));
    }

    // ---- J5 ----

    private static void assertLoggedOut(Activity a) {
        // After logout: a toast, Login started, login flag false and UId empty, while the FCM
        // token set before stays stored.
        assertEquals("!! Logout Successfully !!", ShadowToast.getTextOfLatestToast());
        assertNotNull(started(Login.class));
        MyPreference p = new MyPreference(a);
        assertEquals(false, p.isLogin());
        assertEquals("", p.getUId());
        assertEquals("token-1", p.getFCM_TOKEN_ID());
    }

    @Test
    public void j5_logoutFromDashboardClientListAndHistory() throws Exception {
        fileComplaint(cora, "1", "Printer is down", "Regular", null);
        // Sets a token first so assertLoggedOut can check it survives logout.
        new MyPreference(RuntimeEnvironment.getApplication()).setFCM_TOKEN_ID("token-1");
        SupportDashBoard d = dashboard();
        menu(d).performIdentifierAction(R.id.logout, 0);
        assertLoggedOut(d);
        assertTrue(d.isFinishing());

        // Logout cleared the stored login, so it is stored again before the next screen.
        loggedInAs(sam, "Sam Support", "2", "9000000002");
        SupportComplaintList l = clientComplaints(cora, "Cora Client", "1");
        // The history is opened from the list before the list logs out, leaving it to log out
        // after the next re-login.
        SupportComplaintHistory h = history(l, 0);
        waitNoDialog();
        menu(l).performIdentifierAction(R.id.logout, 0);
        assertLoggedOut(l);
        assertTrue(l.isFinishing());

        loggedInAs(sam, "Sam Support", "2", "9000000002");
        menu(h).performIdentifierAction(R.id.logout, 0);
        assertLoggedOut(h);
        assertTrue(h.isFinishing());
    }

    // ---- rules and refusals ----

    @Test
    public void refusesAMessageWithoutAdminAComplaintTakenMeanwhileAndADeactivatedSupport() throws Exception {
        String tina = register("Tina Tech", "9000000006", "tina@bms.local", "2", "pw", "1");
        SupportDashBoard chat = dashboard();
        tap(chat.findViewById(R.id.rdChat));
        chat.findViewById(R.id.cardAdmin).performClick();
        waitNoDialog();
        type(chat, R.id.etComplaint, "Anyone there?");
        chat.findViewById(R.id.imageSave).performClick();
        // Sending from the admin chat before choosing a receiver is refused with a toast.
        waitFor("the refusal", () -> "Please select receiver".equals(ShadowToast.getTextOfLatestToast()));

        String ticket = fileComplaint(cora, "1", "Printer is down", "Regular", null);
        SupportComplaintList l = clientComplaints(cora, "Cora Client", "1");
        SupportComplaintHistory h = history(l, 0);
        waitNoDialog();
        // The server gives the ticket to the colleague after this history opened, so Accept is
        // still shown.
        soap("SaveComplaintAcceptedBySupport", "JsonArray",
                new JSONArray().put(new JSONObject().put("TicketNo", ticket).put("SupportId", tina).put("TypeId", "2").put("Status", "UnSolved")).toString());
        ShadowToast.reset();
        h.findViewById(R.id.btnAccept).performClick();
        waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        // The accept is refused with a toast naming the ticket and its current handler, and
        // SupportId is unchanged on the server.
        assertEquals("Complaint " + ticket + " is handled by Tina Tech", ShadowToast.getTextOfLatestToast());
        assertEquals(tina, complaint(cora, "1", ticket).getString("SupportId"));

        // After this call the support account is deactivated: a new dashboard finishes, starts
        // Login and clears the stored login.
        soap("UpdateActiveDeactiveFlag", "UId", sam, "TypeId", "2");
        SupportDashBoard d = Robolectric.buildActivity(SupportDashBoard.class).setup().get();
        waitFor("the account check", d::isFinishing);
        assertNotNull(started(Login.class));
        assertEquals(false, new MyPreference(d).isLogin());
    }
}
