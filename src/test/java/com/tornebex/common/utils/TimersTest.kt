/*
 * Tests CountDownTimer, CountDownService and RefreshTaskHelper, whose timers are driven in real
 * time and deliver to the main looper. pollMain bridges the two: it runs pending main-looper work,
 * then sleeps 10 ms of wall-clock time, until a condition holds or the limit passes. To check that
 * something has stopped, a test polls with a condition that is never true, only to let time pass,
 * and compares counts before and after.
 */
package com.tornebex.common.utils

import android.os.Looper
import com.tornebex.common.data.constant.CommonStore
import com.tornebex.common.example.ExampleActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Idles the main looper until [done] holds or [ms] of real time pass (worker-thread timers). */
internal fun pollMain(ms: Long = 5000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        // The sleep gives the timer time to post; without it the loop would spin.
        Thread.sleep(10)
    }
    // One last check after the deadline, so a condition met during the final sleep still counts.
    return done()
}

@RunWith(RobolectricTestRunner::class)
class TimersTest {

    @Test
    fun countDownTicksFromSetTimeToZeroThenFinishes() {
        // Counting from 1 gives the ticks 1 and then 0.
        val timer = CountDownTimer().apply { setCountTime(1) }
        val events = mutableListOf<String>()
        timer.start {
            onStart { events += "start" }
            onTick { events += "$it" }
            onFinish { events += "finish" }
        }
        // Counting must be reported at once after start, before any tick arrives.
        assertTrue(timer.isCountDowning())
        assertTrue(pollMain { "finish" in events })
        assertEquals(listOf("start", "1", "0", "finish"), events)
        assertFalse(timer.isCountDowning())
    }

    @Test
    fun clearTimerStopsTicks() {
        val timer = CountDownTimer()
        val ticks = mutableListOf<Int>()
        // The default count time is 60, as the expected first tick shows.
        timer.start { onTick { ticks += it } }
        assertTrue(pollMain { ticks.isNotEmpty() })
        timer.clearTimer()
        assertFalse(timer.isCountDowning())
        // If ticks were still running, at least one more would land within 1300 ms.
        pollMain(1300) { false }
        assertEquals(listOf(60), ticks)
    }

    @Test
    fun formatPadsSecondsAndSplitsHours() {
        val timer = CountDownTimer()
        // For 3725 s: 3725 = 3600 + 120 + 5, so 1 h 2 min 5 s. Padding gives each part two digits.
        assertEquals("05", timer.format(5))
        assertEquals("5", timer.format(5, isPaddingZero = false))
        assertEquals("00", timer.format(0))
        assertEquals("01:02:05", timer.format(3725, isHms = true))
        assertEquals("1:2:5", timer.format(3725, isHms = true, isPaddingZero = false))
    }

    @Test
    fun serviceTicksOnMainLooperUntilStopped() {
        val service = CountDownService()
        val threads = mutableListOf<Thread>()
        // Records the thread of each tick. A 50 ms period gives three ticks well inside the 5 s
        // limit.
        service.startTask({ threads += Thread.currentThread() }, period = 50)
        assertTrue(pollMain { threads.size >= 3 })
        assertTrue(threads.all { it == Looper.getMainLooper().thread })
        service.stopTask()
        val count = threads.size
        // 300 ms is six periods, and no tick may arrive after stopTask.
        pollMain(300) { false }
        assertEquals(count, threads.size)
        // A stopped service must be able to start again.
        service.startTask({ threads += Thread.currentThread() }, period = 50)
        assertTrue(pollMain { threads.size > count })
        service.stopTask()
    }

    @Test
    fun refreshTasksRunOnlyWhenAllowedAndStopOnDestroy() {
        val controller = Robolectric.buildActivity(ExampleActivity::class.java).setup()
        var ads = 0
        var users = 0
        try {
            // The task functions are member extensions on the activity, so with brings
            // RefreshTaskHelper into scope to call them.
            with(RefreshTaskHelper) {
                // With ads off, this task's block must never run, even after ads are turned back
                // on.
                CommonStore.isShowAd = false
                controller.get().refreshNativeAdTask(1) { ads++ }
                CommonStore.isShowAd = true
                // An interval of 0 is expected to run nothing either.
                controller.get().refreshNativeAdTask(0) { ads++ }
                controller.get().refreshUserInfoTask(1) { users++ }
                assertTrue(pollMain { users >= 2 })
                assertEquals(0, ads)
                controller.get().refreshNativeAdTask(1) { ads++ }
                assertTrue(pollMain { ads >= 1 })
            }
            // Destroying the activity must stop all its tasks; the counts are compared again after
            // 1300 ms.
            controller.destroy()
            val seen = ads to users
            pollMain(1300) { false }
            assertEquals(seen, ads to users)
        } finally {
            // isShowAd is shared store state; resetting it keeps other tests from seeing ads
            // switched on.
            CommonStore.isShowAd = false
        }
    }
}
