/*
 * Exercises weekly task plans: a staff member writes, edits and deletes plans, and a manager
 * reviews them. The manager can tick several plans to check at once, or send one back with a
 * remark and a new deadline. Plans are read back from the stub server for user 3 and the current
 * ISO week. Some are written straight through TaskService intents, the same path the plan form
 * uses, so a test can start from existing plans. The week constants are fixed once, when the class
 * loads.
 */
package com.nortetix.oa;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nortetix.oa.activities.CheckPlanDetailActivity_;
import com.nortetix.oa.activities.CheckPlanListActivity;
import com.nortetix.oa.activities.CheckPlanListActivity_;
import com.nortetix.oa.activities.CheckPlanUserListActivity_;
import com.nortetix.oa.activities.MyPlanListActivity_;
import com.nortetix.oa.activities.MyPlanTaskListActivity_;
import com.nortetix.oa.activities.PlanFormActivity;
import com.nortetix.oa.activities.PlanFormActivity_;
import com.nortetix.oa.model.TaskPlan;
import com.nortetix.oa.services.TaskService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PlanTest extends Host {

    /**
     * WEEK is the ISO week number, and SUNDAY is the Sunday of that ISO week, which starts on
     * Monday. On a Wednesday it is the coming Sunday; on a Sunday it is that same day.
     */
    static final LocalDate NOW = LocalDate.now();
    static final int WEEK = NOW.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    static final String SUNDAY = NOW.with(DayOfWeek.SUNDAY).toString();

    /** The staff member's plans of this week on the server. */
    static TaskPlan[] plans() {
        // The server's JSON array is read into TaskPlan objects, kept in the order the server
        // lists them.
        return fetch("Task/ListPlans?user=3&weekIndex=" + WEEK, TaskPlan[].class);
    }

    /** A new plan of this week for the staff member, as the plan list makes it. */
    static TaskPlan plan(String content) {
        TaskPlan plan = new TaskPlan();
        plan.setUserID(3);
        plan.setWeekIndex(WEEK);
        plan.setDeadline(SUNDAY);
        plan.setContent(content);
        return plan;
    }

    /** A plan the staff member writes through the app's service, as the plan form sends it. */
    static TaskPlan write(String content) throws Exception {
        // The count taken before the write lets waitUntil notice the new plan. The result is the
        // entry at the old count, which relies on the server listing new plans after older ones:
        // with two plans already there, the new one is plans()[2].
        loginAs(3);
        int before = plans().length;
        app().startService(TaskService.intentForAddPlan(app(), plan(content)));
        waitUntil(() -> plans().length > before);
        return plans()[before];
    }

    /**
     * The deadline starts at this week's Sunday. The form keeps its typed content across a turn,
     * and a date picked afterwards replaces the deadline, as both the saved plan and the list row
     * show.
     */
    @Test
    public void writeMyWeeklyPlan() throws Exception {
        loginAs(3);
        MyPlanTaskListActivity_ tasks = open(MyPlanTaskListActivity_.class, null);
        menu(tasks, R.id.my_plan_list);
        MyPlanListActivity_ list = follow(tasks, MyPlanListActivity_.class);
        menu(list, R.id.action_add_plan);
        PlanFormActivity_ form = follow(list, PlanFormActivity_.class);
        assertEquals(SUNDAY, shown(form, R.id.fragment_plan_form_deadline_button));
        type(form, R.id.et_fragment_plan_form_content, "Check the fences");
        // turn returns the recreated activity, so every later click must use this new reference.
        form = turn(form);
        click(form, R.id.fragment_plan_form_deadline_button);
        String monday = NOW.with(DayOfWeek.MONDAY).toString();
        pickDate(LocalDate.parse(monday));
        click(form, R.id.fragment_plan_form_ok_button);
        confirm();
        assertEquals("Plan saved", toast());

        TaskPlan saved = plans()[0];
        assertEquals("Check the fences", saved.getContent());
        assertEquals(monday, saved.getDeadline());
        list = open(MyPlanListActivity_.class, null);
        assertEquals("Carol Staff:" + monday + "\nCheck the fences", shown(list, R.id.fragment_plan_list_recyclerview));
    }

    /**
     * A new plan has no delete button and cannot be saved while empty. Once a plan is checked, the
     * form hides delete and refuses to save changes, so the server's content stays unchanged.
     */
    @Test
    public void planFormChecks() throws Exception {
        loginAs(3);
        PlanFormActivity_ form = open(PlanFormActivity_.class, PlanFormActivity.newIntent(app(), plan("")));
        assertEquals(View.GONE, form.findViewById(R.id.btn_fragment_plan_form_delete).getVisibility());
        click(form, R.id.fragment_plan_form_ok_button);
        confirm();
        assertEquals(form.getString(R.string.plan_content_empty), dialogMessage());

        TaskPlan plan = write("Check the fences");
        // The check intent takes plan ids as a comma-terminated list, here one id followed by a
        // comma.
        app().startService(TaskService.intentForCheckPlan(app(), plan.getTaskPlanID() + ","));
        // Check status 1 marks the plan as checked; the wait covers the service's round trip to
        // the server.
        waitUntil(() -> plans()[0].getCheckStatus() == 1);
        form = open(PlanFormActivity_.class, PlanFormActivity.newIntent(app(), plans()[0]));
        assertEquals(View.GONE, form.findViewById(R.id.btn_fragment_plan_form_delete).getVisibility());
        type(form, R.id.et_fragment_plan_form_content, "More");
        click(form, R.id.fragment_plan_form_ok_button);
        confirm();
        assertEquals(form.getString(R.string.checked_plan_cannot_save), dialogMessage());
        assertEquals("Check the fences", plans()[0].getContent());
    }

    /**
     * Deleting from the form must remove the week's only plan, leaving an empty array.
     */
    @Test
    public void deleteAPlan() throws Exception {
        write("Check the fences");
        MyPlanListActivity_ list = open(MyPlanListActivity_.class, null);
        rows(list, R.id.fragment_plan_list_recyclerview).getChildAt(0).performClick();
        PlanFormActivity_ form = follow(list, PlanFormActivity_.class);
        click(form, R.id.btn_fragment_plan_form_delete);
        confirm();
        assertEquals("Plan deleted", toast());
        assertEquals(0, plans().length);
    }

    /**
     * The manager's user list shows each user's plan count, 2 for the staff member. Ticking only
     * the second plan and checking leaves the first at status 0 and marks the second 1.
     */
    @Test
    public void checkSeveralPlansOfAFieldAtOnce() throws Exception {
        write("Check the fences");
        write("Paint the gate");
        click(open(CheckPlanUserListActivity_.class, null), R.id.previousweek_imageview); // Carol manages no field
        closeScreens();
        loginAs(2);
        CheckPlanUserListActivity_ users = open(CheckPlanUserListActivity_.class, null);
        RecyclerView rows = users.findViewById(R.id.fragment_plan_list_recyclerview);
        assertEquals("Alice Boss\n0\nBob Manager\n0\nCarol Staff\n2\n", text(rows));
        rows.getChildAt(2).performClick();
        CheckPlanListActivity_ list = follow(users, CheckPlanListActivity_.class);
        RecyclerView plans = list.findViewById(R.id.fragment_plan_list_recyclerview);
        // Row 1 is the second plan in list order, the same order plans() returns.
        plans.getChildAt(1).findViewById(R.id.cb_status).performClick();
        menu(list, R.id.action_check);
        confirm();
        assertEquals("1 plan(s) checked", toast());
        assertEquals(0, plans()[0].getCheckStatus());
        assertEquals(1, plans()[1].getCheckStatus());
    }

    /**
     * A screen built without waiting gets the check menu before its plans have loaded. Neither
     * that nor checking with nothing ticked may start a service, and the plan must stay unchecked.
     */
    @Test
    public void checkingNothingTickedSendsNothing() throws Exception {
        write("Check the fences");
        loginAs(2);
        ActivityController<CheckPlanListActivity_> early = Robolectric.buildActivity(CheckPlanListActivity_.class,
                CheckPlanListActivity.newIntent(app(), 3, SUNDAY)).setup();
        shadowOf(early.get()).clickMenuItem(R.id.action_check); // before the plans have come
        confirm();
        // The early screen is taken through pause, stop and destroy so that it is gone before the
        // next screen opens.
        early.pause().stop().destroy();
        assertNull(shadowOf(app()).peekNextStartedService());

        CheckPlanListActivity_ list = open(CheckPlanListActivity_.class,
                CheckPlanListActivity.newIntent(app(), 3, SUNDAY));
        menu(list, R.id.action_check);
        confirm();
        assertNull(shadowOf(app()).peekNextStartedService());
        assertEquals(0, plans()[0].getCheckStatus());
    }

    /**
     * The manager opens the plan, sees it not yet checked, moves its deadline, writes a remark and
     * sends it back. The server must then hold check status 2, the new deadline and the remark in
     * the first check result.
     */
    @Test
    public void sendAPlanBackWithARemark() throws Exception {
        write("Check the fences");
        loginAs(2);
        CheckPlanListActivity_ list = open(CheckPlanListActivity_.class,
                CheckPlanListActivity.newIntent(app(), 3, SUNDAY));
        rows(list, R.id.fragment_plan_list_recyclerview).getChildAt(0).performClick();
        CheckPlanDetailActivity_ detail = follow(list, CheckPlanDetailActivity_.class);
        assertEquals(detail.getString(R.string.plan_status_not_checked),
                shown(detail, R.id.fragment_plan_form_status_tv));
        click(detail, R.id.fragment_plan_form_deadline_button);
        pickDate(LocalDate.parse("2030-05-20"));
        type(detail, R.id.et_fragment_plan_form_remark, "Add the north fence");
        click(detail, R.id.fragment_plan_form_reject_btn);
        confirm();
        assertEquals("Plan sent back", toast());

        Map<?, ?> plan = fetch("Task/ListPlans?user=3&weekIndex=" + WEEK, Map[].class)[0]; // check records have no getters
        // Gson reads the raw maps' numbers as Double, hence 2.0.
        assertEquals(2.0, plan.get("CheckStatus"));
        assertEquals("2030-05-20", plan.get("Deadline"));
        assertEquals("Add the north fence", ((Map<?, ?>) ((List<?>) plan.get("CheckResults")).get(0)).get("Remark"));
    }
}
