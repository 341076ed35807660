/*
 * Drives the task workflow of the app against a stub server, through the helpers inherited from
 * Host. A manager, user 2, publishes a task with a deadline and voice notes. A worker, user 3,
 * commits it. The manager then scores it on site, and photos are uploaded, listed, viewed and
 * deleted. The private helpers reach a starting state the way the app does: publish sends the task
 * through TaskService and polls the stored list, and atTask taps from today's schedule into the
 * first task. Some tests replace a server route with a failing or blocking one and check the
 * toast, what was stored, and that leaving the screen mid-request causes no harm.
 */
package com.nortetix.oa;

import android.app.Activity;
import android.app.DialogFragment;
import android.media.MediaRecorder;
import android.os.SystemClock;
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
import com.nortetix.oa.fragments.TaskFormFragment;
import com.nortetix.oa.model.Task;
import com.nortetix.oa.model.TaskFile;
import com.nortetix.oa.services.TaskService;
import com.nortetix.oa.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskTest extends Host {

    /**
     * Reads what user 2 has published straight from the server, so assertions check stored data
     * rather than what a screen shows.
     */
    private static Task[] published() {
        return fetch("Task/MyPublishedTasks?user=2", Task[].class);
    }

    /** A task of field 1 the manager publishes through the app's service, as the form sends it. */
    private static Task publish(int worker, String deadline, String... voices) throws Exception {
        loginAs(2);
        Task task = new Task();
        task.setName("Fix the gate");
        task.setStandard("Gate closes");
        task.setUserID(worker);
        task.setFieldID(1);
        task.setDeadline(deadline);
        task.setCreatorID(2);
        // Each voice string becomes a temp .3gp file in the cache holding exactly those bytes,
        // attached as type 0 under one title; tests later compare the served file with these
        // bytes.
        for (String voice : voices) {
            File file = File.createTempFile("voice", ".3gp", app().getCacheDir());
            Files.write(file.toPath(), voice.getBytes(StandardCharsets.UTF_8));
            task.getTaskFiles().add(new TaskFile("Recording 1", file.getPath(), 0));
        }
        // Counting first makes the wait below end only once this task is stored; the new task is
        // then read at index before, e.g. 0 on the first publish.
        int before = published().length;
        // Sends the task to the service directly, so no form screen is involved.
        app().startService(TaskService.intentForSaveTask(app(), task));
        waitUntil(() -> published().length > before);
        return published()[before];
    }

    /** The device's recorder writing into the file the app gave it (no SD card here). */
    private static void recorded(byte[] sound) throws Exception {
        // listFiles returns null when files/audio does not exist, so this only works after a
        // recording has been started and the folder created.
        for (File f : new File(app().getFilesDir(), "audio").listFiles()) Files.write(f.toPath(), sound);
    }

    /** The manager on site (the device's position), at today's first task of field 1. */
    private static ScheduleTaskDetailActivity_ onSite() throws Exception {
        // The position must be set before the detail screen opens; scoreATaskOnSite finds these
        // coordinates, printed to six decimals, as the score's address.
        locate(31.2304, 121.4737);
        return atTask();
    }

    /** The manager at today's first task of field 1, the device's position as set (if at all). */
    private static ScheduleTaskDetailActivity_ atTask() {
        loginAs(2);
        ScheduleTaskListActivity_ list = open(ScheduleTaskListActivity_.class, null);
        cover(list);
        // The tests publish a single task due today, so the first row is that task.
        rows(list, R.id.task_recyclerview).getChildAt(0).performClick();
        return follow(list, ScheduleTaskDetailActivity_.class);
    }

    /** Plays the row's voice note (4 s long, half a second to load from the server at url). */
    private static void play(View row, String url) {
        // Gives the url a 4000 ms length and a 500 ms load delay, so the player can prepare
        // without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 500));
        // An unchanged uptime after the click shows that the 500 ms load did not hold up the main
        // thread.
        long before = SystemClock.uptimeMillis();
        row.findViewById(R.id.audio_play).performClick();
        assertEquals("the screen waited for the audio", before, SystemClock.uptimeMillis());
        // Once loaded, the row title gains the length, 4000 ms shown as 4s.
        eventually("Recording 1:4s", () -> text(row.findViewById(R.id.text_title)).trim());
    }

    /**
     * The photo list answers with one photo whose download waits until the second latch is let
     * go and then fails; the first latch opens when the download has been asked for.
     */
    private static CountDownLatch[] slowBrokenPhoto() {
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch letGo = new CountDownLatch(1);
        TaskPhotoDTO photo = new TaskPhotoDTO();
        // The list route below returns only this photo, and its path points at the slow route.
        photo.FilePath = "api/Task/SlowPhoto";
        server().route("/Task/ListTaskPhotos", r -> Collections.singletonList(photo));
        server().route("/Task/SlowPhoto", r -> {
            asked.countDown();
            try {
                // The 10 s limit keeps the handler from hanging for good if a test never counts
                // letGo down.
                letGo.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Failing after the wait makes the screen's load end in an error, which
            // waitForLoadFailure expects.
            throw new IllegalStateException("no such photo");
        });
        return new CountDownLatch[] {asked, letGo};
    }

    private static void waitForLoadFailure() {
        // String.valueOf turns a missing toast into "null", so the poll keeps going instead of
        // failing; startsWith allows text after the message.
        waitUntil(() -> String.valueOf(toast()).startsWith(app().getString(R.string.load_image_fail)));
    }

    /** The task form's recorder. */
    private static MediaRecorder recorder(Activity form) throws Exception {
        // The field name and the fragment tag must match TaskFormFragment, or this throws
        // NoSuchFieldException or reads from a null fragment.
        Field recorder = TaskFormFragment.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        return (MediaRecorder) recorder.get(form.getFragmentManager().findFragmentByTag("appending-fragment"));
    }

    /**
     * The 2 given here matches opType=2 in the photo query that uploadListAndDeleteTaskPhotos
     * uses.
     */
    private static ScheduleTaskUploadImageActivity_ publishPhotos() {
        // as the task form opens it after publishing: the app does not know the new task's id
        return open(ScheduleTaskUploadImageActivity_.class, ScheduleTaskUploadImageActivity.newIntent(app(), 0, 2));
    }

    @Test
    public void publishTaskWithDeadlineAndVoiceNote() throws Exception {
        loginAs(2);
        MyPublishTaskActivity_ list = open(MyPublishTaskActivity_.class, null);
        menu(list, R.id.publish_task);
        TaskFormActivity_ form = follow(list, TaskFormActivity_.class);
        // The form preselects the manager's field.
        assertEquals("Head Office", ((Spinner) form.findViewById(R.id.field_spinner)).getSelectedItem().toString());
        ((Spinner) form.findViewById(R.id.user_spinner)).setSelection(2);
        type(form, R.id.et_fragment_task_form_name, "Fix the gate");
        type(form, R.id.et_fragment_task_form_standard, "Gate closes");
        // Later steps use the instance turn returns, so the name, standard and worker typed so far
        // must carry over to it.
        form = turn(form);
        click(form, R.id.fragment_task_form_deadline_button);
        pickDate(LocalDate.parse("2030-05-20"));
        assertEquals("2030-05-20", shown(form, R.id.fragment_task_form_deadline_button));
        click(form, R.id.btn_fragment_plan_form_start_record);
        byte[] voice = "a recorded voice note".getBytes(StandardCharsets.UTF_8);
        // Written between start and stop, because the audio file only exists once recording has
        // started.
        recorded(voice);
        click(form, R.id.btn_fragment_plan_form_stop_record);
        assertTrue(shown(form, R.id.audioContainer).contains("Recording 1"));
        // With the attachment upload failing, the save must report the error and store no task.
        server().route("/Task/UploadFile", r -> { // the voice note's upload fails
            throw new IllegalStateException("disk full");
        });
        click(form, R.id.btn_fragment_task_form_save);
        confirm();
        assertEquals("500 Internal Server Error", toast());
        assertEquals(0, published().length);
        // The second save from the same form, with normal routes, must now succeed.
        server().reset();
        click(form, R.id.btn_fragment_task_form_save);
        confirm();
        assertEquals("Task published", toast());
        expect(form, ScheduleTaskUploadImageActivity_.class);

        Task task = published()[0];
        assertEquals("Fix the gate", task.getName());
        assertEquals(3, task.getUserID());
        assertEquals(1, task.getFieldID());
        assertEquals("2030-05-20", task.getDeadline());
        // The first task file's path, resolved with Constant.GetUrl, must serve the bytes written
        // as the recording.
        assertArrayEquals(voice, fetch(Constant.GetUrl(task.getTaskFiles().get(0).getFilePath())));
    }

    @Test
    public void publishingNeedsAWorkerAndADeadline() throws Exception {
        loginAs(3); // manages no field, so there is no one to choose
        TaskFormActivity_ form = open(TaskFormActivity_.class, TaskFormActivity.newIntent(app(), new Task()));
        // Asking for a deadline before any worker is chosen is refused with the choose_user
        // message.
        click(form, R.id.fragment_task_form_deadline_button);
        assertEquals(form.getString(R.string.choose_user), toast());
        // Clears the toast so the next check sees a new message, not the one just shown.
        ShadowToast.reset();
        click(form, R.id.btn_fragment_task_form_save);
        assertEquals(form.getString(R.string.choose_user), toast());

        closeScreens();
        loginAs(2);
        form = open(TaskFormActivity_.class, TaskFormActivity.newIntent(app(), new Task()));
        // User 2 has workers, so now the missing deadline is what blocks the save.
        click(form, R.id.btn_fragment_task_form_save);
        assertEquals(form.getString(R.string.choose_task_deadline), toast());
        assertEquals(0, published().length);

        File audio = new File(form.getFilesDir(), "audio");
        // A plain file named audio keeps the app from making that folder, so recording never
        // starts and the stop button stays hidden.
        Files.write(audio.toPath(), new byte[1]); // no room for recordings
        click(form, R.id.btn_fragment_plan_form_start_record);
        assertEquals(View.GONE, form.findViewById(R.id.btn_fragment_plan_form_stop_record).getVisibility());
        audio.delete();
        click(form, R.id.btn_fragment_plan_form_start_record);
        MediaRecorder recorder = recorder(form);
        // Leaving the form mid-recording must release the recorder.
        closeScreens(); // left while recording
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void deleteAPublishedTask() throws Exception {
        Task task = publish(3, "2030-05-20", "voice");
        MyPublishTaskActivity_ list = open(MyPublishTaskActivity_.class, null);
        // Each row shows the name, the assignee and the deadline, one per line.
        assertEquals("Fix the gate\nAssignee: Carol Staff\n2030-05-20", shown(list, R.id.fragment_task_list_recyclerview));
        rows(list, R.id.fragment_task_list_recyclerview).getChildAt(0).performClick();
        TaskFormActivity_ form = follow(list, TaskFormActivity_.class);
        // An already published task opens without a save button.
        assertEquals(View.GONE, form.findViewById(R.id.btn_fragment_task_form_save).getVisibility());
        assertEquals("Carol Staff", ((Spinner) form.findViewById(R.id.user_spinner)).getSelectedItem().toString());
        play(((ViewGroup) form.findViewById(R.id.audioContainer)).getChildAt(0), Constant.GetUrl(task.getTaskFiles().get(0).getFilePath()));
        click(form, R.id.btn_fragment_task_form_delete);
        confirm();
        assertEquals("Task deleted", toast());
        assertEquals(0, published().length);
    }

    @Test
    public void commitMyTaskOfThisMonth() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps every player created in this test, so the end can check that each one was
        // released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Task task = publish(3, today(), "voice");
        loginAs(3);
        MyPlanTaskListActivity_ list = open(MyPlanTaskListActivity_.class, null);
        RecyclerView rows = list.findViewById(R.id.fragment_task_list_recyclerview);
        // A task due today appears under the current month.
        assertEquals(1, rows.getChildCount());
        list.findViewById(R.id.prev_month).performClick();
        // The previous month's answer arrives while the list is paused; after returning, the list
        // must be empty and no loading dialog left showing.
        leave(list); // the answer comes while the user is away
        settle();
        comeBack(list);
        assertEquals(0, rows.getChildCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Back in the current month, the task's row is shown again.
        click(list, R.id.next_month);
        rows.getChildAt(0).performClick();
        MyPlanTaskDetailActivity_ detail = follow(list, MyPlanTaskDetailActivity_.class);
        assertEquals(detail.getString(R.string.task_not_finished), shown(detail, R.id.tv_fragment_status_result));
        play(((ViewGroup) detail.findViewById(R.id.audioContainer)).getChildAt(0), Constant.GetUrl(task.getTaskFiles().get(0).getFilePath()));
        click(detail, R.id.fragment_commit_task);
        confirm();
        assertEquals("Task committed", toast());
        // Committing opens the photo screen with operation type 1.
        assertEquals(1, expect(detail, ScheduleTaskUploadImageActivity_.class).getIntExtra(ScheduleTaskUploadImageFragment.ARG_OPERATION_TYPE, -1));

        // A freshly opened list reads the committed status from the server.
        list = open(MyPlanTaskListActivity_.class, null); // committed: no more commit button
        rows(list, R.id.fragment_task_list_recyclerview).getChildAt(0).performClick();
        detail = follow(list, MyPlanTaskDetailActivity_.class);
        assertEquals(detail.getString(R.string.task_finished), shown(detail, R.id.tv_fragment_status_result));
        assertEquals(View.GONE, detail.findViewById(R.id.fragment_commit_task).getVisibility());
        closeScreens();
        // Every player must have reached END once all screens are closed.
        for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void uploadListAndDeleteTaskPhotos() throws Exception {
        // Published without voice notes, so the task has no files until the photo below is added.
        String photos = "Task/ListTaskPhotos?userId=2&opType=2&taskId=" + publish(3, "2030-05-20").getTaskID();
        ScheduleTaskUploadImageActivity_ screen = publishPhotos();
        installCamera();
        menu(screen, R.id.action_add_photo);
        // The photo taken while the camera app is open must still reach the instance turn returns.
        screen = turn(screen); // while the camera app is open
        shoot(screen);
        settle();
        TextView index = screen.findViewById(R.id.photo_index);
        waitUntil(() -> "1 / 1".equals(index.getText().toString()));
        assertEquals(1, fetch(photos, TaskPhotoDTO[].class).length);
        // An uploaded photo is stored as a task file of type 1, where voice notes are type 0.
        assertEquals(1, published()[0].getTaskFiles().get(0).getType()); // a photo

        menu(screen, R.id.action_delete_photo);
        confirm();
        assertEquals("Photo deleted", toast());
        // With no photo left, the index text is empty.
        assertEquals("", index.getText().toString());
        assertEquals(0, fetch(photos, TaskPhotoDTO[].class).length);

        CountDownLatch[] load = slowBrokenPhoto();
        menu(screen, R.id.action_add_photo);
        shoot(screen);
        // Waits until the download has been asked for, so the screen closes while the request is
        // still open.
        waitUntil(() -> load[0].getCount() == 0);
        closeScreens(); // left while the photo loads
        // Only now does the download fail, after its screen is gone; the failure toast must still
        // appear.
        load[1].countDown();
        waitForLoadFailure();
    }

    @Test
    public void photoScreenChecks() throws Exception {
        publish(3, "2030-05-20");
        ScheduleTaskUploadImageActivity_ screen = publishPhotos();
        // With no photo, confirming the delete must start no service.
        menu(screen, R.id.action_delete_photo); // no photo yet
        confirm();
        assertNull(shadowOf(app()).peekNextStartedService());

        installCamera();
        // A plain file named images keeps the app from making that folder, so adding a photo shows
        // the invalid_media_path message and no camera is started.
        Files.write(new File(screen.getFilesDir(), "images").toPath(), new byte[1]); // no room for photos
        menu(screen, R.id.action_add_photo);
        assertEquals(screen.getString(R.string.invalid_media_path), dialogMessage());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void scoreATaskOnSite() throws Exception {
        Task task = publish(3, today(), "voice");
        ScheduleTaskDetailActivity_ detail = onSite();
        cover(detail);
        // The worker button shows the worker set on the task.
        assertEquals("Carol Staff", shown(detail, R.id.button_fragment_worker_result));
        play(((ViewGroup) detail.findViewById(R.id.audioFileContainer)).getChildAt(0), Constant.GetUrl(task.getTaskFiles().get(0).getFilePath()));

        // Grade rb_check_a is stored as score 2, as checked below.
        click(detail, R.id.rb_check_a);
        type(detail, R.id.fragment_check_remark, "Well done");
        click(detail, R.id.button_fragment_taskDetails_confirm);
        confirm();
        assertEquals("Task scored", toast());
        // Scoring opens the photo screen with operation type 0.
        assertEquals(0, expect(detail, ScheduleTaskUploadImageActivity_.class).getIntExtra(ScheduleTaskUploadImageFragment.ARG_OPERATION_TYPE, -1));

        Task scored = fetch("Task/QueryMyTasks?user=3&date=" + today(), Task[].class)[0];
        assertEquals(Task.CHECKED, scored.getStatus());
        assertEquals(2, scored.getScore());
        assertEquals("Well done", scored.getTaskScores().get(0).getRemark());
        // The score's address is the position set in onSite, with six decimals each.
        assertEquals("31.230400,121.473700", scored.getTaskScores().get(0).getAddr());
    }

    @Test
    public void scoringNeedsAWorker() throws Exception {
        // Worker 0 means the task has no worker.
        publish(0, today());
        ScheduleTaskDetailActivity_ detail = atTask(); // no position yet
        click(detail, R.id.button_fragment_taskDetails_confirm);
        // Without a worker the score is refused, and nothing is stored.
        assertEquals(detail.getString(R.string.choose_user), toast());
        assertEquals(0, published()[0].getTaskScores().size());

        click(detail, R.id.button_fragment_worker_result);
        DialogFragment chooser = (DialogFragment) detail.getFragmentManager().findFragmentByTag("choose-user");
        RecyclerView people = chooser.getDialog().findViewById(R.id.fragment_choose_user_dialog_recyclerview);
        // The chooser lists every user, one per line; index 2 is the worker with id 3.
        assertEquals("Alice Boss\nBob Manager\nCarol Staff\n", text(people));
        people.getChildAt(2).performClick();
        chooser.getDialog().findViewById(R.id.fragment_choose_field_positivebutton).performClick();
        // Lets the chooser's answer reach the detail screen before it is read.
        settle();
        assertEquals("Carol Staff", shown(detail, R.id.button_fragment_worker_result));
        click(detail, R.id.button_fragment_taskDetails_confirm);
        // With a worker but no position set, the screen reports that it is still locating and
        // stores no score.
        assertEquals(detail.getString(R.string.locating), toast());
        assertEquals(0, published()[0].getTaskScores().size());
    }

    @Test
    public void viewPublishPhotosAndStandard() throws Exception {
        publish(3, today());
        // Uploads a photo straight through the service with operation type 2, so the detail screen
        // has a published photo to show.
        app().startService(TaskService.intentForUploadPhoto(app(), 0, 2, writeJpeg(new File(app().getCacheDir(), "gate.jpg")).getPath()));
        waitUntil(() -> published()[0].getTaskFiles().size() == 1);
        ScheduleTaskDetailActivity_ detail = onSite();
        click(detail, R.id.button_fragment_view_standard);
        // The standard screen shows the text given when the task was published.
        assertEquals("Gate closes", shown(follow(detail, ScheduleTaskStandardActivity_.class), R.id.content));

        click(detail, R.id.fragment_expense_button_view_publish_photo);
        ScheduleTaskViewImageActivity_ viewer = follow(detail, ScheduleTaskViewImageActivity_.class);
        TextView index = viewer.findViewById(R.id.photo_index);
        waitUntil(() -> "1 / 1".equals(index.getText().toString()));

        // The first viewer is paused before the routes change, so only the new viewer asks for the
        // slow photo.
        leave(viewer);
        CountDownLatch[] load = slowBrokenPhoto();
        click(detail, R.id.fragment_expense_button_view_publish_photo);
        // Builds the viewer from the intent the detail screen started, so the test can destroy it
        // while its download is still pending.
        ActivityController<ScheduleTaskViewImageActivity_> again = Robolectric.buildActivity(
                ScheduleTaskViewImageActivity_.class, expect(detail, ScheduleTaskViewImageActivity_.class)).setup();
        waitUntil(() -> load[0].getCount() == 0);
        again.pause().stop().destroy(); // left while the photo loads
        load[1].countDown();
        waitForLoadFailure();
    }
}
