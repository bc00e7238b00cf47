/*
 * Robolectric tests drive Conversation through its public views and its shadowed MediaPlayer and
 * MediaRecorder. Each test opens the activity at a Point index through the "pos" extra, as
 * Test1Activity does. It then advances the main looper in multiples of one clip length to step
 * through playback, and checks images, texts, enabled states and data sources. The setup in
 * player() makes every clip last CLIP milliseconds and names every file-descriptor source by its
 * start offset, so expected clips can be computed from the assets.
 */
package fenleto.converse.test;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's player is ShadowMediaPlayer: every clip lasts one second, and a data source names
 * the clip by its offset in the resource apk, the recording by offset 0.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
	/**
	 * Duration in milliseconds that every data source reports, so wait(CLIP) finishes exactly one
	 * clip.
	 */
	static final int CLIP = 1000;
	/**
	 * The images Point 1 shows, one per clip, in the order they must appear.
	 */
	static final int[] POINT1 = {R.drawable.d002_p001_01, R.drawable.d002_p001_02, R.drawable.d002_p001_03_01,
			R.drawable.d002_p001_03_02, R.drawable.d002_p001_03_03, R.drawable.d002_p001_03_04};

	@Before
	public void player() {
		// MediaInfo(duration, preparationDelay): each clip lasts CLIP ms and prepares with no
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(CLIP, 0));
		// An asset clip becomes "off:" plus its start offset, and the recording file, opened from
		// offset 0, becomes "off:0".
		DataSource.setFileDescriptorTransform((fd, off) -> "off:" + off);
		// Each new player starts with data source "idle", so the shadow already has media info
		// before Conversation sets its own source.
		ShadowMediaPlayer.setCreateListener((p, s) -> s.doSetDataSource(DataSource.toDataSource("idle")));
	}

	static Conversation open(int pos) {
		Intent intent = new Intent().putExtra("pos", pos);
		// setup() runs create, start and resume, so the first clip is already playing when this
		// returns.
		return Robolectric.buildActivity(Conversation.class, intent).setup().get();
	}

	static void wait(int ms) {
		// Runs every main-looper task due within ms, including clip-completion callbacks.
		ShadowLooper.idleMainLooper(ms, MILLISECONDS);
	}

	static int art(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static String text(TextView v) {
		return v.getText().toString();
	}

	static DataSource clip(Conversation c, String asset) throws Exception {
		// Builds the expected source the same way the transform in player() names it, from the
		// asset's start offset.
		return DataSource.toDataSource("off:" + c.getAssets().openFd(asset).getStartOffset());
	}

	static String latestDialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void practicePointChainsItsClipsAndTurnsRecordOn() throws Exception {
		Conversation c = open(0);
		assertEquals(R.drawable.mic, art(c.mic));
		// The usage text carries "$" where the notes dialog shows a line break.
		assertEquals("Practise point 1.$Listen to the model, then record your attempt.", text(c.usage));
		assertFalse(c.record.isEnabled());
		for (int n = 0; n < POINT1.length; n++) {
			assertEquals(POINT1[n], art(c.img));
			// The expected tone cycles with n % 3. For example, n = 4 gives 1, which is
			// tone_mid.wav.
			assertEquals(clip(c, n % 3 == 0 ? "tone_low.wav" : n % 3 == 1 ? "tone_mid.wav" : "tone_high.wav"),
					shadowOf(c.mp).getDataSource());
			assertTrue(c.mp.isPlaying());
			wait(CLIP);
			// Record turns on after the second clip ends, and stays on.
			if (n == 1) {
				assertTrue(c.record.isEnabled());
				assertEquals("Start Practise", text(c.startpractise));
			}
		}
		// The loop's last wait ends the sixth clip, but "ready" only appears after one more clip
		// length.
		wait(CLIP);
		assertEquals(" Ready for Next Action ", text(c.rfna));
		assertTrue(c.replay.isEnabled());
	}

	@Test
	public void oneClipPointEndsReady() {
		// Index 10 is the Summary point, which has one image and no mic art.
		Conversation c = open(10);
		assertEquals(R.drawable.d002_summary, art(c.img));
		assertNull(c.mic.getDrawable());
		// Two clip lengths: the single clip plus the trailing interval also seen for Point 1.
		wait(2 * CLIP);
		assertEquals(" Ready for Next Action ", text(c.rfna));
		assertTrue(c.replay.isEnabled());
		assertFalse(c.record.isEnabled());
	}

	@Test
	public void nextAndPreviousMoveBetweenPointsAndStopAtTheEnds() {
		Conversation c = open(0);
		// On the first point, previous only shows a dialog and leaves the image unchanged.
		c.previous.performClick();
		assertEquals("No previous points as this is the first point", latestDialog());
		assertEquals(POINT1[0], art(c.img));
		c.next.performClick();
		assertEquals(R.drawable.d002_p002_01, art(c.img));
		assertTrue(c.mp.isPlaying());

		// Index 11 is the last point, so next is refused there.
		c = open(11);
		c.next.performClick();
		assertEquals("You are in the last point", latestDialog());
		assertEquals(R.drawable.d002_nextsteps, art(c.img));
		c.previous.performClick();
		assertEquals(R.drawable.d002_summary, art(c.img));
		wait(2 * CLIP);
		assertEquals(" Ready for Next Action ", text(c.rfna));
	}

	@Test
	public void replayRestartsThePointAndNotesShowItsText() {
		Conversation c = open(0);
		// Three finished clips leave the fourth image, index 3, showing.
		wait(3 * CLIP);
		assertEquals(POINT1[3], art(c.img));
		// Replay goes back to the first image and restarts the clip chain from there.
		c.replay.performClick();
		assertEquals(POINT1[0], art(c.img));
		wait(CLIP);
		assertEquals(POINT1[1], art(c.img));

		c.notes.performClick();
		assertEquals("Practise point 1.\nListen to the model, then record your attempt.", latestDialog());
	}

	@Test
	public void closeStopsPlaybackAndAsksWhereToGo() {
		Conversation c = open(0);
		c.close.performClick();
		assertFalse(c.mp.isPlaying());
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to quit", latestDialog());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog button posted, so the started intent is recorded before it is
		// read.
		ShadowLooper.idleMainLooper();
		Intent home = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		c.close.performClick();
		// The negative choice returns to the point list instead of the home screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Test1Activity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backStopsPlaybackAndFinishes() {
		Conversation c = open(0);
		c.onBackPressed();
		assertFalse(c.mp.isPlaying());
		assertTrue(c.isFinishing());
	}

	/** Opens point 1 and records once, as the user does once record turns on. */
	static Conversation recordOnce() {
		Conversation c = open(0);
		// Two clip lengths is when record turns on (see the first test).
		wait(2 * CLIP);
		c.record.performClick();
		assertEquals("Recording...", text(c.playing));
		assertEquals(R.drawable.stop, art(c.record));
		// Starting a recording also stops the model playback.
		assertFalse(c.mp.isPlaying());
		return c;
	}

	@Test
	public void recordThenStopKeepsTheAttempt() {
		Conversation c = recordOnce();
		ShadowMediaRecorder recorder = shadowOf(c.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		c.record.performClick();
		assertEquals("Recording stopped", text(c.playing));
		assertEquals(R.drawable.record, art(c.record));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertTrue(c.play.isEnabled());
		// The stopped recording persists as this file in the app's files directory.
		assertTrue(new File(c.getFilesDir(), "audioo-android.3gp").exists());
	}

	@Test
	public void playGivesTheModelClipThenTheAttempt() throws Exception {
		Conversation c = recordOnce();
		c.record.performClick();
		c.play.performClick();
		assertEquals("Playing...", text(c.playing));
		assertEquals(clip(c, "model.wav"), shadowOf(c.mp).getDataSource());
		assertTrue(c.mp.isPlaying());
		wait(CLIP);
		// Timeline: the model plays from 0 to 1000 ms, nothing plays from 1000 to 2000 ms, and the
		// attempt starts at 2000 ms.
		assertFalse(c.mp.isPlaying());
		assertFalse(c.rp.isPlaying());
		wait(CLIP);
		// The attempt is read from the recording file, which the transform names "off:0".
		assertEquals(DataSource.toDataSource("off:0"), shadowOf(c.rp).getDataSource());
		assertTrue(c.rp.isPlaying());
		wait(4 * CLIP);
		assertEquals(" Ready for Next Action ", text(c.rfna));
	}

	@Test
	public void movingOnDuringPlayDropsTheAttempt() {
		Conversation c = recordOnce();
		c.record.performClick();
		c.play.performClick();
		c.next.performClick();
		// 5 * CLIP / 2 is 2500 ms, past the 2000 ms at which the attempt would otherwise start.
		wait(5 * CLIP / 2);
		assertFalse(c.rp.isPlaying());
	}

	@Test
	public void movingOnWhileRecordingStopsTheRecording() {
		Conversation c = recordOnce();
		c.next.performClick();
		// rec must be cleared along with releasing the recorder and resetting the button art.
		assertFalse(c.rec);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(c.recorder).getState());
		assertEquals(R.drawable.record, art(c.record));
		assertEquals(R.drawable.d002_p002_01, art(c.img));
	}
}
