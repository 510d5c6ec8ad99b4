/*
 * Robolectric tests of MainActivity's update prompt. Each test writes a remote config template to
 * a temporary file, names it in the system property remoteconfig.template that the fetch reads,
 * then launches and settles the activity. The checks cover the defaults without a server, the
 * prompt when android_last_version is 40, and what the prompt's No button does depending on
 * android_min_version.
 */
package com.draratia.zamizemi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void forgetTemplate() {
        // The property is process-wide; clearing it leaves the next test with no template, as
        // defaultsAnswerAndNoPromptWithoutServer needs.
        System.clearProperty("remoteconfig.template");
    }

    // The remote config server answers with this template.
    MainActivity launchWith(String template) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), template.getBytes("UTF-8"));
        System.setProperty("remoteconfig.template", file.getPath());
        MainActivity activity = Launcher.launch(null).get();
        Launcher.settle(activity);
        return activity;
    }

    @Test
    public void defaultsAnswerAndNoPromptWithoutServer() throws Exception {
        MainActivity activity = Launcher.launch(null).get();
        // With no template the fetch fails and nothing is activated, so both keys come from the
        // defaults, 39, and a key in neither source gives 0.
        assertEquals(39L, activity.remoteConfig.getLong("android_last_version"));
        assertEquals(39L, activity.remoteConfig.getLong("android_min_version"));
        assertEquals(0L, activity.remoteConfig.getLong("unknown"));
        Launcher.settle(activity);
        // A failed fetch shows no prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerVersionPromptsAndYesOpensStore() throws Exception {
        // The value is a JSON string; getLong trims it and parses it with Long.parseLong, so "40"
        // reads as 40.
        MainActivity activity = launchWith("{\"android_last_version\": \"40\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("업데이트 안내", shadowOf(dialog).getTitle());
        assertEquals(40L, activity.remoteConfig.getLong("android_last_version"));

        MainActivityTest.click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.draratia.zamizemi", store.getDataString());
    }

    @Test
    public void noFinishesWhenMinimumIsNewer() throws Exception {
        MainActivity activity = launchWith("{\"android_last_version\": \"40\", \"android_min_version\": \"40\"}");
        // With android_min_version also at 40, No finishes the activity after a toast.
        MainActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("업데이트 후 이용해 주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noOnlyClosesWhenMinimumIsCurrent() throws Exception {
        MainActivity activity = launchWith("{\"android_last_version\": \"40\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // android_min_version stays at its default, 39, so No only dismisses the dialog, with no
        // toast and no finish.
        MainActivityTest.click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }
}
