/*
 * Counts down whole seconds from a set length and reports progress through callbacks built with a
 * small DSL. start resets millis to descTime and hands setData to CountDownService, which calls it
 * once per second on the main thread. setData reports the remaining seconds, subtracts one second
 * and, once millis goes negative, stops the service and reports finish. Whether a run is active is
 * read from the service's own flag.
 */
package com.tornebex.common.utils

import kotlin.LazyThreadSafetyMode

class CountDownTimer(){

    private var millis: Long = 0
    private var descTime: Long =  (60 * 1000).toLong()
    private val countDownService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { CountDownService() }
    private var isCountDowning = false

    init {
        // Sets descTime to 60000 ms, and the clearTimer inside it also creates the lazy service
        // and resets its flag.
        setCountTime(60)
    }

    /**
     *  获取当前是否在倒计时
     */
    fun isCountDowning(): Boolean {
        return countDownService.isCountDowning
    }
    /**
     *  倒计时的时间,默认60s
     */
    fun setCountTime(time: Long) {
        this.descTime = time * 1000
        // Changing the length stops a running countdown without calling onFinish.
        clearTimer()
    }

    private var countDownCallback: CountDownCallback? = null

    /**
     *  开始倒计时
     */
    fun start(callback: CountDownCallback.() -> Unit = {}) {
        // The callback is replaced even when a run is already active, so a repeated start swaps
        // the handlers without restarting the count.
        countDownCallback = CountDownCallback().apply(callback)
        if (isCountDowning()) return
        millis = descTime
        countDownCallback?.onStart?.invoke()
        countDownService.startTask({ setData() })
    }

    private fun setData() {
        //第一次millis是初始时间，不用减1
        val time = (millis / 1000).toInt()
        countDownCallback?.onTick?.invoke(time)
        millis -= 1000
        if (millis < 0) {
            clearTimer()
            countDownCallback?.onFinish?.invoke()
        }
    }

    fun format(sec:Int, isHms:Boolean = false, isPaddingZero:Boolean = true): String {
        if (!isHms){
            // Only 0 to 9 get a leading zero, so 7 gives "07" and -3 stays "-3".
            return if(isPaddingZero && sec < 10 && sec >= 0){ //补零
                "0$sec"
            }else{ //不补零
                sec.toString()
            }
        }

        //时分秒
        val totalMillis = sec * 1000L
        // For example, 3725 s gives h=1, m=2 and s=5, formatted as "01:02:05", and hours are not
        // wrapped at 24.
        val h = totalMillis / (1000 * 60 * 60)
        val m = (totalMillis - h * 60 * 60 * 1000) / (1000 * 60)
        val s = (totalMillis / 1000) % 60
        // 小时，分，秒补零
        val hour = if (isPaddingZero && h < 10) "0$h" else h.toString()
        val minute = if (isPaddingZero && m < 10) "0$m" else m.toString()
        val second = if (isPaddingZero && s < 10) "0$s" else s.toString()

        return "$hour:$minute:$second"
    }

    private fun getHms(): Array<String> {
        val h = millis / (1000 * 60 * 60)
        val m = (millis - h * 60 * 60 * 1000) / (1000 * 60)
        val s = (millis / 1000) % 60
        // 小时，分，秒补零
        val hour = if (h < 10) "0$h" else h.toString()
        val minute = if (m < 10) "0$m" else m.toString()
        val second = if (s < 10) "0$s" else s.toString()

        return arrayOf(hour, minute, second)
    }


    /**
     * 停止倒计时
     */
    fun clearTimer() {
        isCountDowning = false
        countDownService.stopTask()
    }

    class CountDownCallback{

        /**
         * Handlers left unset stay null, and the ?.invoke calls skip them.
         */
        internal  var onStart: (() -> Unit)? = null
        internal  var onTick: ((Int) -> Unit)? = null
        internal  var onFinish: (() -> Unit)? = null

        fun onStart(onStart: () -> Unit) {
            this.onStart = onStart
        }

        fun onTick(onTick: (time: Int) -> Unit) {
            this.onTick = onTick
        }

        fun onFinish(onFinish: () -> Unit) {
            this.onFinish = onFinish
        }
    }

}
