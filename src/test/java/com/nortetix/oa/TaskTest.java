package com.nortetix.oa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortetix.oa.activities.MyPlanTaskDetailActivity_;
import com.nortetix.oa.activities.MyPlanTaskListActivity_;
import com.nortetix.oa.activities.MyPublishTaskActivity_;
import com.nortetix.oa.activities.ScheduleTaskDetailActivity_;
import com.nortetix.oa.activities.ScheduleTaskListActivity_;
import com.nortetix.oa.activities.ScheduleTaskStandardActivity_;
import com.nortetix.oa.activities.ScheduleTaskUploadImageActivity;
import com.nortetix.oa.activities.ScheduleTaskUploadImageActivity_;
import com.nortetix.oa.activities.ScheduleTaskViewImageActivity_;
import com.nortetix.oa.activities.TaskFormActivity;
import com.nortetix.oa.activities.TaskFormActivity_;
import com.nortetix.oa.dto.TaskPhotoDTO;
import com.nortetix.oa.fragments.ScheduleTaskUploadImageFragment;
import com.nortetix.oa.model.Task;
import com.nortetix.oa.model.TaskFile;
import com.nortetix.oa.services.TaskService;
import com.nortetix.oa.utils.Constant;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task and plan tests' host: screens, devices, and what the stub server answers. */
abstract class TaskArea extends Host {

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens a screen (as Host.open) and keeps it, to close it after the test. */
    static <T extends Activity> T show(Class<T> cls, Intent intent) {
        var screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        frame();
        return screen.get();
    }

    /** Closes the test's screens, so their fragments leave the (static) event bus. */
    @After
    public void closeScreens() {
        close();
    }

    static void close() {
        screens.forEach(screen -> screen.pause().stop().destroy());
        screens.clear();
    }

    /** Logged in; the main screen shown after login sets up the image loader. */
    static void as(int userId) throws Exception {
        loginAs(userId, server().data.userName(userId));
        NorteTixApplication.intiImageLoader();
    }

    static Intent expect(Activity from, Class<?> cls) {
        var next = nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return show(cls, expect(from, cls));
    }

    /** Lets the screens lay out (spinners report their selection) and settles. */
    static void frame() {
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        } while (shadowOf(app()).peekNextStartedService() != null);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        frame();
    }

    static void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        frame();
    }

    static void row(Activity a, int list, int i) {
        ((RecyclerView) a.findViewById(list)).getChildAt(i).performClick();
    }

    static String tv(Activity a, int id) {
        return text(a.findViewById(id)).trim();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Host.confirm, but waits with frame. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
    }

    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    /** Answers the open date picker with a day (yyyy-MM-dd). */
    static void pickDate(Activity a, String day) throws Exception {
        var c = Calendar.getInstance();
        c.setTime(DAY.parse(day));
        var picker = (DatePickerDialog) ((DialogFragment) a.getFragmentManager()
                .findFragmentByTag("choose-plan-deadline")).getDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
    }

    static String today() {
        return DAY.format(new Date());
    }

    static Task[] published() {
        return fetch("Task/MyPublishedTasks?user=2", Task[].class);
    }

    /** A task of field 1 the manager publishes through the app's service, as the form sends it. */
    static Task publish(int worker, String deadline, String... voices) throws Exception {
        as(2);
        var task = new Task();
        task.setName("Fix the gate");
        task.setStandard("Gate closes");
        task.setUserID(worker);
        task.setFieldID(1);
        task.setDeadline(deadline);
        task.setCreatorID(2);
        for (String voice : voices) {
            File file = File.createTempFile("voice", ".3gp", app().getCacheDir());
            Files.write(file.toPath(), voice.getBytes(StandardCharsets.UTF_8));
            task.getTaskFiles().add(new TaskFile("Recording 1", file.getPath(), 0));
        }
        int before = published().length;
        app().startService(TaskService.intentForSaveTask(app(), task));
        waitUntil(() -> published().length > before);
        return published()[before];
    }

    /** The device's recorder writing into the file the app gave it (no SD card here). */
    static void recorded(byte[] sound) throws Exception {
        for (File f : new File(app().getFilesDir(), "audio").listFiles()) Files.write(f.toPath(), sound);
    }

    /** The manager on site (the device's position), at today's first task of field 1. */
    static ScheduleTaskDetailActivity_ onSite() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        var location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2304);
        location.setLongitude(121.4737);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        as(2);
        var list = show(ScheduleTaskListActivity_.class, null);
        row(list, R.id.task_recyclerview, 0);
        return follow(list, ScheduleTaskDetailActivity_.class);
    }

    static ScheduleTaskUploadImageActivity_ publishPhotos() {
        // as the task form opens it after publishing: the app does not know the new task's id
        return show(ScheduleTaskUploadImageActivity_.class, ScheduleTaskUploadImageActivity.newIntent(app(), 0, 2));
    }
}

public class TaskTest extends TaskArea {

    @Test
    public void publishTaskWithDeadlineAndVoiceNote() throws Exception {
        as(2);
        var list = show(MyPublishTaskActivity_.class, null);
        menu(list, R.id.publish_task);
        var form = follow(list, TaskFormActivity_.class);
        assertEquals("Head Office", ((Spinner) form.findViewById(R.id.field_spinner)).getSelectedItem().toString());
        ((Spinner) form.findViewById(R.id.user_spinner)).setSelection(2);
        type(form, R.id.et_fragment_task_form_name, "Fix the gate");
        type(form, R.id.et_fragment_task_form_standard, "Gate closes");
        click(form, R.id.fragment_task_form_deadline_button);
        pickDate(form, "2030-05-20");
        assertEquals("2030-05-20", tv(form, R.id.fragment_task_form_deadline_button));
        click(form, R.id.btn_fragment_plan_form_start_record);
        byte[] voice = "a recorded voice note".getBytes(StandardCharsets.UTF_8);
        recorded(voice);
        click(form, R.id.btn_fragment_plan_form_stop_record);
        assertTrue(tv(form, R.id.audioContainer).contains("Recording 1"));
        click(form, R.id.btn_fragment_task_form_save);
        confirm();
        assertEquals("Task published", toast());
        expect(form, ScheduleTaskUploadImageActivity_.class);

        var task = published()[0];
        assertEquals("Fix the gate", task.getName());
        assertEquals(3, task.getUserID());
        assertEquals(1, task.getFieldID());
        assertEquals("2030-05-20", task.getDeadline());
        assertArrayEquals(voice, fetch(Constant.GetUrl(task.getTaskFiles().get(0).getFilePath())));
    }

    @Test
    public void publishingNeedsAWorkerAndADeadline() throws Exception {
        as(3); // manages no field, so there is no one to choose
        var form = show(TaskFormActivity_.class, TaskFormActivity.newIntent(app(), new Task()));
        click(form, R.id.fragment_task_form_deadline_button);
        assertEquals(form.getString(R.string.choose_user), toast());
        ShadowToast.reset();
        click(form, R.id.btn_fragment_task_form_save);
        assertEquals(form.getString(R.string.choose_user), toast());

        close();
        as(2);
        form = show(TaskFormActivity_.class, TaskFormActivity.newIntent(app(), new Task()));
        click(form, R.id.btn_fragment_task_form_save);
        assertEquals(form.getString(R.string.choose_task_deadline), toast());
        assertEquals(0, published().length);
    }

    @Test
    public void deleteAPublishedTask() throws Exception {
        publish(3, "2030-05-20");
        var list = show(MyPublishTaskActivity_.class, null);
        assertEquals("Fix the gate\nAssignee: Carol Staff\n2030-05-20", tv(list, R.id.fragment_task_list_recyclerview));
        row(list, R.id.fragment_task_list_recyclerview, 0);
        var form = follow(list, TaskFormActivity_.class);
        assertEquals(View.GONE, form.findViewById(R.id.btn_fragment_task_form_save).getVisibility());
        assertEquals("Carol Staff", ((Spinner) form.findViewById(R.id.user_spinner)).getSelectedItem().toString());
        click(form, R.id.btn_fragment_task_form_delete);
        confirm();
        assertEquals("Task deleted", toast());
        assertEquals(0, published().length);
    }

    @Test
    public void commitMyTaskOfThisMonth() throws Exception {
        publish(3, today());
        as(3);
        var list = show(MyPlanTaskListActivity_.class, null);
        RecyclerView rows = list.findViewById(R.id.fragment_task_list_recyclerview);
        assertEquals(1, rows.getChildCount());
        click(list, R.id.prev_month);
        assertEquals(0, rows.getChildCount());
        click(list, R.id.next_month);
        rows.getChildAt(0).performClick();
        var detail = follow(list, MyPlanTaskDetailActivity_.class);
        assertEquals(detail.getString(R.string.task_not_finished), tv(detail, R.id.tv_fragment_status_result));
        click(detail, R.id.fragment_commit_task);
        confirm();
        assertEquals("Task committed", toast());
        assertEquals(1, expect(detail, ScheduleTaskUploadImageActivity_.class).getIntExtra(ScheduleTaskUploadImageFragment.ARG_OPERATION_TYPE, -1));

        list = show(MyPlanTaskListActivity_.class, null); // committed: no more commit button
        row(list, R.id.fragment_task_list_recyclerview, 0);
        detail = follow(list, MyPlanTaskDetailActivity_.class);
        assertEquals(detail.getString(R.string.task_finished), tv(detail, R.id.tv_fragment_status_result));
        assertEquals(View.GONE, detail.findViewById(R.id.fragment_commit_task).getVisibility());
    }

    @Test
    public void uploadListAndDeleteTaskPhotos() throws Exception {
        var photos = "Task/ListTaskPhotos?userId=2&opType=2&taskId=" + publish(3, "2030-05-20").getTaskID();
        var screen = publishPhotos();
        installCamera();
        menu(screen, R.id.action_add_photo);
        shoot(screen);
        frame();
        TextView index = screen.findViewById(R.id.photo_index);
        waitUntil(() -> "1 / 1".equals(index.getText().toString()));
        assertEquals(1, fetch(photos, TaskPhotoDTO[].class).length);
        assertEquals(1, published()[0].getTaskFiles().get(0).getType()); // a photo

        menu(screen, R.id.action_delete_photo);
        confirm();
        assertEquals("Photo deleted", toast());
        assertEquals("", index.getText().toString());
        assertEquals(0, fetch(photos, TaskPhotoDTO[].class).length);
    }

    @Test
    public void photoScreenChecks() throws Exception {
        publish(3, "2030-05-20");
        var screen = publishPhotos();
        menu(screen, R.id.action_delete_photo); // no photo yet
        confirm();
        assertNull(shadowOf(app()).peekNextStartedService());

        installCamera();
        Files.write(new File(screen.getFilesDir(), "images").toPath(), new byte[1]); // no room for photos
        menu(screen, R.id.action_add_photo);
        assertEquals(screen.getString(R.string.invalid_media_path), dialogMessage());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void scoreATaskOnSite() throws Exception {
        var task = publish(3, today(), "voice");
        var detail = onSite();
        assertEquals("Carol Staff", tv(detail, R.id.button_fragment_worker_result));
        var audio = Constant.GetUrl(task.getTaskFiles().get(0).getFilePath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(4000, 0));
        var voice = ((ViewGroup) detail.findViewById(R.id.audioFileContainer)).getChildAt(0);
        voice.findViewById(R.id.audio_play).performClick();
        assertEquals("Recording 1:4s", text(voice.findViewById(R.id.text_title)).trim());

        click(detail, R.id.rb_check_a);
        type(detail, R.id.fragment_check_remark, "Well done");
        click(detail, R.id.button_fragment_taskDetails_confirm);
        confirm();
        assertEquals("Task scored", toast());
        assertEquals(0, expect(detail, ScheduleTaskUploadImageActivity_.class).getIntExtra(ScheduleTaskUploadImageFragment.ARG_OPERATION_TYPE, -1));

        var scored = fetch("Task/QueryMyTasks?user=3&date=" + today(), Task[].class)[0];
        assertEquals(Task.CHECKED, scored.getStatus());
        assertEquals(2, scored.getScore());
        assertEquals("Well done", scored.getTaskScores().get(0).getRemark());
        assertEquals("31.230400,121.473700", scored.getTaskScores().get(0).getAddr());
    }

    @Test
    public void scoringNeedsAWorker() throws Exception {
        publish(0, today());
        var detail = onSite();
        click(detail, R.id.button_fragment_taskDetails_confirm);
        assertEquals(detail.getString(R.string.choose_user), toast());
        assertEquals(0, published()[0].getTaskScores().size());

        click(detail, R.id.button_fragment_worker_result);
        var chooser = (DialogFragment) detail.getFragmentManager().findFragmentByTag("choose-user");
        RecyclerView people = chooser.getDialog().findViewById(R.id.fragment_choose_user_dialog_recyclerview);
        assertEquals("Alice Boss\nBob Manager\nCarol Staff\n", text(people));
        people.getChildAt(2).performClick();
        chooser.getDialog().findViewById(R.id.fragment_choose_field_positivebutton).performClick();
        frame();
        assertEquals("Carol Staff", tv(detail, R.id.button_fragment_worker_result));
    }

    @Test
    public void viewPublishPhotosAndStandard() throws Exception {
        publish(3, today());
        app().startService(TaskService.intentForUploadPhoto(app(), 0, 2, writeJpeg(new File(app().getCacheDir(), "gate.jpg")).getPath()));
        waitUntil(() -> published()[0].getTaskFiles().size() == 1);
        var detail = onSite();
        click(detail, R.id.button_fragment_view_standard);
        assertEquals("Gate closes", tv(follow(detail, ScheduleTaskStandardActivity_.class), R.id.content));

        click(detail, R.id.fragment_expense_button_view_publish_photo);
        TextView index = follow(detail, ScheduleTaskViewImageActivity_.class).findViewById(R.id.photo_index);
        waitUntil(() -> "1 / 1".equals(index.getText().toString()));
    }
}
