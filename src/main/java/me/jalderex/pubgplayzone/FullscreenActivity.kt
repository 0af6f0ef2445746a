/*
 * Runs a countdown through eight shrinking-circle phases, each a standing period followed by a
 * closing period. onCreate builds cumulative end times from the stand and closing tables and wires
 * four buttons. start launches a background thread that wakes each second and, on the UI thread,
 * maps elapsed seconds to a phase via calculateCircleTime, vibrates at certain remaining counts
 * and redraws. circle, time and closing are shared state written by calculateCircleTime and the
 * adjust buttons and read by updateScreen.
 */
package me.jalderex.pubgplayzone

import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.v7.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_fullscreen.*

class FullscreenActivity : AppCompatActivity() {
    lateinit var vibratorService: Vibrator
    private var isGameStarted = false
    // The plus and minus buttons shift this origin, so elapsed time is measured from it rather
    // than from the real start press.
    private var currentGameStart = System.currentTimeMillis()
    // Cumulative end second of each phase, filled in onCreate.
    private val circleTotalTime = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)


    // Seconds shown on screen: either until closing begins or until the phase ends.
    private var time: Long = 0
    private var circle: Int = 0
    private var closing = false

    // The loop compares itself with this field so that a replaced thread exits.
    private var thread = Thread()
    private val circleStandTime = intArrayOf(300, 200, 150, 120, 120, 90, 90, 60)
    private val circleClosingTime = intArrayOf(300, 140, 90, 60, 40, 30, 30, 30)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen)
        vibratorService = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // With these tables the totals run 600, 940, 1180, 1360, 1520, 1640, 1760, 1850; the last
        // is the full game length in seconds.
        circleTotalTime[0] = circleStandTime[0] + circleClosingTime[0]
        circleTotalTime[1] = circleTotalTime[0] + circleStandTime[1] + circleClosingTime[1]
        circleTotalTime[2] = circleTotalTime[1] + circleStandTime[2] + circleClosingTime[2]
        circleTotalTime[3] = circleTotalTime[2] + circleStandTime[3] + circleClosingTime[3]
        circleTotalTime[4] = circleTotalTime[3] + circleStandTime[4] + circleClosingTime[4]
        circleTotalTime[5] = circleTotalTime[4] + circleStandTime[5] + circleClosingTime[5]
        circleTotalTime[6] = circleTotalTime[5] + circleStandTime[6] + circleClosingTime[6]
        circleTotalTime[7] = circleTotalTime[6] + circleStandTime[7] + circleClosingTime[7]

        start_button.setOnClickListener {
            start()
        }
        stop_button.setOnClickListener {
            stop()
        }
        plus_button.setOnClickListener { addTime() }

        minus_button.setOnClickListener { removeTime() }

        updateScreen()
    }

    override fun onDestroy() {
        // Falsifies the loop condition so the ticker ends after its current sleep.
        isGameStarted = false
        super.onDestroy()
    }

    private fun start() {
        if (!isGameStarted) {
            reset()
            currentGameStart = System.currentTimeMillis()
            isGameStarted = true
            thread = Thread {
                // The identity check makes an older thread, still asleep after a quick stop and
                // restart, exit instead of ticking alongside the new one.
                while (isGameStarted && thread == Thread.currentThread()) {
                    Thread.sleep(1000)
                    runOnUiThread {
                        val timeDiff = (System.currentTimeMillis() - currentGameStart) / 1000

                        // Picks the first phase whose cumulative end exceeds elapsed time; from
                        // 1850 seconds on, the game stops.
                        when {
                            timeDiff < circleTotalTime[0] -> {
                                calculateCircleTime(0, timeDiff)
                            }
                            timeDiff < circleTotalTime[1] -> {
                                calculateCircleTime(1, timeDiff)
                            }
                            timeDiff < circleTotalTime[2] -> {
                                calculateCircleTime(2, timeDiff)
                            }
                            timeDiff < circleTotalTime[3] -> {
                                calculateCircleTime(3, timeDiff)
                            }
                            timeDiff < circleTotalTime[4] -> {
                                calculateCircleTime(4, timeDiff)
                            }
                            timeDiff < circleTotalTime[5] -> {
                                calculateCircleTime(5, timeDiff)
                            }
                            timeDiff < circleTotalTime[6] -> {
                                calculateCircleTime(6, timeDiff)
                            }
                            timeDiff < circleTotalTime[7] -> {
                                calculateCircleTime(7, timeDiff)
                            }
                            else -> stop()
                        }

                        // Checked on every tick, so the device pulses while the remaining count
                        // reads 1, 2, 3, 15 or 30.
                        when (time.toInt()) {
                            1, 2, 3 -> vibratorService.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                            15 -> vibratorService.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE))
                            30 -> vibratorService.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE))
                        }
                        updateScreen()
                    }
                }
            }
            thread.start()
        }
    }

    private fun stop() {
        vibratorService.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
        isGameStarted = false
    }

    private fun reset() {
        circle = 0
        closing = false
    }

    private fun addTime() {
        if (isGameStarted) {
            // Moving the origin later shrinks elapsed time, so the countdown gains a second. time
            // is bumped too, so the screen changes before the next tick recomputes it.
            currentGameStart += 1000
            time++
            updateScreen()
        }
    }

    private fun removeTime() {
        if (isGameStarted) {
            // Mirror of addTime: the countdown loses one second.
            currentGameStart -= 1000
            time--
            updateScreen()
        }
    }

    private fun updateScreen() {
        text_circle.text = "${circle + 1}"
        // Shows minutes and zero-padded seconds, so 100 becomes 1:40.
        text_time.text = "${time / 60}:${(time % 60).toString().padStart(2, '0')}"
        // The closing phase uses one text colour and the standing phase another.
        if (closing) {
            text_time.setTextColor(Integer.parseUnsignedInt("FF7D0009", 16))
        } else {
            text_time.setTextColor(Integer.parseUnsignedInt("FFCFAC50", 16))
        }
    }

    // Example: elapsed 700 falls in phase 1 (end 940), leaving 240. That exceeds the closing
    // length 140, so the screen shows 100 and the phase is not closing.
    private fun calculateCircleTime(currentCircle: Int, timeDiff: Long) {
        circle = currentCircle
        time = circleTotalTime[currentCircle] - timeDiff

        // Outside the closing phase the countdown shows the time left until closing starts
        if (time > circleClosingTime[currentCircle]) {
            closing = false
            time = time - circleClosingTime[currentCircle]
        } else {
            // Here time already equals the seconds left in the whole phase.
            closing = true
        }
    }
}
