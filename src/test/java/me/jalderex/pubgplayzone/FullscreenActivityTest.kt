/*
 * Robolectric tests drive FullscreenActivity only through its buttons and read back the circle
 * number, the time text and the time colour. Each test gets a fresh activity that has already been
 * through create, start and resume. The timer advances off the main thread, so tick() has to pump
 * the main looper. Each plus or minus press shifts the time by one second, which lets a test jump
 * minutes ahead without waiting. endGame presses stop after every test so that no tick posts into
 * the next one.
 */
package me.jalderex.pubgplayzone

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FullscreenActivityTest {
    private val controller = Robolectric.buildActivity(FullscreenActivity::class.java).setup()
    private val activity = controller.get()
    private val gold = 0xFFCFAC50.toInt()
    private val red = 0xFF7D0009.toInt()

    private fun circle() = activity.findViewById<TextView>(R.id.text_circle)!!.text.toString()
    private fun time() = activity.findViewById<TextView>(R.id.text_time)!!.text.toString()
    private fun color() = activity.findViewById<TextView>(R.id.text_time)!!.currentTextColor
    /**
     * Parses "m:ss" into total seconds; for example "4:59" gives 4*60+59 = 299.
     */
    private fun seconds() = time().split(":").let { it[0].toInt() * 60 + it[1].toInt() }
    /**
     * Returns the duration of the last vibration that Robolectric's shadow vibrator recorded.
     */
    private fun vibration() = shadowOf(activity.vibratorService).milliseconds
    private fun press(id: Int, times: Int = 1) = repeat(times) { activity.findViewById<View>(id)!!.performClick() }

    // Waits up to 1.5 s of real time for the game thread to post its next tick, then runs it.
    private fun tick() {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        // Sleeps in 10 ms steps only while the queue is empty, so the wait ends as soon as a
        // message is posted.
        for (i in 1..150) if (looper.isIdle) Thread.sleep(10)
        looper.idle()
    }

    private fun nextTickShows(second: Int) {
        // Leaves the display one second above the target so that the next tick lands on it; from
        // 4:58 (298) with a target of 30, it presses 267 times, reaching 0:31, and the tick shows
        // 0:30.
        press(R.id.minus_button, seconds() - second - 1)
        tick()
    }

    @After
    fun endGame() {
        press(R.id.stop_button)
        // Runs the stop's posted work before the next test builds its own activity.
        tick()
    }

    @Test
    fun opensOnCircleOneAtZeroInGold() {
        assertEquals("1 0:00 $gold", "${circle()} ${time()} ${color()}")
    }

    @Test
    fun startCountsDownCircleOneAndASecondStartDoesNothing() {
        press(R.id.start_button)
        tick()
        // The last digit is dropped because real time passes between the start and the tick, so
        // only "4:5x" is checked.
        assertEquals("1 4:5 $gold", "${circle()} ${time().dropLast(1)} ${color()}")
        // Puts the clock near 3:1x, so a second start that reset the game would show 4:5x again.
        press(R.id.minus_button, 100)
        press(R.id.start_button)
        tick()
        assertTrue(time(), time().startsWith("3:1"))
    }

    @Test
    fun stopVibratesFreezesTheScreenAndStartBeginsAgainAtCircleOne() {
        press(R.id.start_button)
        press(R.id.minus_button, 600)
        tick()
        press(R.id.stop_button)
        assertEquals(500L, vibration())
        tick()
        val frozen = "${circle()} ${time()}"
        tick()
        assertEquals(frozen, "${circle()} ${time()}")
        assertEquals("2", circle())
        press(R.id.start_button)
        tick()
        assertEquals("1", circle())
    }

    @Test
    fun closingTheScreenEndsTheGame() {
        press(R.id.start_button)
        tick()
        // Ends the game by tearing down the activity's lifecycle instead of pressing stop.
        controller.pause().stop().destroy()
        tick()
        val frozen = time()
        tick()
        assertEquals(frozen, time())
    }

    @Test
    fun plusAddsASecondThatStaysOnlyWhileAGameRuns() {
        press(R.id.plus_button)
        assertEquals("0:00", time())
        press(R.id.start_button)
        tick()
        val before = seconds()
        press(R.id.plus_button)
        assertEquals(before + 1, seconds())
        // With 100 seconds added in all, about 4:58 becomes 6:38, and after the tick it still
        // reads 6:3x.
        press(R.id.plus_button, 99)
        tick()
        assertTrue(time(), time().startsWith("6:3"))
    }

    @Test
    fun minusTakesASecondAwayOnlyWhileAGameRuns() {
        press(R.id.minus_button)
        assertEquals("0:00", time())
        press(R.id.start_button)
        tick()
        val before = seconds()
        press(R.id.minus_button)
        assertEquals(before - 1, seconds())
        tick()
        // One press plus at least one elapsed tick puts the clock two or more seconds below the
        // earlier value.
        assertTrue(time(), seconds() <= before - 2)
    }

    @Test
    fun theGameStopsByItselfAfterTheEighthCircle() {
        press(R.id.start_button)
        // Skips far enough ahead to land in the eighth circle's red phase.
        press(R.id.minus_button, 1840)
        tick()
        assertEquals("8 $red", "${circle()} ${color()}")
        press(R.id.minus_button, 10)
        tick()
        assertEquals(500L, vibration())
        val ended = time()
        // Once the game has ended, plus no longer changes the time.
        press(R.id.plus_button)
        assertEquals(ended, time())
    }

    @Test
    fun aCircleClosesInRedThenTheNextStandsInGold() {
        press(R.id.start_button)
        press(R.id.minus_button, 300)
        tick()
        assertEquals("1 4:5 $red", "${circle()} ${time().dropLast(1)} ${color()}")
        press(R.id.minus_button, 300)
        tick()
        assertEquals("2 3:1 $gold", "${circle()} ${time().dropLast(1)} ${color()}")
    }

    @Test
    fun vibratesAtThirtyFifteenAndThreeSecondsLeft() {
        press(R.id.start_button)
        tick()
        nextTickShows(30)
        assertEquals("0:30 300", "${time()} ${vibration()}")
        nextTickShows(15)
        assertEquals(1000L, vibration())
        nextTickShows(3)
        assertEquals(500L, vibration())
    }
}
