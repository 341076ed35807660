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
import com.nortetix.oa.utils.DateUtil;

import org.junit.Test;

import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PlanTest extends TaskArea {

    static final int WEEK = DateUtil.weekNumber(new Date());
    static final String SUNDAY = DAY.format(DateUtil.lastDayOfWeek(new Date()));

    /** The staff member's plans of this week on the server. */
    static TaskPlan[] plans() {
        return fetch("Task/ListPlans?user=3&weekIndex=" + WEEK, TaskPlan[].class);
    }

    /** A new plan of this week for the staff member, as the plan list makes it. */
    static TaskPlan plan(String content) {
        var plan = new TaskPlan();
        plan.setUserID(3);
        plan.setWeekIndex(WEEK);
        plan.setDeadline(SUNDAY);
        plan.setContent(content);
        return plan;
    }

    /** A plan the staff member writes through the app's service, as the plan form sends it. */
    static TaskPlan write(String content) throws Exception {
        as(3);
        int before = plans().length;
        app().startService(TaskService.intentForAddPlan(app(), plan(content)));
        waitUntil(() -> plans().length > before);
        return plans()[before];
    }

    @Test
    public void writeMyWeeklyPlan() throws Exception {
        as(3);
        var tasks = show(MyPlanTaskListActivity_.class, null);
        menu(tasks, R.id.my_plan_list);
        var list = follow(tasks, MyPlanListActivity_.class);
        menu(list, R.id.action_add_plan);
        var form = follow(list, PlanFormActivity_.class);
        assertEquals(SUNDAY, tv(form, R.id.fragment_plan_form_deadline_button));
        type(form, R.id.et_fragment_plan_form_content, "Check the fences");
        click(form, R.id.fragment_plan_form_deadline_button);
        var monday = DAY.format(DateUtil.firstDayOfWeek(new Date()));
        pickDate(form, monday);
        click(form, R.id.fragment_plan_form_ok_button);
        confirm();
        assertEquals("Plan saved", toast());

        var saved = plans()[0];
        assertEquals("Check the fences", saved.getContent());
        assertEquals(monday, saved.getDeadline());
        list = show(MyPlanListActivity_.class, null);
        assertEquals("Carol Staff:" + monday + "\nCheck the fences", tv(list, R.id.fragment_plan_list_recyclerview));
    }

    @Test
    public void planFormChecks() throws Exception {
        as(3);
        var form = show(PlanFormActivity_.class, PlanFormActivity.newIntent(app(), plan("")));
        assertEquals(View.GONE, form.findViewById(R.id.btn_fragment_plan_form_delete).getVisibility());
        click(form, R.id.fragment_plan_form_ok_button);
        confirm();
        assertEquals(form.getString(R.string.plan_content_empty), dialogMessage());

        var plan = write("Check the fences");
        app().startService(TaskService.intentForCheckPlan(app(), plan.getTaskPlanID() + ","));
        waitUntil(() -> plans()[0].getCheckStatus() == 1);
        form = show(PlanFormActivity_.class, PlanFormActivity.newIntent(app(), plans()[0]));
        assertEquals(View.GONE, form.findViewById(R.id.btn_fragment_plan_form_delete).getVisibility());
        type(form, R.id.et_fragment_plan_form_content, "More");
        click(form, R.id.fragment_plan_form_ok_button);
        confirm();
        assertEquals(form.getString(R.string.checked_plan_cannot_save), dialogMessage());
        assertEquals("Check the fences", plans()[0].getContent());
    }

    @Test
    public void deleteAPlan() throws Exception {
        write("Check the fences");
        var list = show(MyPlanListActivity_.class, null);
        row(list, R.id.fragment_plan_list_recyclerview, 0);
        var form = follow(list, PlanFormActivity_.class);
        click(form, R.id.btn_fragment_plan_form_delete);
        confirm();
        assertEquals("Plan deleted", toast());
        assertEquals(0, plans().length);
    }

    @Test
    public void checkSeveralPlansOfAFieldAtOnce() throws Exception {
        write("Check the fences");
        write("Paint the gate");
        as(2);
        var users = show(CheckPlanUserListActivity_.class, null);
        RecyclerView rows = users.findViewById(R.id.fragment_plan_list_recyclerview);
        assertEquals("Alice Boss\n0\nBob Manager\n0\nCarol Staff\n2\n", text(rows));
        rows.getChildAt(2).performClick();
        var list = follow(users, CheckPlanListActivity_.class);
        RecyclerView plans = list.findViewById(R.id.fragment_plan_list_recyclerview);
        plans.getChildAt(1).findViewById(R.id.cb_status).performClick();
        menu(list, R.id.action_check);
        confirm();
        assertEquals("1 plan(s) checked", toast());
        assertEquals(0, plans()[0].getCheckStatus());
        assertEquals(1, plans()[1].getCheckStatus());
    }

    @Test
    public void checkingNothingTickedSendsNothing() throws Exception {
        write("Check the fences");
        as(2);
        var list = show(CheckPlanListActivity_.class,
                CheckPlanListActivity.newIntent(app(), 3, SUNDAY));
        menu(list, R.id.action_check);
        confirm();
        assertNull(shadowOf(app()).peekNextStartedService());
        assertEquals(0, plans()[0].getCheckStatus());
    }

    @Test
    public void sendAPlanBackWithARemark() throws Exception {
        write("Check the fences");
        as(2);
        var list = show(CheckPlanListActivity_.class,
                CheckPlanListActivity.newIntent(app(), 3, SUNDAY));
        row(list, R.id.fragment_plan_list_recyclerview, 0);
        var detail = follow(list, CheckPlanDetailActivity_.class);
        assertEquals(detail.getString(R.string.plan_status_not_checked),
                tv(detail, R.id.fragment_plan_form_status_tv));
        click(detail, R.id.fragment_plan_form_deadline_button);
        pickDate(detail, "2030-05-20");
        type(detail, R.id.et_fragment_plan_form_remark, "Add the north fence");
        click(detail, R.id.fragment_plan_form_reject_btn);
        confirm();
        assertEquals("Plan sent back", toast());

        var plan = fetch("Task/ListPlans?user=3&weekIndex=" + WEEK, Map[].class)[0]; // check records have no getters
        assertEquals(2.0, plan.get("CheckStatus"));
        assertEquals("2030-05-20", plan.get("Deadline"));
        assertEquals("Add the north fence", ((Map<?, ?>) ((List<?>) plan.get("CheckResults")).get(0)).get("Remark"));
    }
}
