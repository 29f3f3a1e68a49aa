/*
 * Robolectric tests that drive the admin screens end to end against a test server. Each test first
 * puts data on the server through direct SOAP calls, logs in as the admin, opens a screen and
 * checks what its lists, dialogs, toasts and started intents show. Some tests also read the server
 * back to confirm a write. Screen loads run as AsyncTasks, so the tests wait with waitFor, settle
 * or drain before reading views. settle also runs after every test so no loading dialog carries
 * over, and mute points the app at a silent socket to test screens left in the middle of a load.
 */
package com.zenreno.bmssupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.zenreno.bmssupport.beans.AdminSupportHandleClientComplaintBean;
import com.zenreno.bmssupport.beans.AdminSupportUserBean;
import com.zenreno.bmssupport.database.MyPreference;
import com.zenreno.bmssupport.fragments.AdminAdminDashBoardFragment;
import com.zenreno.bmssupport.fragments.AdminClientDashBoardFragment;
import com.zenreno.bmssupport.fragments.AdminMessageFragment;
import com.zenreno.bmssupport.fragments.AdminSuggestionDashBoardFragment;
import com.zenreno.bmssupport.fragments.AdminSupportDashBoardFragment;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Issue 6, the admin jobs: J20-J28 and J5 from the admin screens. */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest extends AppTestBase {

    // ---- setting up server state as the other roles' screens would ----------------------------

    private static String complaint(String clientId, String productId, String text, String fileName, byte[] file) throws Exception {
        // When a file is given, it goes inside the JSON as base64 with its name. The complaint
        // type is always Regular, and the returned string is used as the ticket number elsewhere.
        JSONArray files = new JSONArray();
        if (file != null) {
            files.put(new JSONObject().put("File", android.util.Base64.encodeToString(file, android.util.Base64.DEFAULT)).put("FileName", fileName));
        }
        return fileComplaint(clientId, productId, text, "Regular", files);
    }

    private static void accept(String ticket, String supportId) throws Exception {
        // Marks the ticket as accepted by this support member, with TypeId 2 and status UnSolved.
        // A reply without Success fails the test at once.
        JSONArray a = new JSONArray().put(new JSONObject().put("TicketNo", ticket).put("SupportId", supportId)
                .put("TypeId", "2").put("Status", "UnSolved"));
        assertTrue(soap("SaveComplaintAcceptedBySupport", "JsonArray", a.toString()).contains("Success"));
    }

    private static void solve(String ticket, String supportId, String fileName, byte[] file) throws Exception {
        JSONArray files = new JSONArray();
        if (file != null) {
            files.put(new JSONObject().put("File", android.util.Base64.encodeToString(file, android.util.Base64.DEFAULT)).put("FileName", fileName));
        }
        // Adds a history entry from the support member with remark Solved and optional files. The
        // history screen later shows it as a row with status Solved.
        JSONObject h = new JSONObject().put("CommonComplaintHistoryDetails", new JSONObject().put("TicketNo", ticket)
                .put("UId", supportId).put("TypeId", "2").put("ComplaintRemark", "Solved")).put("MComplaintHistoryDetails", files);
        assertTrue(soap("SaveComplaintHistoryDetails", "JsonObject", h.toString()).contains("Success"));
    }

    /** A member as the admin lists show it (GetMemberListAgainstTypeId), for screens started with USER_BEAN. */
    private static AdminSupportUserBean member(String typeId, String uid) throws Exception {
        // Looks the member up in the admin list for that type, so the bean carries every field the
        // screens read from USER_BEAN. An unknown uid fails the test.
        JSONArray arr = new JSONObject(soap("GetMemberListAgainstTypeId", "TypeId", typeId)).getJSONArray("ResultArray");
        for (int i = 0; i < arr.length(); i++) {
            if (arr.getJSONObject(i).getString("UId").equals(uid)) {
                return new AdminSupportUserBean(arr.getJSONObject(i));
            }
        }
        throw new AssertionError("no member " + uid);
    }

    private static AdminSupportHandleClientComplaintBean complaintBean(String supportId, String ticket) throws Exception {
        // Finds the ticket among the complaints listed for that support member. The complaint must
        // have been accepted by that member first, or the lookup fails.
        JSONArray arr = new JSONObject(soap("GetComplaintDetailsAgainstSupportId", "SupportId", supportId)).getJSONArray("ResultArray");
        for (int i = 0; i < arr.length(); i++) {
            if (arr.getJSONObject(i).getString("TicketNo").equals(ticket)) {
                return new AdminSupportHandleClientComplaintBean(arr.getJSONObject(i));
            }
        }
        throw new AssertionError("no complaint " + ticket);
    }

    private static String activeFlag(String uid, String typeId) throws Exception {
        // Reads the active flag as a string, e.g. "False" after a deactivation.
        return new JSONObject(soap("GetActiveDeactiveFlag", "UId", uid, "TypeId", typeId)).getString("ResultArray");
    }

    private static void asAdmin() {
        // The tests treat "1" as the admin's user id and type id, as in ReceiverId "1" and the
        // deactivation call further down.
        loggedInAs("1", "Admin", "1", "9000000001");
    }

    // ---- reading the screens ------------------------------------------------------------------

    /** Lays the list out (as a frame would) and returns its rows. */
    private static List<View> rows(RecyclerView rv) {
        // Without a measure and layout pass, a RecyclerView under Robolectric has no child views.
        // A height of 8000 pixels leaves room for every row these tests create.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    /**
     * Returns one entry per laid-out row, in screen order, so list order can be compared with
     * assertEquals.
     */
    private static List<String> texts(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(rv)) {
            texts.add(text(row, id));
        }
        return texts;
    }



    /**
     * Returns null when no row matches. Callers then reading a field from it fail with a
     * NullPointerException, which fails the test.
     */
    private static View rowWith(RecyclerView rv, int id, String value) {
        for (View row : rows(rv)) {
            if (text(row, id).equals(value)) {
                return row;
            }
        }
        return null;
    }


    private static AdminDashBoard dashboard() {
        // setup takes the activity through create, start and resume to visible, so the tab
        // fragments and their first loads start here.
        return Robolectric.buildActivity(AdminDashBoard.class).setup().get();
    }

    private static <T extends Fragment> T tab(AdminDashBoard a, Class<T> type) {
        // Only fragments the fragment manager already holds are found, which is why the tests
        // select the later tabs before reading them.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static void selectTab(AdminDashBoard a, int index) {
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(index).select();
        // Idling the main looper lets the page change and the fragment's lifecycle callbacks run
        // before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted(Activity a, Class<?> screen) {
        // getNextStartedActivity consumes the intent, so each call returns the next one, and a
        // second check cannot see the same start again.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Sets the intent's component to the screen, so either an intent taken from nextStarted or
        // a bare Intent with extras can start it.
        return Robolectric.buildActivity(screen, intent.setClassName(RuntimeEnvironment.getApplication(), screen.getName())).setup().get();
    }


    private static boolean loading() {
        // A ProgressDialog that is still showing means some screen load has not yet delivered its
        // result.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Waits until every task started so far has run and delivered its result. */
    private static void drain() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // AsyncTask's serial executor runs tasks one at a time in submission order, so this marker
        // runs only after every task queued before it. Idling the main looper afterwards delivers
        // their onPostExecute calls.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Points the app at a port that takes calls and never answers; closing it fails them. */
    private static ServerSocket mute() throws Exception {
        // Port 0 picks any free port on the machine.
        ServerSocket mute = new ServerSocket(0);
        System.setProperty(HttpTransportSE.SERVER_PROPERTY, "http://127.0.0.1:" + mute.getLocalPort());
        return mute;
    }

    /** Lets every screen load finish, so no task outlives its server. */
    @After
    public void settle() throws Exception {
        // Also called in the middle of tests, so a screen's load finishes before the next step
        // clicks or reads toasts.
        waitFor("the loads to finish", () -> !loading());
    }

    // ---- J20 ----------------------------------------------------------------------------------

    @Test
    public void dashboardHasFiveTitledTabsAndItsMenuOpensClientMembers() throws Exception {
        // The tab order matters: selectTab indexes elsewhere in this file rely on Admin being 2,
        // Admin Messages 3 and Suggestion 4.
        asAdmin();
        AdminDashBoard a = dashboard();
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Support", "Client", "Admin", "Admin Messages", "Suggestion"), titles);
        selectTab(a, 4);
        assertEquals(4, ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        // isResumed confirms the selected page's fragment is running, not just that it exists.
        assertTrue(tab(a, AdminSuggestionDashBoardFragment.class).isResumed());
        // Lets the Suggestion tab's load finish before the menu starts another screen.
        settle();

        shadowOf(a).clickMenuItem(R.id.client_member);
        nextStarted(a, ClientMemberList.class);
    }

    // ---- J21 ----------------------------------------------------------------------------------

    @Test
    public void supportTabListsMembersWithPendingCountsSearchesAndOpensOne() throws Exception {
        // Two support members and one client. Only the first member gets an accepted complaint, so
        // their pending counts are 1 and 0.
        String sam = register("Sam Support", "9100000001", "sam@bms.local", "2", "pw1", "1");
        String tara = register("Tara Tech", "9100000002", "tara@bms.local", "2", "pw2", "2");
        String carl = register("Carl Client", "9200000001", "carl@bms.local", "3", "pw3", "1");
        accept(complaint(carl, "1", "Ledger totals are wrong", null, null), sam);
        asAdmin();
        AdminDashBoard a = dashboard();
        View support = tab(a, AdminSupportDashBoardFragment.class).getView();
        RecyclerView rv = support.findViewById(R.id.rvmemberList);
        waitFor("the support members", () -> count(rv) == 2);

        assertEquals("1", text(rowWith(rv, R.id.tvName, "Sam Support"), R.id.tvPending));
        assertEquals("0", text(rowWith(rv, R.id.tvName, "Tara Tech"), R.id.tvPending));
        // A row shows Activate while its member is active. The admin-tab test shows the text
        // turning to Deactivate after a toggle.
        assertEquals("Activate", text(rowWith(rv, R.id.tvName, "Tara Tech"), R.id.tvStatus));
        // The tab stores the listed support ids comma-separated in preferences. They are compared
        // as sets because the order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList(sam, tara)),
                new HashSet<>(Arrays.asList(new MyPreference(a).getSUPPORT_IDS().split(","))));

        ((EditText) support.findViewById(R.id.etsearchDashboard)).setText("tara");
        // The search ignores case: lowercase text finds the capitalised name, leaving one row.
        waitFor("the search", () -> count(rv) == 1);
        assertEquals(Arrays.asList("Tara Tech"), texts(rv, R.id.tvName));
        rows(rv).get(0).performClick();
        Intent next = nextStarted(a, AdminSupportHandleClientComplaintList.class);
        // The row passes its member to the next screen as the Parcelable USER_BEAN extra.
        assertEquals(tara, ((AdminSupportUserBean) next.getParcelableExtra("USER_BEAN")).getUid());
    }

    // ---- J22 ----------------------------------------------------------------------------------

    @Test
    public void supportMemberScreenFiltersComplaintsTogglesTheMemberAndShowsAttendance() throws Exception {
        // One complaint is accepted and then solved, and a second is only accepted. The expected
        // counts are therefore 2 in total, 1 solved and 1 unsolved.
        String sam = register("Sam Support", "9100000001", "sam@bms.local", "2", "pw1", "1");
        String carl = register("Carl Client", "9200000001", "carl@bms.local", "3", "pw3", "1");
        String solved = complaint(carl, "1", "Ledger totals are wrong", null, null);
        accept(solved, sam);
        solve(solved, sam, null, null);
        String open = complaint(carl, "1", "Printer setup fails", null, null);
        accept(open, sam);
        JSONObject in = new JSONObject().put("UId", sam).put("CheckInDateTime", "17-12-2026 09:05 AM")
                .put("CheckInLocationAccess", "Yes").put("CheckInLocationName", "Head Office");
        JSONObject out = new JSONObject().put("UId", sam).put("CheckOutDateTime", "17-12-2026 06:10 PM")
                .put("CheckOutLocationAccess", "Yes").put("CheckOutLocationName", "Client Site");
        // Check-in and check-out are posted as two separate attendance entries, yet the attendance
        // screen shows them as a single day row.
        assertTrue(soap("SupportAttendanceDetails", "JsonArray", new JSONArray().put(in).toString()).contains("Success"));
        assertTrue(soap("SupportAttendanceDetails", "JsonArray", new JSONArray().put(out).toString()).contains("Success"));
        asAdmin();

        AdminSupportHandleClientComplaintList s = open(AdminSupportHandleClientComplaintList.class,
                new Intent().putExtra("USER_BEAN", member("2", sam)));
        assertEquals("Sam Support", text(s, R.id.tvName));
        // Waits on the total; the solved and unsolved counts are then read without a separate
        // wait.
        waitFor("the totals", () -> text(s, R.id.tvTotalComplaint).equals("2"));
        assertEquals("1", text(s, R.id.tvSolve));
        assertEquals("1", text(s, R.id.tvUnSolve));
        RecyclerView rv = s.findViewById(R.id.recycler_view);
        waitFor("the complaints", () -> count(rv) == 2);

        // Tapping a count filters the list to that status, and tapping the total clears the filter
        // again.
        s.findViewById(R.id.tvSolve).performClick();
        waitFor("the solved filter", () -> count(rv) == 1);
        assertEquals(Arrays.asList(solved), texts(rv, R.id.tvTickitNumber));
        s.findViewById(R.id.tvTotalComplaint).performClick();
        waitFor("all complaints", () -> count(rv) == 2);
        ((EditText) s.findViewById(R.id.etSearch)).setText("printer");
        waitFor("the search", () -> count(rv) == 1);
        assertEquals(Arrays.asList(open), texts(rv, R.id.tvTickitNumber));
        rows(rv).get(0).performClick();
        Intent history = nextStarted(s, AdminClientComplaintHistory.class);
        assertEquals(open, ((AdminSupportHandleClientComplaintBean) history.getParcelableExtra("COMPLAINT_BEAN")).getTicketNo());

        // The options menu is built into a RoboMenu by hand, so its item's title can be read and
        // the item selected directly.
        RoboMenu menu = new RoboMenu(s);
        s.onCreateOptionsMenu(menu);
        MenuItem status = menu.findItem(R.id.status);
        // An active member's menu offers Deactivate. After a successful toggle, the same item
        // reads Activate and the server flag is "False".
        assertEquals("Deactivate", status.getTitle().toString());
        s.onOptionsItemSelected(status);
        waitFor("the toggle", () -> ShadowToast.showedToast("Successfully Update"));
        assertEquals("Activate", status.getTitle().toString());
        assertEquals("False", activeFlag(sam, "2"));

        s.findViewById(R.id.tvAttendence).performClick();
        ViewAttendenceActivity v = open(ViewAttendenceActivity.class, nextStarted(s, ViewAttendenceActivity.class));
        RecyclerView days = v.findViewById(R.id.recycler_view_attendence);
        // The two attendance posts must show as one row, carrying both the check-in and the
        // check-out values.
        waitFor("the attendance", () -> count(days) == 1);
        View day = rows(days).get(0);
        assertEquals("17-12-2026 09:05 AM", text(day, R.id.tvCheckIn));
        assertEquals("Head Office", text(day, R.id.tvCheckInLoation));
        assertEquals("17-12-2026 06:10 PM", text(day, R.id.tvCheckOut));
        assertEquals("Client Site", text(day, R.id.tvCheckOutLoation));
    }

    // ---- J23 ----------------------------------------------------------------------------------

    @Test
    public void clientTabOpensAClientsComplaintsWithTotalsFilterAndSearch() throws Exception {
        // The second complaint is never accepted, so it has no support name and no status, and the
        // client's pending count is 1.
        String sam = register("Sam Support", "9100000001", "sam@bms.local", "2", "pw1", "1", "2");
        String carl = register("Carl Client", "9200000001", "carl@bms.local", "3", "pw3", "1", "2");
        register("Dina Doe", "9200000002", "dina@bms.local", "3", "pw4", "3");
        String solved = complaint(carl, "1", "Ledger totals are wrong", null, null);
        accept(solved, sam);
        solve(solved, sam, null, null);
        String open = complaint(carl, "2", "Payslip is missing", null, null);
        asAdmin();
        AdminDashBoard a = dashboard();
        RecyclerView clients = tab(a, AdminClientDashBoardFragment.class).getView().findViewById(R.id.RvAdminCllientDashboard);
        // The wait covers the pending count as well as the row total, so neither is read before it
        // has been filled in.
        waitFor("the clients with counts", () -> count(clients) == 2
                && "1".equals(text(rowWith(clients, R.id.tvName, "Carl Client"), R.id.tvPending)));
        assertEquals("0", text(rowWith(clients, R.id.tvName, "Dina Doe"), R.id.tvPending));
        rowWith(clients, R.id.tvName, "Carl Client").performClick();
        Intent next = nextStarted(a, AdminClientComplaintList.class);
        // The dashboard's loads finish first, so their toasts and dialogs do not mix with the next
        // screen's.
        settle();

        AdminClientComplaintList c = open(AdminClientComplaintList.class, next);
        assertEquals("Carl Client", text(c, R.id.tvName));
        waitFor("the totals", () -> text(c, R.id.tvTotalComplaint).equals("2"));
        assertEquals("1", text(c, R.id.tvSolve));
        assertEquals("1", text(c, R.id.tvUnSolve));
        RecyclerView rv = c.findViewById(R.id.recycler_view);
        waitFor("the complaints", () -> count(rv) == 2);
        // On the client screen the unsolved filter keeps only the complaint that was never
        // accepted.
        c.findViewById(R.id.tvUnSolve).performClick();
        waitFor("the unsolved filter", () -> count(rv) == 1);
        assertEquals(Arrays.asList(open), texts(rv, R.id.tvTickitNumber));
        c.findViewById(R.id.tvTotalComplaint).performClick();
        waitFor("all complaints", () -> count(rv) == 2);
        ((EditText) c.findViewById(R.id.etSearch)).setText("ledger");
        waitFor("the search", () -> count(rv) == 1);
        assertEquals(Arrays.asList(solved), texts(rv, R.id.tvTickitNumber));
        rows(rv).get(0).performClick();
        Intent history = nextStarted(c, AdminClientComplaintHistory.class);
        assertEquals(solved, ((AdminSupportHandleClientComplaintBean) history.getParcelableExtra("COMPLAINT_BEAN")).getTicketNo());
        // The history screen receives both the complaint and its client, as two Parcelable extras.
        assertEquals(carl, ((AdminSupportUserBean) history.getParcelableExtra("USER_BEAN")).getUid());
        // the row that showed the solved complaint now shows the open one: no support name, no status
        ((EditText) c.findViewById(R.id.etSearch)).setText("");
        waitFor("all complaints", () -> count(rv) == 2);
        // Once the search is cleared, the row for the unaccepted complaint must show a blank
        // support name and status. A recycled row must not keep the solved complaint's text.
        assertEquals("", text(rowWith(rv, R.id.tvTickitNumber, open), R.id.tvSupportName));
        assertEquals("", text(rowWith(rv, R.id.tvTickitNumber, open), R.id.tvStatus));
    }

    // ---- J24 ----------------------------------------------------------------------------------

    @Test
    public void complaintHistoryShowsEntriesAndOpensBothAttachments() throws Exception {
        String sam = register("Sam Support", "9100000001", "sam@bms.local", "2", "pw1", "1");
        String carl = register("Carl Client", "9200000001", "carl@bms.local", "3", "pw3", "1");
        // The attachments are checked by their downloaded bytes, so the stored content is
        // compared, not just the file names.
        byte[] receipt = "%PDF-1.4 receipt".getBytes(StandardCharsets.US_ASCII);
        byte[] fix = "steps taken".getBytes(StandardCharsets.US_ASCII);
        String ticket = complaint(carl, "1", "Ledger totals are wrong", "receipt.pdf", receipt);
        accept(ticket, sam);
        solve(ticket, sam, "fix.txt", fix);
        // A third history entry, posted by the client with remark UnSolved and its own file, gives
        // three rows: Accept, Solved and UnSolved.
        JSONObject reopen = new JSONObject().put("CommonComplaintHistoryDetails", new JSONObject().put("TicketNo", ticket)
                .put("UId", carl).put("TypeId", "3").put("ComplaintRemark", "UnSolved")).put("MComplaintHistoryDetails", new JSONArray()
                .put(new JSONObject().put("File", android.util.Base64.encodeToString(fix, android.util.Base64.DEFAULT)).put("FileName", "again.txt")));
        assertTrue(soap("SaveComplaintHistoryDetails", "JsonObject", reopen.toString()).contains("Success"));
        asAdmin();

        AdminClientComplaintHistory h = open(AdminClientComplaintHistory.class, new Intent()
                .putExtra("COMPLAINT_BEAN", complaintBean(sam, ticket)).putExtra("USER_BEAN", member("3", carl)));
        assertEquals(ticket, text(h, R.id.tvTickitNumber));
        assertEquals("Carl Client", text(h, R.id.tvClientName));
        // Product id 1 is shown by its name, which the screen gets from the server.
        assertEquals("BMS Accounting", text(h, R.id.tvItemName));
        assertEquals("Ledger totals are wrong", text(h, R.id.tvComplaint));
        waitFor("the complaint's file", () -> text(h, R.id.tvFileName).equals("receipt.pdf"));
        RecyclerView rv = h.findViewById(R.id.rvComplaintHistory);
        waitFor("the history", () -> count(rv) == 3);
        // Laying out the rows binds them, which starts each row's file lookup. drain on the next
        // line then waits for those lookups.
        rows(rv);
        drain(); // every row's file lookup has answered before any result reaches its row
        assertEquals("fix.txt", text(rowWith(rv, R.id.tvStatus, "Solved"), R.id.tvFile));
        assertEquals("again.txt", text(rowWith(rv, R.id.tvStatus, "UnSolved"), R.id.tvFile));
        assertNotNull(rowWith(rv, R.id.tvStatus, "Accept"));
        assertEquals("Sam Support", text(rowWith(rv, R.id.tvStatus, "Solved"), R.id.tvSupportName));

        // Opening an attachment fires an ACTION_VIEW intent whose data string is fetched with
        // download, so the bytes can be compared with what was posted.
        rowWith(rv, R.id.tvStatus, "Solved").findViewById(R.id.tvFile).performClick();
        Intent view = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertArrayEquals(fix, download(view.getDataString()));
        h.findViewById(R.id.tvFileName).performClick();
        view = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertArrayEquals(receipt, download(view.getDataString()));
    }

    // ---- J25 ----------------------------------------------------------------------------------

    @Test
    public void adminTabAsksAndDeactivatesAnAdmin() throws Exception {
        // A second admin is registered. The list also holds the logged-in admin, which gives two
        // rows.
        String ann = register("Ann Admin", "9000000002", "ann@bms.local", "1", "pw5");
        asAdmin();
        AdminDashBoard a = dashboard();
        selectTab(a, 2);
        RecyclerView rv = tab(a, AdminAdminDashBoardFragment.class).getView().findViewById(R.id.rv_sDashBoard);
        waitFor("the admins", () -> count(rv) == 2);
        settle();
        assertEquals("Activate", text(rowWith(rv, R.id.tvName, "Ann Admin"), R.id.tvStatus));
        assertEquals("0", text(rowWith(rv, R.id.tvName, "Ann Admin"), R.id.tvPending));

        // Tapping a row asks for confirmation first, and only the positive button sends the
        // toggle.
        rowWith(rv, R.id.tvName, "Ann Admin").performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Want to Deactivate Admin !", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the toggle", () -> ShadowToast.showedToast("Successfully Update"));
        assertEquals("False", activeFlag(ann, "1"));
        // The row's status text updates in place after the toggle, without the tab being reloaded.
        assertEquals("Deactivate", text(rowWith(rv, R.id.tvName, "Ann Admin"), R.id.tvStatus));
    }

    // ---- J26 ----------------------------------------------------------------------------------

    @Test
    public void messagesTabSendsAFileToASupportMemberWhoSeesIt() throws Exception {
        String sam = register("Sam Support", "9100000001", "sam@bms.local", "2", "pw1", "1");
        register("Tara Tech", "9100000002", "tara@bms.local", "2", "pw2", "2");
        File notes = new File(Files.createTempDirectory("att").toFile(), "notes.txt");
        Files.write(notes.toPath(), "meeting at ten".getBytes(StandardCharsets.US_ASCII));
        // A message from the support member to receiver "1" is posted directly, so the
        // conversation starts with one entry.
        JSONObject fromSam = new JSONObject().put("CommonConversationWithAdminDetails", new JSONArray().put(new JSONObject()
                .put("SenderId", sam).put("Message", "Ledger fixed").put("ReceiverId", "1").put("EntryDate", "2026-12-17")))
                .put("FileDetails", new JSONArray());
        assertTrue(soap("SaveSupportToAdminDetails", "JsonObject", fromSam.toString()).contains("Success"));
        asAdmin();
        AdminDashBoard a = dashboard();
        selectTab(a, 3);
        settle();
        View m = tab(a, AdminMessageFragment.class).getView();

        m.findViewById(R.id.etSupport).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView picker = (ListView) popup.getContentView();
        // The picker entries are searched by name because only "All" has a known position. If a
        // name appeared twice, the last match would be kept.
        int pos = -1;
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            if ("Sam Support".equals(picker.getAdapter().getItem(i))) {
                pos = i;
            }
        }
        // performItemClick, given a view from the adapter, runs the popup's item listener just as
        // a tap would.
        picker.performItemClick(picker.getAdapter().getView(pos, null, picker), pos, pos);
        assertEquals("Sam Support", text(m, R.id.etSupport));
        RecyclerView rv = m.findViewById(R.id.adminMassegeRecyclerView);
        waitFor("the conversation", () -> count(rv) == 1);
        assertEquals("Sam Support", text(rows(rv).get(0), R.id.tvName));
        assertEquals("Ledger fixed", text(rows(rv).get(0), R.id.tvMessage));

        m.findViewById(R.id.imgAttach).performClick();
        PopupMenu attach = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's click listener is called directly with the gallery item, which should start
        // an ACTION_GET_CONTENT picker for result.
        shadowOf(attach).getOnMenuItemClickListener().onMenuItemClick(attach.getMenu().findItem(R.id.menuGallery));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The test answers the picker with a file Uri. The screen then shows just the file's name,
        // without its directory.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        assertEquals("notes.txt", text(m, R.id.tvFileName));
        ((EditText) m.findViewById(R.id.etComplaint)).setText("Please check the ledger");
        m.findViewById(R.id.imageSave).performClick();

        // The sent message is appended as the second row, the text field is cleared, and the row's
        // attachment icon becomes visible.
        waitFor("the sent message", () -> count(rv) == 2);
        View row = rows(rv).get(1);
        assertEquals("Please check the ledger", text(row, R.id.tvMessageOwner));
        assertEquals("", text(m, R.id.etComplaint));
        assertEquals(View.VISIBLE, row.findViewById(R.id.attachment1).getVisibility());
        row.findViewById(R.id.attachment1).performClick();
        FileNameViewActivity f = open(FileNameViewActivity.class, nextStarted(a, FileNameViewActivity.class));
        waitFor("the file name", () -> text(f, R.id.fileName).equals("notes.txt"));
        f.findViewById(R.id.fileName).performClick();
        Intent view = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertArrayEquals(Files.readAllBytes(notes.toPath()), download(view.getDataString()));

        // J17: the support member's side of the same conversation
        JSONArray seen = new JSONObject(soap("GetSupportToAdminDetails", "SenderId", "1", "ReceiverId", sam)).getJSONArray("ResultArray");
        // The support member's side reads the same two entries. The admin's reply is listed with
        // sender name Admin.
        assertEquals(2, seen.length());
        assertEquals("Please check the ledger", seen.getJSONObject(1).getString("Message"));
        assertEquals("Admin", seen.getJSONObject(1).getString("SenderName"));
    }

    // ---- J27 ----------------------------------------------------------------------------------

    @Test
    public void suggestionTabListsTheClientsSuggestions() throws Exception {
        String carl = register("Carl Client", "9200000001", "carl@bms.local", "3", "pw3", "1");
        // A suggestion is posted as the client would post it, so the tab should list exactly this
        // one.
        assertTrue(soap("SuggestionForm", "ClientId", carl, "Name", "Carl Client", "Suggestion", "Add a dark theme",
                "ContactNo", "9200000001").contains("Success"));
        asAdmin();
        AdminDashBoard a = dashboard();
        selectTab(a, 4);
        RecyclerView rv = tab(a, AdminSuggestionDashBoardFragment.class).getView().findViewById(R.id.rv_suggestion);
        waitFor("the suggestions", () -> count(rv) == 1);
        View row = rows(rv).get(0);
        assertEquals("Carl Client", text(row, R.id.tvName));
        assertEquals("9200000001", text(row, R.id.tvMobile));
        assertEquals("Add a dark theme", text(row, R.id.tvSuggestion));
        // Only the date's shape is checked: two digits, slash, two digits, slash, four digits,
        // then a space. The actual value depends on when the suggestion was saved.
        assertTrue(text(row, R.id.tvDate).matches("\\d\\d/\\d\\d/\\d{4} .*"));
    }

    // ---- J28 ----------------------------------------------------------------------------------

    @Test
    public void clientMembersLeadToAProductsValidity() throws Exception {
        String carl = register("Carl Client", "9200000001", "carl@bms.local", "3", "pw3", "1", "2");
        register("Dina Doe", "9200000002", "dina@bms.local", "3", "pw4", "3");
        asAdmin();
        ClientMemberList list = Robolectric.buildActivity(ClientMemberList.class).setup().get();
        RecyclerView clients = list.findViewById(R.id.recycler_view_client);
        waitFor("the clients", () -> count(clients) == 2);
        ((EditText) list.findViewById(R.id.et_search_client)).setText("carl");
        waitFor("the search", () -> count(clients) == 1);
        // The filtered single row leads to that client's product list.
        rows(clients).get(0).performClick();

        ClientSearchForProduct products = open(ClientSearchForProduct.class, nextStarted(list, ClientSearchForProduct.class));
        assertEquals("Carl Client", text(products, R.id.tvName));
        RecyclerView rv = products.findViewById(R.id.recycler_view_product);
        waitFor("the products", () -> count(rv) == 2);
        ((EditText) products.findViewById(R.id.et_search_product)).setText("payroll");
        waitFor("the search", () -> count(rv) == 1);
        assertEquals(Arrays.asList("BMS Payroll"), texts(rv, R.id.tvItemName));
        rows(rv).get(0).performClick();

        UpdateProductValidity u = open(UpdateProductValidity.class, nextStarted(products, UpdateProductValidity.class));
        assertEquals("Carl Client", text(u, R.id.etName));
        assertEquals("BMS Payroll", text(u, R.id.etProductName));
        u.findViewById(R.id.etExpDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 is January and the field shows
        // day-month-year with month 01.
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("15-01-2030", text(u, R.id.etExpDate));
        u.findViewById(R.id.btnSave).performClick();
        // The screen finishes only after a successful save, so isFinishing marks that the save has
        // completed.
        waitFor("the save", () -> u.isFinishing());
        assertEquals("Save", ShadowToast.getTextOfLatestToast());
        // Only product 2 gets the date and ValidityId 0. Every other product the client holds
        // keeps an empty ExpDate.
        JSONArray held = new JSONObject(soap("GetProductListAgainstUId", "UId", carl)).getJSONArray("ResultArray");
        for (int i = 0; i < held.length(); i++) {
            JSONObject p = held.getJSONObject(i);
            if (p.getString("ProductId").equals("2")) {
                assertEquals("15-01-2030", p.getString("ExpDate"));
                assertEquals("0", p.getString("ValidityId"));
            } else {
                assertEquals("", p.getString("ExpDate"));
            }
        }
    }

    @Test
    public void validityNeedsADateUnlessItNeverExpires() throws Exception {
        String carl = register("Carl Client", "9200000001", "carl@bms.local", "3", "pw3", "1");
        asAdmin();
        UpdateProductValidity u = open(UpdateProductValidity.class, new Intent().putExtra("user_id", carl)
                .putExtra("USER_NAME", "Carl Client").putExtra("PRODUCT_ID", "1").putExtra("PRODUCT_NAME", "BMS Accounting"));
        // With no date picked, the save is refused with a toast and the screen stays open. The
        // server's ExpDate remains empty, checked just below.
        u.findViewById(R.id.btnSave).performClick();
        assertEquals("Please select date", ShadowToast.getTextOfLatestToast());
        assertFalse(u.isFinishing());
        assertEquals("", new JSONObject(soap("GetProductListAgainstUId", "UId", carl)).getJSONArray("ResultArray")
                .getJSONObject(0).getString("ExpDate"));

        // Choosing no-expiry hides the date field and lets the save go through, which stores
        // ValidityId "1" instead of a date.
        u.findViewById(R.id.rbNoExpiry).performClick();
        assertEquals(View.INVISIBLE, u.findViewById(R.id.etExpDate).getVisibility());
        u.findViewById(R.id.btnSave).performClick();
        waitFor("the save", () -> u.isFinishing());
        assertEquals("Save", ShadowToast.getTextOfLatestToast());
        assertEquals("1", new JSONObject(soap("GetProductListAgainstUId", "UId", carl)).getJSONArray("ResultArray")
                .getJSONObject(0).getString("ValidityId"));
    }

    @Test
    public void aBlankMessageIsRefusedAndAllReachesEverySupportMember() throws Exception {
        String sam = register("Sam Support", "9100000001", "sam@bms.local", "2", "pw1", "1");
        String tara = register("Tara Tech", "9100000002", "tara@bms.local", "2", "pw2", "2");
        asAdmin();
        AdminDashBoard a = dashboard();
        selectTab(a, 3);
        settle();
        View m = tab(a, AdminMessageFragment.class).getView();
        // Sending with no text sets an error on the message field instead of sending anything.
        m.findViewById(R.id.imageSave).performClick();
        assertEquals("Enter Message", ((EditText) m.findViewById(R.id.etComplaint)).getError().toString());

        m.findViewById(R.id.etSupport).performClick();
        ListView picker = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The first picker entry is All. Choosing it sends one message to every support member,
        // and each member then reads exactly one entry.
        assertEquals("All", picker.getAdapter().getItem(0));
        picker.performItemClick(picker.getAdapter().getView(0, null, picker), 0, 0);
        settle();
        ((EditText) m.findViewById(R.id.etComplaint)).setText("Office closed on Friday");
        m.findViewById(R.id.imageSave).performClick();
        RecyclerView rv = m.findViewById(R.id.adminMassegeRecyclerView);
        waitFor("the sent message", () -> count(rv) == 1);
        assertEquals("Office closed on Friday", text(rows(rv).get(0), R.id.tvMessageOwner));
        for (String member : Arrays.asList(sam, tara)) {
            JSONArray seen = new JSONObject(soap("GetSupportToAdminDetails", "SenderId", "1", "ReceiverId", member)).getJSONArray("ResultArray");
            assertEquals(1, seen.length());
            assertEquals("Office closed on Friday", seen.getJSONObject(0).getString("Message"));
        }
    }

    // ---- J5 -----------------------------------------------------------------------------------

    private static void assertLoggedOut(Activity from) {
        // Logout must start Login, show its toast, and clear both the login flag and the stored
        // uid. The toast record is reset so the next call checks only its own logout.
        nextStarted(from, Login.class);
        assertTrue(ShadowToast.showedToast("!! Logout Successfully !!"));
        ShadowToast.reset();
        MyPreference pref = new MyPreference(from);
        assertFalse(pref.isLogin());
        assertEquals("", pref.getUId());
    }

    @Test
    public void logsOutFromTheDashboardTheSupportMemberScreenAndTheHistory() throws Exception {
        String sam = register("Sam Support", "9100000001", "sam@bms.local", "2", "pw1", "1");
        String carl = register("Carl Client", "9200000001", "carl@bms.local", "3", "pw3", "1");
        String ticket = complaint(carl, "1", "Ledger totals are wrong", null, null);
        accept(ticket, sam);

        asAdmin();
        AdminDashBoard a = dashboard();
        settle();
        shadowOf(a).clickMenuItem(R.id.logout);
        assertLoggedOut(a);
        assertTrue(a.isFinishing());

        // asAdmin is repeated before each screen because the previous logout cleared the login.
        asAdmin();
        AdminSupportHandleClientComplaintList s = open(AdminSupportHandleClientComplaintList.class,
                new Intent().putExtra("USER_BEAN", member("2", sam)));
        settle();
        shadowOf(s).clickMenuItem(R.id.logout);
        assertLoggedOut(s);
        assertTrue(s.isFinishing());

        asAdmin();
        AdminClientComplaintHistory h = open(AdminClientComplaintHistory.class, new Intent()
                .putExtra("COMPLAINT_BEAN", complaintBean(sam, ticket)).putExtra("USER_BEAN", member("3", carl)));
        settle();
        shadowOf(h).clickMenuItem(R.id.logout);
        assertLoggedOut(h);
        assertTrue(h.isFinishing());
    }

    // ---- rules and error paths ----------------------------------------------------------------

    @Test
    public void emptyListsAndADeactivatedAdmin() throws Exception {
        asAdmin();
        AdminDashBoard a = dashboard();
        settle();
        // no support member and no client yet: a message, no crash
        assertTrue(ShadowToast.showedToast("No Record Found"));
        assertFalse(a.isFinishing());
        // With no members listed, the tab never sets an adapter, so getAdapter stays null.
        assertNull(((RecyclerView) tab(a, AdminSupportDashBoardFragment.class).getView().findViewById(R.id.rvmemberList)).getAdapter());

        // once deactivated, the dashboard's account check logs him out
        assertTrue(soap("UpdateActiveDeactiveFlag", "UId", "1", "TypeId", "1").contains("Successfully Update"));
        ShadowToast.reset();
        // A fresh dashboard runs its account check, finds the admin deactivated, and logs out by
        // itself.
        AdminDashBoard again = dashboard();
        waitFor("the logout", () -> again.isFinishing());
        assertLoggedOut(again);
    }

    @Test
    public void screensLeftWhileLoadingAndAFailedSendLeaveNoDialogOrCrash() throws Exception {
        asAdmin();
        // Against the silent socket, the member list's load hangs mid-call, so its progress dialog
        // stays up until the screen is destroyed.
        ServerSocket mute = mute();
        ActivityController<ClientMemberList> list = Robolectric.buildActivity(ClientMemberList.class).setup();
        assertTrue(loading());
        list.pause().stop().destroy();
        assertFalse("the member list's dialog went with it", loading());
        // Closing the socket fails the hung call, and drain lets its task deliver to the destroyed
        // screen, which must not crash.
        mute.close();
        drain();

        mute = mute();
        // The dashboard is destroyed while its tabs' loads still hang on the silent socket.
        Robolectric.buildActivity(AdminDashBoard.class).setup().pause().stop().destroy();
        mute.close();
        drain();
        // the host closes the windows of a destroyed screen
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }

        // Points back at the test server so the message screen's first load succeeds. The send
        // then goes to a port that was opened and closed at once, so it fails without hanging.
        System.setProperty(HttpTransportSE.SERVER_PROPERTY, server.baseUrl());
        AdminMessageToSupportActivity m = Robolectric.buildActivity(AdminMessageToSupportActivity.class).setup().get();
        settle();
        mute().close();
        type(m, R.id.etMessage, "Office closed on Friday");
        m.findViewById(R.id.btnSave).performClick();
        waitFor("the failed send", () -> !loading());
        // A failed send ends with its dialog gone and an Error toast.
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }
}
